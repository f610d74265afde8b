package com.galtato.feature.messagesPackage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts a fixed space (in pixels) below each row of a RecyclerView. */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int height;

    public VerticalSpaceItemDecoration(int height) {
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = height;
    }
}
