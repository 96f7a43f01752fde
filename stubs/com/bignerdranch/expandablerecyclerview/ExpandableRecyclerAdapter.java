// Small replacement for the expandable recycler view library's adapter, as these sources use it.
package com.bignerdranch.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapterHelper.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

/**
 * Adapter over a flat list of parents, each followed by its children while it is expanded. Parent
 * rows have view type 0 and child rows view type 1.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * The rows: a ParentWrapper per parent, followed by the children of the expanded ones.
     */
    protected List<Object> mItemList;
    private List<? extends ParentListItem> mParentItemList;

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parentItemList);
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public List<? extends ParentListItem> getParentItemList() {
        return mParentItemList;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup);
            holder.mAdapter = this;
            return holder;
        }
        CVH holder = onCreateChildViewHolder(viewGroup);
        holder.mAdapter = this;
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        if (item instanceof ParentWrapper) {
            PVH parentHolder = (PVH) holder;
            parentHolder.mAdapter = this;
            parentHolder.setExpanded(((ParentWrapper) item).expanded);
            if (parentHolder.shouldItemViewClickToggleExpansion()) {
                parentHolder.itemView.setOnClickListener(parentHolder);
            }
            onBindParentViewHolder(parentHolder, position, ((ParentWrapper) item).item);
        } else {
            CVH childHolder = (CVH) holder;
            childHolder.mAdapter = this;
            onBindChildViewHolder(childHolder, position, item);
        }
    }

    /**
     * Shows the children of the parent at this index in the parent list.
     */
    public void expandParent(int parentIndex) {
        int position = flatPositionOfParent(parentIndex);
        if (position >= 0) {
            expandAt(position);
        }
    }

    /**
     * Drops the parent at this index, with its shown children, from the rows. The caller has
     * already removed it from its own parent list.
     */
    public void notifyParentItemRemoved(int parentIndex) {
        int position = flatPositionOfParent(parentIndex);
        if (position < 0) {
            return;
        }
        int count = 1 + shownChildCount(position);
        for (int i = 0; i < count; i++) {
            mItemList.remove(position);
        }
        notifyItemRangeRemoved(position, count);
    }

    /**
     * Drops a child row of an expanded parent. The caller has already removed it from the parent's
     * child list.
     */
    public void notifyChildItemRemoved(int parentIndex, int childIndex) {
        int position = flatPositionOfParent(parentIndex);
        if (position < 0 || childIndex < 0 || childIndex >= shownChildCount(position)) {
            return;
        }
        mItemList.remove(position + 1 + childIndex);
        notifyItemRemoved(position + 1 + childIndex);
    }

    void expandAt(int position) {
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(position);
        if (wrapper.expanded) {
            return;
        }
        wrapper.expanded = true;
        List<?> children = wrapper.item.getChildItemList();
        if (children != null && !children.isEmpty()) {
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    void collapseAt(int position) {
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(position);
        if (!wrapper.expanded) {
            return;
        }
        wrapper.expanded = false;
        int count = shownChildCount(position);
        for (int i = 0; i < count; i++) {
            mItemList.remove(position + 1);
        }
        if (count > 0) {
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    /**
     * @return the index in the parent list of the parent owning the row at this position
     */
    int parentIndexAt(int position) {
        int index = -1;
        for (int i = 0; i <= position && i < mItemList.size(); i++) {
            if (mItemList.get(i) instanceof ParentWrapper) {
                index++;
            }
        }
        return index;
    }

    /**
     * @return the index of the child row at this position within its parent's children
     */
    int childIndexAt(int position) {
        int i = Math.min(position, mItemList.size() - 1);
        while (i >= 0 && !(mItemList.get(i) instanceof ParentWrapper)) {
            i--;
        }
        return position - i - 1;
    }

    private int flatPositionOfParent(int parentIndex) {
        int index = -1;
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i) instanceof ParentWrapper && ++index == parentIndex) {
                return i;
            }
        }
        return -1;
    }

    private int shownChildCount(int parentPosition) {
        int count = 0;
        for (int i = parentPosition + 1; i < mItemList.size() && !(mItemList.get(i) instanceof ParentWrapper); i++) {
            count++;
        }
        return count;
    }
}
