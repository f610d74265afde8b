package com.galtato.feature.messagesPackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.galtato.feature.Chat.ChatActivity;
import com.galtato.feature.R;

public class MatchesViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView mMatchName;
    TextView mMatchAge;
    CircularImageView matchPic;
    ImageView newMessage;
    TextView mMatchId;
    ImageView oRating;
    TextView matchpicURI;


    public MatchesViewHolders(View itemView){
        super(itemView);
        itemView.setOnClickListener(this);
        mMatchName = itemView.findViewById(R.id.matchName);
        mMatchAge = itemView.findViewById(R.id.matchAge);
        matchPic = itemView.findViewById(R.id.matchPic);
        mMatchId = itemView.findViewById(R.id.matchId);
        newMessage= itemView.findViewById(R.id.newMessage);
        matchpicURI = itemView.findViewById(R.id.matchURL);
        oRating= itemView.findViewById(R.id.oRating);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), ChatActivity.class);

                Bundle b = new Bundle();
                b.putString("matchId", mMatchId.getText().toString());
                b.putString("displayPic", matchpicURI.getText().toString());
                b.putString("name", mMatchName.getText().toString());
                b.putString("age", mMatchAge.getText().toString());
                intent.putExtras(b);

        v.getContext().startActivity(intent);

    }
}
