// Small replacement for the expandable recycler view library's list helper, as these sources use it.
package com.bignerdranch.expandablerecyclerview;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandableRecyclerAdapterHelper {

    /**
     * Builds the adapter's flat list: each parent (wrapped with its expanded state) followed, when
     * it is initially expanded, by its children.
     */
    public static List<Object> generateParentChildItemList(List<? extends ParentListItem> parentItemList) {
        List<Object> items = new ArrayList<>();
        for (ParentListItem parent : parentItemList) {
            ParentWrapper wrapper = new ParentWrapper(parent);
            wrapper.expanded = parent.isInitiallyExpanded();
            items.add(wrapper);
            if (wrapper.expanded && parent.getChildItemList() != null) {
                items.addAll(parent.getChildItemList());
            }
        }
        return items;
    }

    /**
     * A parent's entry in the flat list.
     */
    static class ParentWrapper {
        final ParentListItem item;
        boolean expanded;

        ParentWrapper(ParentListItem item) {
            this.item = item;
        }
    }
}
