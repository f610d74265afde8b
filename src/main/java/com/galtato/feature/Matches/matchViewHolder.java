/*
 * Holds one match row's image slider, looked up once by id so MatchesAdapter can clear and refill
 * it on each bind; the row registers itself as click listener, but onClick has no body.
 */
package com.galtato.feature.Matches;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.glide.slider.library.SliderLayout;
import com.galtato.feature.R;

public class matchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    SliderLayout sliderLayout;

    public matchViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);


        sliderLayout = itemView.findViewById(R.id.slider);
    }

    @Override
    public void onClick(View v) {

    }
}
