/*
 * Holds no rows itself: each gesture is passed on as adapter positions to the
 * ItemTouchHelperAdapter given at construction, so the row order lives only in that adapter.
 */
package com.lannevo.pdftools.Utility;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.Activity.Merge_Pdf;

/**
 * Long-press drag up or down reorders rows through onItemMove; a swipe to either side removes
 * the row through onItemDismiss.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final Merge_Pdf.ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(Merge_Pdf.ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drags move only up and down; sideways movement is left to the swipe flags.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Called each time the dragged row crosses another, so dragging row 0 past rows 1 and 2
        // gives onItemMove(0, 1) and then (1, 2); returning true lets the drag go on from the new
        // place.
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is not read, so a swipe to either side removes the row the same way.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
