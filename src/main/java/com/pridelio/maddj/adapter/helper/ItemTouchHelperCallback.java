/*
 * Tells ItemTouchHelper which gestures a RecyclerView's rows allow and forwards finished gestures
 * to the adapter. The adapter's interfaces decide the flags, and onMove and onSwiped cast to those
 * same interfaces. Each cast is therefore reached only when the helper was allowed that gesture.
 */
package com.pridelio.maddj.adapter.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Passes row gestures to the adapter: a swipe to Dismissable.onItemDismiss, a long-press drag to
 * Reorderable.onItemMove. An adapter that implements neither gets no gestures.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final RecyclerView.Adapter adapter;

    public ItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = adapter instanceof Reorderable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        // START and END follow the layout direction, so in right-to-left layouts the swipe sides
        // flip with the text.
        int swipeFlags = adapter instanceof Dismissable ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        ((Reorderable) adapter).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move was applied, so the drag continues from the new
        // position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        ((Dismissable) adapter).onItemDismiss(viewHolder, viewHolder.getAdapterPosition());
    }
}
