package com.garbera.viewholder;

import com.garbera.model.RuleObject;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

/**
 * Header item of the expandable list. Its children are shown beneath it while it is expanded.
 */
public class RuleParent implements ParentListItem {
    /**
     * Name parent rule selected
     */
    public String name;
    /**
     * The tag of item rule selected
     */
    public String tag;
    /**
     * list child of item rule
     */
    private List<RuleObject> mChildrenList;
    /**
     * Current is status open expand
     */
    public boolean isExpanded;
    /**
     * Check state of item when first create
     */
    public boolean isOlder;
    /**
     * Use to sort item rule when move item or add item to list rule selected
     */
    public int index;

    public RuleParent() {
    }

    /**
     * The list is kept as passed, so later changes to it show up in the adapter's children.
     */
    public RuleParent(List<RuleObject> mChildrenList) {
        this.mChildrenList = mChildrenList;
    }

    public void setChildItemList(List<RuleObject> listChild) {
        mChildrenList = listChild;
    }

    @Override
    public List<RuleObject> getChildItemList() {
        return mChildrenList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Reports the current isExpanded value, which RuleParentViewHolder.bind sets to true on a
        // parent's first bind.
        return isExpanded;
    }
}
