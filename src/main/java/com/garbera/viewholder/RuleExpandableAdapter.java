/*
 * Adapts a list of RuleParent groups and their RuleObject children to an expandable RecyclerView,
 * creating parent headers and child containers from layouts. Each child bind clears the container,
 * adds a freshly inflated content view for known tags, and passes the holder to the subclass's
 * populateViewHolder. Parent binds go to populateParentViewHolder. notifyDataChanged reorders
 * parents by index and rebuilds the flat item list. notifyToExpandIndex expands parents by tag and
 * works out an adapter position from the parents' expanded flags.
 */
package com.garbera.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbera.R;
import com.garbera.model.RuleObject;
import com.garbera.model.RuleTime;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapterHelper;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RuleExpandableAdapter extends ExpandableRecyclerAdapter<RuleParentViewHolder, RuleChildViewHolder> {

    /**
     * Created once from the constructor's context and reused for both parent and child layouts.
     */
    private LayoutInflater mInflator;

    public RuleExpandableAdapter(Context context, @NonNull List<? extends RuleParent> parentItemList) {
        super(parentItemList);
        mInflator = LayoutInflater.from(context);
    }

    /**
     * Orders parents by ascending index, so a parent with index 2 comes before one with index 5.
     */
    Comparator sorted = new Comparator<RuleParent>() {
        @Override
        public int compare(RuleParent lhs, RuleParent rhs) {
            return lhs.index > rhs.index ? 1 : -1;
        }
    };

    /**
     * Sort item rule save index when move or add pattern
     *
     * @param parents List<RuleParent>
     */
    public void notifyDataChanged(List<RuleParent> parents) {
        // Sorts the caller's list in place, so the caller also sees the new order.
        Collections.sort(parents, sorted);
        mItemList.clear();
        // Replaces the flat list of parents and their children with one built from the sorted
        // parents.
        mItemList = ExpandableRecyclerAdapterHelper.generateParentChildItemList(parents);
        // A full refresh redraws every row after the reorder.
        notifyDataSetChanged();
    }

    /**
     * Expand item and return position of expand
     *
     * @param tag Tag of parent rule
     * @return Position to expand if parent has children, plus 1
     */
    @SuppressWarnings("unchecked")
    public int notifyToExpandIndex(String tag) {
        final List<RuleParent> ruleParents = (List<RuleParent>) getParentItemList();
        //Find posstion to expand
        int posExpand = 0;
        for (int i = 0; i < ruleParents.size(); i++) {
            RuleParent parent = ruleParents.get(i);
            // Every collapsed parent whose tag matches is expanded, and posExpand keeps the last
            // match. If none match, posExpand stays 0 and the method returns 1.
            if (parent.tag.compareTo(tag) == 0) {
                if (!parent.isExpanded)
                    expandParent(i);
                posExpand = i;
            }
        }
        //sum position
        int index = 0;
        // Counts the rows before the last matching parent. Each earlier parent is one row, plus
        // its children if its isExpanded field is true. For example, with parents A (expanded, 2
        // children), B (collapsed) and a match C, index is 3 + 1 = 4, which is C's row. The method
        // then returns 5, the row of C's first child.
        for (int i = 0; i < posExpand; i++) {
            int countChild = 1;
            if (ruleParents.get(i).isExpanded) {
                countChild = countChild + ruleParents.get(i).getChildItemList().size();
            }
            index = index + countChild;
        }
        // The extra 1 steps past the matched parent's own row to its first child.
        return index + 1;
    }

    public int notifyToExpandIndex(RuleParent parent) {
        return notifyToExpandIndex(parent.tag);
    }

    @Override
    public RuleParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // The root of item_rule_selected must be a VirtualSpinnerLabel, because
        // RuleParentViewHolder casts its item view to that type.
        final ViewGroup view = (ViewGroup) mInflator.inflate(R.layout.item_rule_selected, parentViewGroup, false);
        return new RuleParentViewHolder(view);
    }

    @Override
    public RuleChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        final ViewGroup view = (ViewGroup) mInflator.inflate(R.layout.item_rule_pattern, childViewGroup, false);
        // Uses the one-argument constructor, so the holder's view fields stay null until
        // onBindChildViewHolder adds content through addContentView.
        return new RuleChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(RuleParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Binding is delegated entirely to the subclass.
        populateParentViewHolder(parentViewHolder, (RuleParent) parentListItem, position);
    }

    @SuppressWarnings({"unchecked", "WrongConstant"})
    @Override
    public void onBindChildViewHolder(RuleChildViewHolder childViewHolder, int position, Object childListItem) {
        View viewGroup;
        ((ViewGroup) childViewHolder.itemView).removeAllViews();
        RuleObject object = (RuleObject) childListItem;
        if (childListItem instanceof RuleTime) {
            object = (RuleTime) childListItem;
            object.tag = ((RuleTime) childListItem).tag;
            object.nameDisplay = ((RuleTime) childListItem).nameDisplay;
        }
        // Every listed tag inflates the same layout. Any other tag adds no content view, and the
        // holder's view fields are not refreshed.
        switch (object.tag) {
            case "incoming":
                viewGroup = LayoutInflater.from(childViewHolder.itemView.getContext()).inflate(R.layout.item_rule_selected_text_arrow, (ViewGroup) childViewHolder.itemView, false);
                childViewHolder.addContentView(viewGroup);
                break;
            case "sms":
                viewGroup = LayoutInflater.from(childViewHolder.itemView.getContext()).inflate(R.layout.item_rule_selected_text_arrow, (ViewGroup) childViewHolder.itemView, false);
                childViewHolder.addContentView(viewGroup);
                break;
            case "time":
                viewGroup = LayoutInflater.from(childViewHolder.itemView.getContext()).inflate(R.layout.item_rule_selected_text_arrow, (ViewGroup) childViewHolder.itemView, false);
                childViewHolder.addContentView(viewGroup);
                break;
            case "receiver":
                viewGroup = LayoutInflater.from(childViewHolder.itemView.getContext()).inflate(R.layout.item_rule_selected_text_arrow, (ViewGroup) childViewHolder.itemView, false);
                childViewHolder.addContentView(viewGroup);
                break;
            case "code":
                viewGroup = LayoutInflater.from(childViewHolder.itemView.getContext()).inflate(R.layout.item_rule_selected_text_arrow, (ViewGroup) childViewHolder.itemView, false);
                childViewHolder.addContentView(viewGroup);
                break;
            case "length":
                viewGroup = LayoutInflater.from(childViewHolder.itemView.getContext()).inflate(R.layout.item_rule_selected_text_arrow, (ViewGroup) childViewHolder.itemView, false);
                childViewHolder.addContentView(viewGroup);
                break;
            case "reply_once":
                viewGroup = LayoutInflater.from(childViewHolder.itemView.getContext()).inflate(R.layout.item_rule_selected_text_arrow, (ViewGroup) childViewHolder.itemView, false);
                childViewHolder.addContentView(viewGroup);
                break;
            case "reply_pkm":
                viewGroup = LayoutInflater.from(childViewHolder.itemView.getContext()).inflate(R.layout.item_rule_selected_text_arrow, (ViewGroup) childViewHolder.itemView, false);
                childViewHolder.addContentView(viewGroup);
                break;
            default:
                break;
        }
        // Runs after the content view is in place, so the subclass can call bind on the holder.
        populateViewHolder(childViewHolder, object, position);
    }

    /**
     * POPULATE PARENT DATA
     *
     * @param parentViewHolder RuleParentViewHolder
     * @param ruleParent       RuleParent
     * @param position         position current
     */
    protected abstract void populateParentViewHolder(RuleParentViewHolder parentViewHolder, RuleParent ruleParent, int position);

    /**
     * POPULATE CHILDREN DATA
     *
     * @param childViewHolder RuleChildViewHolder
     * @param ruleObject      RuleObject
     * @param position        position current
     */
    protected abstract void populateViewHolder(RuleChildViewHolder childViewHolder, RuleObject ruleObject, int position);
}
