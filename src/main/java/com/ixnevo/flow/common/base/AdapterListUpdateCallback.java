/*
 * Forwards DiffUtil list updates to a RecyclerView adapter with every position moved down by one,
 * so data index 0 becomes adapter row 1. BaseRecyclerAdapter.setData uses it only when a header
 * row is present.
 */
package com.ixnevo.flow.common.base;

import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;

// Shifts data positions by one to account for the header row.
public class AdapterListUpdateCallback implements ListUpdateCallback {
    private RecyclerView.Adapter adapter;

    public AdapterListUpdateCallback(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position + 1, count);
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position + 1, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Both ends of a move are shifted, so a data move from 2 to 5 is reported as adapter rows
        // 3 to 6.
        adapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(position + 1, count, payload);
    }
}
