package com.galtato.feature.messagesPackage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galtato.feature.R;

import java.util.List;

public class MessagesViewAdapter extends RecyclerView.Adapter<MatchesViewHolders> {
    private List<MatchesObject> matchesList;
    private int lastPosition=-1;
    private Context context;

    public MessagesViewAdapter(List<MatchesObject> matchesList, Context context){
        this.matchesList = matchesList;
        this.context = context;
    }

    @NonNull
    @Override
    public MatchesViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.messagesitem, null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        return new MatchesViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final @NonNull MatchesViewHolders holder, final int position) {

        holder.mMatchName.setText(matchesList.get(position).getName());
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        Log.d("auth", auth.getUid());
        Log.d("auth", matchesList.get(position).getChatId());
        // A recycled row may be bound again before this lookup returns; only the latest bind fills it.
        final MatchesObject match = matchesList.get(position);
        holder.itemView.setTag(match);

        FirebaseDatabase.getInstance().getReference().child("chat").child(matchesList.get(position).getChatId()).orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (holder.itemView.getTag() != match) {
                    return;
                }

              boolean flag = false;
                for (DataSnapshot unreadMssg : dataSnapshot.getChildren()){
                    if (unreadMssg.child("createdBy").getValue().equals(auth.getUid())){
                        int matchRating = matchesList.get(position).getoRating();
                        Log.d("CHAT12", String.valueOf(matchRating));
                       if (matchRating==1) holder.oRating.setImageResource(R.drawable.primate1main);
                        if (matchRating==2) holder.oRating.setImageResource(R.drawable.primate2main);
                        if (matchRating==3) holder.oRating.setImageResource(R.drawable.primate3main);
                        if (matchRating==4) holder.oRating.setImageResource(R.drawable.primate4main);
                       if (matchRating==5) holder.oRating.setImageResource(R.drawable.primate5main);
                        flag = true;
                    }

                }

                if (flag==false){
                    int matchRating = matchesList.get(position).getoRating();
                    Log.d("CHAT12", String.valueOf(matchRating));
                    if (matchRating==1) holder.oRating.setImageResource(R.drawable.primate1main);
                    if (matchRating==2) holder.oRating.setImageResource(R.drawable.primate2main);
                    if (matchRating==3) holder.oRating.setImageResource(R.drawable.primate3main);
                    if (matchRating==4) holder.oRating.setImageResource(R.drawable.primate4main);
                    if (matchRating==5) holder.oRating.setImageResource(R.drawable.primate5main);

                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(1000); //You can manage the blinking time with this parameter
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    holder.newMessage.setVisibility(View.VISIBLE);
                    holder.newMessage.startAnimation(anim);
                    holder.newMessage.startAnimation(anim);
                    holder.mMatchAge.setText(matchesList.get(position).getAge());
                    holder.mMatchId.setText(matchesList.get(position).getId());
                    holder.matchpicURI.setText(matchesList.get(position).getImage1URL());


                    Glide.with(context).load(matchesList.get(position).getImage1URL()).thumbnail(0.4f).into(holder.matchPic );


                }

                else {
                    holder.newMessage.setVisibility(View.GONE);
                    holder.mMatchAge.setText(matchesList.get(position).getAge());
                    holder.mMatchId.setText(matchesList.get(position).getId());
                    holder.matchpicURI.setText(matchesList.get(position).getImage1URL());


                    Glide.with(context).load(matchesList.get(position).getImage1URL()).thumbnail(0.4f).into(holder.matchPic );

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                holder.mMatchAge.setText(match.getAge());
                holder.mMatchId.setText(match.getId());
                holder.matchpicURI.setText(match.getImage1URL());
            }
        });



        setAnimation(holder.itemView, position);
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return this.matchesList.size();
    }
}
