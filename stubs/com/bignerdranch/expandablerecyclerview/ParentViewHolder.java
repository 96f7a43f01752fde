// Small replacement for the expandable recycler view library's parent view holder, as these sources use it.
package com.bignerdranch.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a parent row. A click expands the parent when collapsed and collapses it when expanded.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ExpandableRecyclerAdapter<?, ?> mAdapter;
    private boolean mExpanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * When true, the adapter makes a click on the item view toggle the parent.
     */
    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }

    /**
     * Called on a toggle with the state the parent had before it.
     */
    public void onExpansionToggled(boolean expanded) {
    }

    /**
     * @return the parent's index in the adapter's parent list, or -1 when the row has no position
     */
    public int getParentAdapterPosition() {
        int position = getAdapterPosition();
        if (mAdapter == null || position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        return mAdapter.parentIndexAt(position);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (mAdapter == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        boolean wasExpanded = mExpanded;
        setExpanded(!wasExpanded);
        onExpansionToggled(wasExpanded);
        if (wasExpanded) {
            mAdapter.collapseAt(position);
        } else {
            mAdapter.expandAt(position);
        }
    }
}
