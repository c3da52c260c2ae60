/*
 * Generic RecyclerView adapter over a mutable list, with room for an optional header row at the
 * start and a footer row at the end. Adapter positions are converted to data indexes with
 * toDataPosition. Header and footer use view types -1 and -2, and any other view type is inflated
 * as a layout resource id. setData compares the old and new lists with DiffUtil, replaces the
 * contents in place, and sends the changes to the adapter, shifted by one when a header exists.
 */
package com.ixnevo.flow.common.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected Fragment fragment;
    /**
     * -1 means there is no header. Any other value is the layout inflated for adapter row 0.
     */
    private int headerLayoutId = -1;
    /**
     * -1 means there is no footer. Any other value is the layout inflated for the last row.
     */
    private int footerLayoutId = -1;
    private boolean loading;
    protected List<D> data;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public BaseRecyclerAdapter(Fragment fragment, List<D> data) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        // A null list becomes a new empty list. Otherwise the caller's list itself is held and
        // changed by removeItem, setItem and setData.
        this.data = data == null ? new ArrayList<D>() : data;
    }

    protected abstract int getDataViewType(int position);

    public void removeFooter() {
        footerLayoutId = -1;
        // The flag is cleared first, so getItemCount() now equals the old footer's index. With 5
        // items, the footer sat at row 5 of 6, and row 5 is the one reported as removed.
        notifyItemRemoved(getItemCount());
    }

    public abstract VH createViewHolder(View view, int viewType);

    public abstract void bindData(VH holder, D data, int position);

    public void removeItem(int position) {
        data.remove(position);
        // The argument is a data index. When there is a header, the adapter row is one higher.
        notifyItemRemoved(headerLayoutId == -1 ? position : position + 1);
    }

    public void setItem(D item, int position) {
        data.set(position, item);
        notifyItemChanged(headerLayoutId == -1 ? position : position + 1);
    }

    /**
     * Row 0 is never shifted, since that is the header itself. With a header, row 3 maps to data
     * index 2. Without one, positions pass through unchanged.
     */
    public int toDataPosition(int position) {
        if (headerLayoutId != -1 && position != 0)
            position = position - 1;
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerLayoutId != -1 && position == 0)
            return -1;
        else if (footerLayoutId != -1 && (position == getItemCount() - 1))
            return -2;
        return getDataViewType(toDataPosition(position));
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for each of the header and footer that is present. For example,
        // 10 items with both give 12 rows.
        if (headerLayoutId != -1 && footerLayoutId != -1)
            return data.size() + 2;
        else if (headerLayoutId != -1)
            return data.size() + 1;
        else if (footerLayoutId != -1)
            return data.size() + 1;
        else
            return data.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
        } else if (viewType == -2) {
            view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);
        } else {
            // Data view types are passed straight to inflate, so getDataViewType must return
            // layout resource ids.
            view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        }
        return createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (holder.getItemViewType() == -1) {
            // Header and footer rows are bound with null data and their raw adapter position.
            bindData(holder, null, position);
        } else if (holder.getItemViewType() == -2) {
            bindData(holder, null, position);
        } else {
            bindData(holder, data.get(toDataPosition(position)), toDataPosition(position));
        }
    }

    public void setData(List<D> newData) {
        // The diff must be computed before the list is cleared. The DiffCallback holds this same
        // list object, so running it afterwards would compare the new data against itself. Passing
        // true also detects moves.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(createDiffCallback(newData), true);
        data.clear();
        data.addAll(newData);
        if (headerLayoutId != -1) {
            // A footer needs no shift because it follows the data. Only a header moves the data
            // rows down.
            result.dispatchUpdatesTo(new AdapterListUpdateCallback(this));
        } else {
            result.dispatchUpdatesTo(this);
        }
    }

    /**
     * The default callback matches items by equals. Subclasses can override this to compare
     * contents or supply payloads.
     */
    protected DiffCallback createDiffCallback(List<D> newData) {
        return new DiffCallback<D>(data, newData);
    }
}
