// Small replacement for the expandable recycler view library's parent item, as these sources use it.
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

/**
 * A parent row of an ExpandableRecyclerAdapter; its children are shown beneath it while expanded.
 */
public interface ParentListItem {

    List<?> getChildItemList();

    /**
     * Read when the adapter's flat list is built: true makes the parent start expanded.
     */
    boolean isInitiallyExpanded();
}
