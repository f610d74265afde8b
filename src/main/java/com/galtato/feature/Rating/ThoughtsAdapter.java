/*
 * Shows each Rating as a RecyclerView row with its number as text and one image per category.
 * onCreateViewHolder inflates the row into a thoughtViewHolder. onBindViewHolder logs the four
 * scores, then maps each one to one of six images by the same banding rule. The list is stored as
 * passed in, and its size sets the row count.
 */
package com.galtato.feature.Rating;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtato.feature.R;

import java.util.List;

public class ThoughtsAdapter extends RecyclerView.Adapter<thoughtViewHolder> {

    private List<Rating> ratingList;
    private Context context;

    public ThoughtsAdapter(List<Rating> ratingList, Context context){
        this.ratingList = ratingList;
        this.context = context;
    }

    @NonNull
    @Override
    public thoughtViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with no parent, so the XML root's layout params are not applied; the params set
        // next give the row full width and wrapped height.
        View view = layoutInflater.inflate(R.layout.rating_item, null, false);
        RecyclerView.LayoutParams rp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(rp);

        thoughtViewHolder rcv = new thoughtViewHolder(view);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull thoughtViewHolder holder, int position) {

        // Each score is logged under its own tag before it is mapped to an image.
        double chat = ratingList.get(position).getChat();
        Log.d("THOUGHTSc", String.valueOf(chat));
        double dress = ratingList.get(position).getDress();
        Log.d("THOUGHTSD", String.valueOf(dress));
        double date = ratingList.get(position).getDate();
        Log.d("THOUGHTSd", String.valueOf(date));
        double catfish = ratingList.get(position).getCatfish();
        Log.d("THOUGHTSl", String.valueOf(catfish));

        // Converted to a String first because TextView.setText(int) would treat the number as a
        // resource id.
        holder.number.setText(String.valueOf(ratingList.get(position).getNumber()));

        // The score is banded by its whole part: 0 up to 1 shows primate0main, through 4 up to 5
        // showing primate4main, and only exactly 5.0 shows primate5main. For example, 3.7 shows
        // primate3main. Negative values, values above 5 such as 5.2, and NaN all fall to the else
        // branch and show primate0main.
        if( chat >= 0 && chat < 1) {
            holder.chatHolder.setImageResource(R.drawable.primate0main);
        }else if( chat >= 1 && chat < 2) {
            holder.chatHolder.setImageResource(R.drawable.primate1main);
        }else if( chat >= 2 && chat < 3) {
            holder.chatHolder.setImageResource(R.drawable.primate2main);
        }else if( chat >= 3 && chat < 4) {
            holder.chatHolder.setImageResource(R.drawable.primate3main);
        }else if( chat >= 4 && chat < 5) {
            holder.chatHolder.setImageResource(R.drawable.primate4main);
        }else if( chat == 5.0) {
            holder.chatHolder.setImageResource(R.drawable.primate5main);
        }else{
            holder.chatHolder.setImageResource(R.drawable.primate0main);
        }

        // The dress score uses the same banding as chat, shown in dressHolder.
        if( dress >= 0 && dress < 1) {
            holder.dressHolder.setImageResource(R.drawable.primate0main);
        }else if( dress >= 1 && dress < 2) {
            holder.dressHolder.setImageResource(R.drawable.primate1main);
        }else if( dress >= 2 && dress < 3) {
            holder.dressHolder.setImageResource(R.drawable.primate2main);
        }else if( dress >= 3 && dress < 4) {
            holder.dressHolder.setImageResource(R.drawable.primate3main);
        }else if( dress >= 4 && dress < 5) {
            holder.dressHolder.setImageResource(R.drawable.primate4main);
        }else if( dress == 5.0) {
            holder.dressHolder.setImageResource(R.drawable.primate5main);
        }else{
            holder.dressHolder.setImageResource(R.drawable.primate0main);
        }

        // The date score uses the same banding, shown in dateHolder.
        if( date >= 0 && date < 1) {
            holder.dateHolder.setImageResource(R.drawable.primate0main);
        }else if( date >= 1 && date < 2) {
            holder.dateHolder.setImageResource(R.drawable.primate1main);
        }else if( date >= 2 && date < 3) {
            holder.dateHolder.setImageResource(R.drawable.primate2main);
        }else if( date >= 3 && date < 4) {
            holder.dateHolder.setImageResource(R.drawable.primate3main);
        }else if( date >= 4 && date < 5) {
            holder.dateHolder.setImageResource(R.drawable.primate4main);
        }else if( date == 5.0) {
            holder.dateHolder.setImageResource(R.drawable.primate5main);
        }else{
            holder.dateHolder.setImageResource(R.drawable.primate0main);
        }

        // The catfish score is shown in likenessHolder; AddThought writes the catfish level under
        // the "likeness" key.
        if( catfish >= 0 && catfish < 1) {
            holder.likenessHolder.setImageResource(R.drawable.primate0main);
        }else if( catfish >= 1 && catfish < 2) {
            holder.likenessHolder.setImageResource(R.drawable.primate1main);
        }else if( catfish >= 2 && catfish < 3) {
            holder.likenessHolder.setImageResource(R.drawable.primate2main);
        }else if( catfish >= 3 && catfish < 4) {
            holder.likenessHolder.setImageResource(R.drawable.primate3main);
        }else if( catfish >= 4 && catfish < 5) {
            holder.likenessHolder.setImageResource(R.drawable.primate4main);
        }else if( catfish == 5.0) {
            holder.likenessHolder.setImageResource(R.drawable.primate5main);
        }else{
            holder.likenessHolder.setImageResource(R.drawable.primate0main);
        }
    }

    @Override
    public int getItemCount() {
        return this.ratingList.size();
    }

}
