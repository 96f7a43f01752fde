/*
 * Displays one child rule row inside an expandable rule list. The holder's item view is a
 * container: a content view is added to it, and then the icon, arrow and title views are looked up
 * from it. bind then picks the icon and title text from the rule's tag. For some tags it also
 * hides the arrow or falls back to a description string. The content view must be added, through
 * the two-argument constructor or addContentView, before bind runs, because the view fields are
 * only set there.
 */
package com.garbera.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.RuleFilter;
import com.garbera.model.RuleObject;
import com.garbera.model.RuleTime;
import com.bignerdranch.expandablerecyclerview.ChildViewHolder;

public class RuleChildViewHolder extends ChildViewHolder {
    /**
     * show icon rule selected
     */
    ImageView mImgIconRule;
    /**
     * show arrow right
     */
    ImageView mImgArrowRight;
    /**
     * show content of rule selected
     */
    TextView mTvContent;

    /**
     * Leaves all three view fields null. A holder built this way needs addContentView before bind.
     */
    public RuleChildViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param itemView       ViewGroup
     * @param contentRuleSec Add detail UI of rule selected to ViewGroup
     */
    public RuleChildViewHolder(ViewGroup itemView, View contentRuleSec) {
        super(itemView);
        if (contentRuleSec != null) {
            itemView.addView(contentRuleSec);
        }
        // The lookups run after addView so that ids defined inside the added content view can be
        // found.
        mImgIconRule = Utils.findViewById(itemView, R.id.imgIconRuleSelected);
        mImgArrowRight = Utils.findViewById(itemView, R.id.imgArrowRight);
        mTvContent = Utils.findViewById(itemView, R.id.tvTitleRuleSelected);
    }

    /**
     * Add content view to old UI primary
     *
     * @param contentRuleSec content rule sec
     */
    public void addContentView(View contentRuleSec) {
        if (contentRuleSec != null) {
            ((ViewGroup) itemView).addView(contentRuleSec);
        }
        // These lookups run again on every call, so the fields point at the content view added
        // most recently rather than at one removed from the container.
        mImgIconRule = Utils.findViewById(itemView, R.id.imgIconRuleSelected);
        mImgArrowRight = Utils.findViewById(itemView, R.id.imgArrowRight);
        mTvContent = Utils.findViewById(itemView, R.id.tvTitleRuleSelected);
    }

    /**
     * Bind event to each item child rule selected
     *
     * @param ruleObject rule item
     */
    public void bind(RuleObject ruleObject) {
        // This title is kept for every tag except "time", "code" and "length", which overwrite it
        // below.
        mTvContent.setText(ruleObject.nameDisplay);
        switch (ruleObject.tag) {
            case "incoming":
                mImgIconRule.setImageResource(R.drawable.ic_reply_incoming);
                break;
            case "sms":
                mImgIconRule.setImageResource(R.drawable.ic_reply_sms);
                mImgArrowRight.setVisibility(View.GONE);
                break;
            // The "time" tag requires a RuleTime and the "code" and "length" tags require a
            // RuleFilter; any other type makes the cast throw.
            case "time":
                final RuleTime ruleTime = (RuleTime) ruleObject;
                if (TextUtils.isEmpty(ruleTime.name)) {
                    // The fallback text is written back into the model, so later binds and other
                    // readers see it as the name.
                    ruleTime.name = itemView.getContext().getString(R.string.always);
                }
                mTvContent.setText(ruleTime.name);
                mImgIconRule.setImageResource(R.drawable.ic_time);
                break;
            case "receiver":
                mImgIconRule.setImageResource(R.drawable.ic_receiver);
                break;
            case "code":
                final RuleFilter rule = (RuleFilter) ruleObject;
                // A filter with a null or empty map shows a description string instead of its
                // display name. For example, a map of size 0 gives filter_country_description.
                if (rule.mapFilter != null && rule.mapFilter.size() != 0) {
                    mTvContent.setText(rule.nameDisplay);
                } else {
                    mTvContent.setText(R.string.filter_country_description);
                }
                mImgIconRule.setImageResource(R.drawable.ic_code_region);
                break;
            case "length":
                final RuleFilter ruleFilterLength = (RuleFilter) ruleObject;
                if (ruleFilterLength.mapFilter != null && ruleFilterLength.mapFilter.size() != 0) {
                    mTvContent.setText(ruleFilterLength.nameDisplay);
                } else {
                    mTvContent.setText(R.string.filter_length_description);
                }
                mImgIconRule.setImageResource(R.drawable.ic_phone_length);
                break;
            case "reply_once":
                mImgIconRule.setImageResource(R.drawable.ic_reply_once);
                // Only "sms", "reply_once" and "reply_pkm" hide the arrow; other tags leave it as
                // inflated. The adapter inflates fresh content before each bind, so a GONE from an
                // earlier binding does not carry over.
                mImgArrowRight.setVisibility(View.GONE);
                break;
            case "reply_pkm":
                mImgIconRule.setImageResource(R.drawable.ic_sub_rule_pokemon);
                mImgArrowRight.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
