package com.galtato.feature.Chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.galtato.feature.R;

/**
 * Holds the views of one chat row, looked up once when the row is inflated so that binding does
 * not search the layout again.
 */
public class ChatViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {


    public TextView mMessage;
    public LinearLayout mContainer3;
    public LinearLayout mContainer;
    public LinearLayout mContainer2;
    public TextView mTimestamp;
    CircularImageView dp;

    public ChatViewHolders(View itemView) {
        super(itemView);
        // A click anywhere on the row goes to this holder's onClick.
        itemView.setOnClickListener(this);
        mMessage = itemView.findViewById(R.id.message2);
        mContainer = itemView.findViewById(R.id.container);
        mContainer2 = itemView.findViewById(R.id.viewContainer2);
        mTimestamp = itemView.findViewById(R.id.text_message_time);

    }

    @Override
    public void onClick(View view) {
    }
}
