package com.galtato.feature.Chat;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtato.feature.R;

import java.util.List;

/**
 * Binds chat messages to rows, styling each row differently for the current user's messages and
 * for the other party's.
 */
public class ChatViewAdapter extends RecyclerView.Adapter<ChatViewHolders> {

    private Context context;
    private List<ChatObject> chatList;

    public ChatViewAdapter(List<ChatObject> chatList,Context context ) {
        this.chatList = chatList;
        this.context = context;

    }

    @Override
    public @NonNull
    ChatViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatitem, null, false);
        // The row is inflated without a parent, so the layout's own root params are not applied;
        // these make each row fill the width and wrap its height.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        ChatViewHolders rcv = new ChatViewHolders(layoutView);
        return rcv;

    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolders holder, final int position) {
        holder.mMessage.setText(chatList.get(position).getMessage());
        // Shows day-month-year followed by the 24-hour time in brackets; the stored timestamp is
        // in epoch milliseconds.
        holder.mTimestamp.setText(DateFormat.format("dd-MM-yyyy (HH:mm)", chatList.get(position).getTimestamp().longValue()));
        // If matches myId show that text else show otherText
        if (chatList.get(position).getCurrentUser()) {

            // Rows are recycled, so each branch sets gravity, colour, background and container
            // params on every bind rather than relying on the previous state.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams1.gravity = Gravity.END;
            holder.mMessage.setGravity(Gravity.END);
            holder.mTimestamp.setGravity(Gravity.END);
            holder.mMessage.setTextColor(Color.parseColor("#404040"));
            holder.mContainer2.setLayoutParams(layoutParams1);
            holder.mContainer.setLayoutParams(layoutParams1);
            holder.mMessage.setBackgroundResource(R.drawable.bubble2);

        } else {

            // The other party's bubble takes the remaining weight and sits at the start edge, on
            // the opposite side from the current user's.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            layoutParams.gravity = Gravity.START;
            holder.mMessage.setBackgroundResource(R.drawable.bubble);
            holder.mMessage.setGravity(Gravity.START);
            holder.mTimestamp.setGravity(Gravity.START);
            holder.mMessage.setTextColor(Color.parseColor("#FFFFFF"));
            holder.mContainer2.setLayoutParams(layoutParams);
            holder.mContainer.setLayoutParams(layoutParams);
        }
    }

    public void setPrimeCount() {

    }

    @Override
    public int getItemCount() {
        // Counts the same list instance passed in, so items the owner adds show up once it
        // notifies the adapter.
        return this.chatList.size();
    }


}
