/*
 * Shows a list of rules in a RecyclerView and lets callers hide individual rules by tag and bring
 * them back. It keeps the original list, sorted in place, as the source for re-adding, and a
 * sorted working copy that backs the rows. Subclasses draw each row through populateViewHolder.
 * removeItem takes a rule out of the working copy, and addItemAt puts a rule from the original
 * list back by its fixed position and re-sorts.
 */
package com.garbera.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garbera.R;
import com.garbera.model.Rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RuleAdapter extends RecyclerView.Adapter<RuleViewHolder> {
    private static final String TAG = RuleAdapter.class.getSimpleName();
    /**
     * Working copy shown in the list; public, and changed by removeItem and addItemAt.
     */
    public List<Rule> rules;
    public boolean showCheckbox;
    /**
     * The caller's own list, sorted by the constructor; addItemAt reads rules from it by position.
     */
    private List<Rule> mRuleOriList;

    public RuleAdapter(List<Rule> rules) {
        mRuleOriList = rules;
        // The copy is made before sorting and then both lists are sorted, so the caller's list is
        // reordered too.
        this.rules = new ArrayList<>(mRuleOriList);
        sort(mRuleOriList);
        sort(this.rules);
    }

    /**
     * Sorts in place, ascending by Rule.index; null or empty lists are left alone.
     */
    public void sort(List<Rule> listSort) {
        if (listSort != null && listSort.size() > 0) {
            Collections.sort(listSort, new Comparator<Rule>() {
                @Override
                public int compare(Rule lhs, Rule rhs) {
                    return lhs.index > rhs.index ? 1 : -1;
                }
            });
        }
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rule, parent, false);
        return new RuleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rules == null ? 0 : rules.size();
    }

    @Override
    public void onBindViewHolder(RuleViewHolder holder, int position) {
        // The flag is copied onto the holder before populateViewHolder so the subclass sees the
        // current value.
        holder.showCheckbox = showCheckbox;
        populateViewHolder(holder, rules.get(position), position);
    }

    public abstract void populateViewHolder(RuleViewHolder viewHolder, Rule model, int position);

    private Rule getItem(int index) {
        return rules == null ? null : rules.get(index);
    }

    /**
     * Removes only the first rule whose tag equals tag exactly and animates that single removal;
     * an unmatched tag changes nothing.
     */
    public void removeItem(String tag) {
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).tagRule.compareTo(tag) == 0) {
                rules.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void addItemAt(String tag) {
        // The times rule is never re-added
        if (tag.compareTo("times") != 0) {
            // The index is a position in the sorted original list, so this mapping holds only if
            // that list sorts into this order; tags not listed keep index 0.
            int index = 0;
            switch (tag) {
                case "replies":
                    index = 0;
                    break;
                case "times":
                    index = 1;
                    break;
                case "receivers":
                    index = 2;
                    break;
                case "filters":
                    index = 3;
                    break;
                case "replyOnce":
                    index = 4;
                    break;
                case "pokemon":
                    index = 5;
                    break;
                default:
                    break;
            }
            boolean existed = false;
            // Presence is tested with contains, so any working rule whose tag includes tag as a
            // substring counts as already shown.
            for (Rule r : rules) {
                if (r.tagRule.contains(tag)) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                // Re-adds the same Rule object held by the original list, then re-sorts and
                // redraws the whole list.
                rules.add(mRuleOriList.get(index));
                sort(rules);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches by substring like addItemAt and returns the first matching position, or -1 when none
     * matches.
     */
    public int indexOfRule(String tagRule) {
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).tagRule.contains(tagRule)) {
                return i;
            }
        }
        return -1;
    }
}
