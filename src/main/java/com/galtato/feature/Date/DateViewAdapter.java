package com.galtato.feature.Date;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galtato.feature.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds dates to rows, loading the other person's profile from the database for each bind.
 */
public class DateViewAdapter extends RecyclerView.Adapter<DateViewHolder>{

    private Context context;
    private List<DateObject> dateList;
    /**
     * Starts at -1 so the first row, at position 0, also animates in.
     */
    private int lastPosition = -1;

    public DateViewAdapter(List<DateObject> matchesList, Context context ) {
        this.dateList = matchesList;
        this.context = context;

    }

    @Override
    public @NonNull
    DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_item, null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutView.setLayoutParams(lp);
        DateViewHolder rcv = new DateViewHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull final DateViewHolder dateViewHolder, final int position) {
        DatabaseReference mUserDatabase = FirebaseDatabase.getInstance().getReference().child("users").child(dateList.get(position).getDisplayUID());
        // A recycled row may be bound again before this lookup returns; only the latest bind fills it.
        final DateObject date = dateList.get(position);
        dateViewHolder.itemView.setTag(date);
        mUserDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dateViewHolder.itemView.getTag() != date) {
                    return;
                }
                try {

                    dateViewHolder.mMatchName.setText(dataSnapshot.child("firstname").getValue().toString());
                    dateViewHolder.mMatchAge.setText(dataSnapshot.child("age").getValue().toString());
                    dateViewHolder.matchpicURI.setText(dataSnapshot.child("photo1URI").getValue().toString());
                    // Status 1 shows the approved icon, 3 the rejected icon and any other value the
                    // pending one.
                    if(dateList.get(position).isAccepted()==1){
                    dateViewHolder.imageView.setImageResource(R.drawable.approved);
                    }
                    else if (dateList.get(position).isAccepted()==3){
                        dateViewHolder.imageView.setImageResource(R.drawable.rejected);
                    }
                    else {
                        dateViewHolder.imageView.setImageResource(R.drawable.pending);
                    }
                    dateViewHolder.dateDress.setText(dateList.get(position).getDress());
                    dateViewHolder.datePlace.setText(dateList.get(position).getPlaceName());
                    dateViewHolder.dateTitle.setText(dateList.get(position).getTitle());

                    // Timestamp.toString() gives 24-hour time
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Timestamp.toString() has the form "yyyy-mm-dd hh:mm:ss.fffffffff"; parse
                    // reads only as far as the pattern needs, so the fractional seconds are
                    // ignored.
                    Date fDate = dateFormat.parse(dateList.get(position).getDate().toString());
                    // Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy".
                    String correctDate = fDate.toString();
                    // cut off the seconds, time zone and year from the date string
                    int index = correctDate.indexOf(":")+3;
                    if (index>0){
                        correctDate = correctDate.substring(0,index);
                    }

                    // Shows the start time as raw epoch milliseconds.
                    dateViewHolder.timestamp.setText(String.valueOf(dateList.get(position).getDate().getTime()));
                    dateViewHolder.mMatchId.setText(dateList.get(position).getDisplayUID());
                    dateViewHolder.accepted.setText(String.valueOf(dateList.get(position).isAccepted()));
                    dateViewHolder.dateID.setText(dateList.get(position).getId());
                    dateViewHolder.dateTime.setText(correctDate);
                    dateViewHolder.longitude.setText(String.valueOf(dateList.get(position).getLongitude()));
                    dateViewHolder.latitude.setText(String.valueOf(dateList.get(position).getLatitude()));
                    dateViewHolder.createdBy.setText(String.valueOf(dateList.get(position).getCreatedByUID()));

                    // Glide first shows a copy at 40% of full size while the full image loads.
                    Glide.with(context).load(dataSnapshot.child("photo1URI").getValue().toString()).thumbnail(0.4f).into(dateViewHolder.matchPic);
                }  catch (ParseException e){
                    Log.d("Exception",e.getMessage());
                }

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    // The animation runs at bind time and does not wait for the profile lookup above.
    setAnimation(dateViewHolder.itemView,position);
    }

    private void setAnimation(View viewToAnimate, int position){
        // Only rows past the furthest one shown so far slide in, so scrolling back up does not
        // replay the animation.
        if(position>lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return this.dateList.size();
    }
}
