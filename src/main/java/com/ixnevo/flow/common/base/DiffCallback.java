/*
 * DiffUtil callback over two lists. Items count as the same when equals matches, and matching
 * items are always treated as unchanged in content. BaseRecyclerAdapter builds one of these in
 * setData, and subclasses can extend it through createDiffCallback.
 */
package com.ixnevo.flow.common.base;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;

public class DiffCallback<D> extends DiffUtil.Callback {
    protected List<D> oldList;
    protected List<D> newList;

    public DiffCallback(List<D> oldList, List<D> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list is treated as an empty list.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity depends entirely on the element type's equals method.
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Because this is always true, the diff reports only inserts, removals and moves. It
        // reports no changes for items that match.
        return true;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
