/*
 * Holds the views of one date row in a RecyclerView list and looks each of them up once when the
 * holder is built. When the row is tapped, it copies the text of the row's fourteen TextViews into
 * Intent extras under short keys, opens viewDate and finishes the current Activity. The row's text
 * views carry the whole date record, hidden fields included, so the next screen gets its data from
 * them alone.
 */
package com.galtato.feature.Date;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.galtato.feature.R;

public class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    //**Constructor**
    public DateViewHolder(View itemView) {
        super(itemView);

        // Registering the holder itself as the row's click listener sends every tap on the row to
        // onClick below.
        itemView.setOnClickListener(this);

        // Each lookup needs the row layout to contain that id, or the field stays null and onClick
        // later throws when it reads its text.
        mMatchName = itemView.findViewById(R.id.matchName);
        longitude = itemView.findViewById(R.id.longitude);
        latitude = itemView.findViewById(R.id.latitude);
        mMatchAge = itemView.findViewById(R.id.matchAge);
        matchPic = itemView.findViewById(R.id.matchPic);
        mMatchId = itemView.findViewById(R.id.matchId);
        dateID = itemView.findViewById(R.id.dateId);
        // The picture address is kept as plain text in its own view, separate from matchPic, so
        // onClick can pass it on as a string.
        matchpicURI = itemView.findViewById(R.id.matchURL);
        dateTime = itemView.findViewById(R.id.date);
        dateDress = itemView.findViewById(R.id.dress);
        dateTitle = itemView.findViewById(R.id.title);
        datePlace = itemView.findViewById(R.id.placename);
        imageView = itemView.findViewById(R.id.status);
        accepted = itemView.findViewById(R.id.accepted);
        createdBy = itemView.findViewById(R.id.createdBy);
        timestamp = itemView.findViewById(R.id.timestamp);
    }

    //**Card view info**
    TextView mMatchName, mMatchAge, mMatchId, longitude, latitude, datePlace, dateID, dateTitle, dateTime, dateDress,
             matchpicURI, accepted, createdBy, timestamp;

    CircularImageView matchPic;
    ImageView imageView;


    @Override
    //onClick takes in all necessary information and intents to viewDate.java page
    public void onClick(View v) {

        Intent intent = new Intent(v.getContext(), viewDate.class);

        // Every value is read back from what the row views currently show, so a view that was
        // never filled sends an empty string.
        Bundle extra = new Bundle();
        extra.putString("title",dateTitle.getText().toString());
        extra.putString("accepted",accepted.getText().toString());
        extra.putString("time",dateTime.getText().toString());
        extra.putString("matchName",mMatchName.getText().toString());
        extra.putString("matchUID",mMatchId.getText().toString());
        extra.putString("timestamp",timestamp.getText().toString());
        extra.putString("dress", dateDress.getText().toString());
        extra.putString("matchPic",matchpicURI.getText().toString());
        extra.putString("age",mMatchAge.getText().toString());
        extra.putString("dateid",dateID.getText().toString());
        extra.putString("place",datePlace.getText().toString());
        extra.putString("createdby",createdBy.getText().toString());
        extra.putString("longitude",longitude.getText().toString());
        extra.putString("latitude",latitude.getText().toString());

        intent.putExtras(extra);

        // The cast needs the view's context to be an Activity; finishing it takes the list screen
        // off the back stack once viewDate opens.
        v.getContext().startActivity(intent);
        ((Activity) v.getContext()).finish();
    }


}
