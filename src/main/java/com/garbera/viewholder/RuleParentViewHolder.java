/*
 * Shows a rule group header as a VirtualSpinnerLabel whose arrow reflects the group's expanded
 * state. bind copies the tag and name, expands a group the first time it is bound, and sets the
 * arrow without animation. onExpansionToggled animates the arrow and passes the new state to an
 * optional listener.
 */
package com.garbera.viewholder;

import android.graphics.Typeface;
import android.view.View;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.rey.material.drawable.ArrowDrawable;
import com.rey.material.widget.VirtualSpinnerLabel;

public class RuleParentViewHolder extends ParentViewHolder {
    /**
     * show name parent rule selected
     */
    public VirtualSpinnerLabel mItemRuleHeader;
    /**
     * Tag of rule selected
     */
    public String tag;

    private OnExpandCollapseListener mExpandCollapseListener;

    public RuleParentViewHolder(View itemView) {
        super(itemView);
        // The item view itself is the header, so the parent layout's root must be a
        // VirtualSpinnerLabel.
        mItemRuleHeader = (VirtualSpinnerLabel) itemView;
        mItemRuleHeader.setOnClickListener(this);
        mItemRuleHeader.setTextStyle(Typeface.BOLD);
    }

    /**
     * Bind event to each parent rule selected
     *
     * @param ruleParent RuleParent obj
     */
    public void bind(RuleParent ruleParent) {
        tag = ruleParent.tag;
        mItemRuleHeader.setText(ruleParent.name);
        // isOlder marks a group that has been bound before, so only the first bind forces it open;
        // later binds keep whatever isExpanded holds.
        if (!ruleParent.isOlder) {
            ruleParent.isOlder = true;
            ruleParent.isExpanded = true;
        }
        if (ruleParent.isExpanded) {
            setExpanded(ruleParent.isExpanded);
        } else {
            setExpanded(ruleParent.isExpanded);
        }
        mItemRuleHeader.setMode(ruleParent.isExpanded ? ArrowDrawable.MODE_UP : ArrowDrawable.MODE_DOWN, false);
    }

    @Override
    public boolean shouldItemViewClickToggleExpansion() {
        // Returning false keeps the library from treating item view clicks as toggles by itself.
        // Clicks arrive through the listener that the constructor sets on the header.
        return false;
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        // The argument is treated as the state before the toggle. With false, the arrow animates
        // to MODE_UP and the listener receives true.
        mItemRuleHeader.setMode(!expanded ? ArrowDrawable.MODE_UP : ArrowDrawable.MODE_DOWN, true);
        if (mExpandCollapseListener != null) {
            mExpandCollapseListener.onItemExpanded(!expanded);
        }
    }

    public void setExpandCollapseListener(OnExpandCollapseListener listener) {
        this.mExpandCollapseListener = listener;
    }

    /**
     * Listener notified when the parent item is expanded or collapsed
     */
    public interface OnExpandCollapseListener {

        void onItemExpanded(boolean isExpanded);

    }


}
