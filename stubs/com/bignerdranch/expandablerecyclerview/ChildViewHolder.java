// Small replacement for the expandable recycler view library's child view holder, as these sources use it.
package com.bignerdranch.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a child row.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    ExpandableRecyclerAdapter<?, ?> mAdapter;

    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @return the index of this child's parent in the adapter's parent list, or -1
     */
    public int getParentAdapterPosition() {
        int position = getAdapterPosition();
        if (mAdapter == null || position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        return mAdapter.parentIndexAt(position);
    }

    /**
     * @return the index of this child in its parent's child list, or -1
     */
    public int getChildAdapterPosition() {
        int position = getAdapterPosition();
        if (mAdapter == null || position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        return mAdapter.childIndexAt(position);
    }
}
