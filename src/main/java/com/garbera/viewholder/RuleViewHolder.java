/*
 * Holds one rule type row with a checkbox, icon, title and description. bindToPost fills it from a
 * Rule. It chooses between showing the checkbox or the icon by showCheckbox, and it hides the
 * whole row when the rule is not checked.
 */
package com.garbera.viewholder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.Rule;
import com.rey.material.widget.CheckBox;

import de.hdodenhof.circleimageview.CircleImageView;

public class RuleViewHolder extends RecyclerView.ViewHolder {
    /**
     * Check rule is selected when chose rule type
     */
    public CheckBox chbRule;
    /**
     * Name type of rule selected
     */
    public TextView tvTypeName;
    /**
     * Description of rule selected
     */
    public TextView tvDescription;
    /**
     * Icon of rule selected
     */
    public CircleImageView icRule;
    /**
     * Status of show CheckBox
     */
    public boolean showCheckbox;

    public RuleViewHolder(View itemView) {
        super(itemView);
        chbRule = Utils.findViewById(itemView, R.id.chbRule);
        tvTypeName = Utils.findViewById(itemView, R.id.tvTypeName);
        tvDescription = Utils.findViewById(itemView, R.id.tvTypeDescription);
        icRule = Utils.findViewById(itemView, R.id.icRule);
    }

    /**
     * Bind event to item rule selected
     *
     * @param rule Rule
     */
    public void bindToPost(Rule rule) {
        int color;
        // Only a rule whose index is exactly 5 gets the accent fill; every other index gets the
        // primary color.
        if (rule.index == 5) {
            color = ContextCompat.getColor(itemView.getContext(), R.color.colorAccent);
        } else {
            color = ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary);
        }
        icRule.setFillColor(color);
        tvTypeName.setText(rule.title);
        tvDescription.setText(rule.description);
        icRule.setImageResource(rule.iconId);
        if (showCheckbox) {
            chbRule.setVisibility(View.VISIBLE);
            // Recycled holders may carry a checked state from an earlier row, so the box is
            // cleared without animation on each bind.
            chbRule.setCheckedImmediately(false);
            icRule.setVisibility(View.GONE);
        } else {
            chbRule.setVisibility(View.GONE);
            icRule.setVisibility(View.VISIBLE);
        }
        // The rule's checked flag controls the whole row's visibility, separately from the
        // checkbox state set above.
        if (rule.checked) {
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

}
