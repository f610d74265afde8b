/*
 * Shows each match as a RecyclerView row holding an image slider of that match's photos.
 * onCreateViewHolder inflates the row and wraps it in a matchViewHolder. onBindViewHolder collects
 * the record's photo URIs, empties the holder's slider and adds one slider page per URI. The list
 * is stored as passed in, and its size sets the row count. One RequestOptions instance is reused
 * by every page of every row.
 */
package com.galtato.feature.Matches;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.RequestOptions;
import com.glide.slider.library.SliderTypes.DefaultSliderView;
import com.galtato.feature.R;

import java.util.ArrayList;
import java.util.List;

public class MatchesAdapter extends RecyclerView.Adapter<matchViewHolder> {

    private List<matchObject> matchList;
    private Context context;

    private int lastPosition = -1;

    /**
     * Shared by all slider pages, so centerCrop is applied again to this same object on each page
     * rather than creating new options.
     */
    RequestOptions requestOptions = new RequestOptions();


    public MatchesAdapter(List<matchObject> matchList, Context context) {
        this.matchList = matchList;
        this.context = context;
    }

    @NonNull
    @Override
    public matchViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with no parent, so the root's XML layout params are not applied; the params set
        // just below make the row fill the width and wrap its height.
        View view = layoutInflater.inflate(R.layout.matchitem, null, false);
        RecyclerView.LayoutParams rp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(rp);

        matchViewHolder rcv = new matchViewHolder(view);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull matchViewHolder holder, int position) {

        String photo1 = matchList.get(position).getPhoto1URI();
        String photo2 = matchList.get(position).getPhoto2URI();
        String photo3 = matchList.get(position).getPhoto3URI();
        String photo4 = matchList.get(position).getPhoto4URI();

        // The first photo is always added, even when empty; photos two to four are added only when
        // not "". For example, "a", "", "c", "" gives two pages, "a" and "c". A null photo two to
        // four throws on equals.
        List<String> urls = new ArrayList<>();
        urls.add(photo1);
        if (!photo2.equals("")) {
            urls.add(photo2);
        }
        if (!photo3.equals("")) {
            urls.add(photo3);
        }
        if (!photo4.equals("")) {
            urls.add(photo4);
        }

        // Holders are recycled, so without this the pages of the row previously bound here would
        // stay and the new pages would be added after them.
        holder.sliderLayout.removeAllSliders();
        for(int i =0; i<urls.size(); i++) {
            DefaultSliderView sliderView = new DefaultSliderView(context);

            requestOptions.centerCrop();
            sliderView.image(urls.get(i)).setProgressBarVisible(true).setBackgroundColor(R.drawable.bg).setRequestOption(requestOptions);

            holder.sliderLayout.addSlider(sliderView);

            // Runs once per page added, so each row's slider stays on its current page instead of
            // cycling.
            holder.sliderLayout.stopAutoCycle();
        }
    }

    @Override
    public int getItemCount() {
        return this.matchList.size();
    }
}
