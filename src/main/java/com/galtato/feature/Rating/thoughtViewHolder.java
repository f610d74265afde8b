/*
 * Holds the views of one rating row, a number label and four category images, looked up once by id
 * so ThoughtsAdapter can fill them on each bind. The row registers itself as its own click
 * listener, but onClick has no body, so a tap has no effect.
 */
package com.galtato.feature.Rating;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.feature.R;

public class thoughtViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView number;
    public ImageView dressHolder;
    public ImageView dateHolder;
    public ImageView chatHolder;
    public ImageView likenessHolder;

    public thoughtViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);

        number = itemView.findViewById(R.id.ratingNumber);
        dressHolder = itemView.findViewById(R.id.dress);
        dateHolder = itemView.findViewById(R.id.date);
        likenessHolder = itemView.findViewById(R.id.likeness);
        // The chat image is found under the id conversation rather than one named after chat.
        chatHolder = itemView.findViewById(R.id.conversation);

    }

    @Override
    public void onClick(View v) {

    }
}
