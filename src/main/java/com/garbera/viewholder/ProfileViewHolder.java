/*
 * Holds the views of one profile card and draws a Profile into them. bindToPost sets the name,
 * switch, time and receiver text and the label icon, and rebuilds the row of rule icons. It ends
 * with enableView, so every text and icon, including the new rule icons, takes the active or
 * inactive colors. swapViewDelete is called separately by the adapter and toggles the card between
 * its normal controls and a selection checkbox.
 */
package com.garbera.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.Profile;
import com.rey.material.util.ThemeUtil;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.SwitchRound;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = ProfileViewHolder.class.getSimpleName();

    public CircleImageView imgLabel;
    public TextView tvProfileName, tvReceiver, tvTime;
    public SwitchRound activeView;
    public ImageView menuView, imgIconTime, imgIconReceiver;
    public CheckBox chbSelected;
    public LinearLayout iconRules;

    public String pId;

    public boolean isLongClick;

    public ProfileViewHolder(View itemView) {
        super(itemView);
        // Elevation is set only on Lollipop and later; the cast requires the item layout's root to
        // be a CardView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((CardView) (itemView)).setCardElevation(ThemeUtil.dpToPx(itemView.getContext(), 4));
        }

        imgLabel = Utils.findViewById(itemView, R.id.imgProfileLabel);
        tvProfileName = Utils.findViewById(itemView, R.id.tvProfileName);
        tvTime = Utils.findViewById(itemView, R.id.tvTime);
        tvReceiver = Utils.findViewById(itemView, R.id.tvReceiver);
        iconRules = Utils.findViewById(itemView, R.id.linearIconRules);
        activeView = Utils.findViewById(itemView, R.id.swtActive);
        menuView = Utils.findViewById(itemView, R.id.settingView);
        chbSelected = Utils.findViewById(itemView, R.id.checkedView);
        imgIconTime = Utils.findViewById(itemView, R.id.imgTimeView);
        imgIconReceiver = Utils.findViewById(itemView, R.id.imgContactView);
    }

    public void bindToPost(Profile model) {
        tvProfileName.setTypeface(tvProfileName.getTypeface(), Typeface.BOLD);
        tvProfileName.setText(model.name);
        activeView.setCheckedImmediately(model.active);

        String timeText;
        // An empty or missing time list shows the "always" string; otherwise only the first
        // entry's name is shown.
        if (model.time == null || model.time.size() == 0) {
            timeText = itemView.getContext().getString(R.string.always);
        } else {
            timeText = model.time.get(0).name;
        }
        tvTime.setText(timeText);
        // A null receiver shows the "all" string.
        tvReceiver.setText(model.receiver == null ?
                itemView.getContext().getString(R.string.all) : model.receiver.nameDisplay);

        // The icon resource is looked up by name in R.drawable; an empty name falls back to
        // ic_busy.
        if (!TextUtils.isEmpty(model.iconName)) {
            imgLabel.setImageResource(Utils.getResId(model.iconName, R.drawable.class));
        } else {
            imgLabel.setImageResource(R.drawable.ic_busy);
        }

        // The container may have been hidden when this holder last showed a profile without rule
        // icons, so it is made visible again and emptied before rebuilding.
        if (! iconRules.isShown()) {
            iconRules.setVisibility(View.VISIBLE);
        }
        iconRules.removeAllViews();

        if (model.ruleIconNames != null) {
            // Keys are sorted so the icons appear in key order rather than the map's iteration
            // order; entries with empty names are skipped. Each icon is a new 24dp square
            // ImageView.
            List<String> keys = new ArrayList<String>(model.ruleIconNames.keySet());
            String nameIcon;
            Collections.sort(keys);
            for(String key: keys){
                nameIcon = model.ruleIconNames.get(key);
                if(!TextUtils.isEmpty(nameIcon)) {
                    ImageView icon = new ImageView(this.itemView.getContext());
                    int size = ThemeUtil.dpToPx(itemView.getContext(), 24);
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(size, size);
                    icon.setLayoutParams(layoutParams);
                    icon.setImageResource(Utils.getResId(nameIcon, R.drawable.class));
                    iconRules.addView(icon);
                }
            }
        } else {
            // A null map hides the container; an empty map leaves it visible but with no icons.
            iconRules.setVisibility(View.GONE);
        }
        // Runs after the rule icons are added so its tint loop reaches them.
        enableView(model.active);
    }

    /**
     * Active profiles use the primary color for the label fill and name, and the accent color for
     * the secondary text and icons. Inactive ones use the switch-thumb-normal color for all of
     * these. The child loop casts each child to ImageView, which holds because bindToPost adds
     * only ImageViews.
     */
    public void enableView(boolean display) {
        final Context context = itemView.getContext();
        int colorIcon, colorText;

        if (display) {
            colorText = ContextCompat.getColor(context, R.color.colorPrimary);
            colorIcon = ContextCompat.getColor(context, R.color.colorAccent);
        } else {
            colorIcon = ContextCompat.getColor(context, R.color.colorSwitchThumbNormal);
            colorText = colorIcon;
        }
        imgLabel.setFillColor(colorText);
        tvProfileName.setTextColor(colorText);
        tvReceiver.setTextColor(colorIcon);
        tvTime.setTextColor(colorIcon);
        imgIconReceiver.setColorFilter(colorIcon);
        imgIconTime.setColorFilter(colorIcon);

        for (int i = 0; i < iconRules.getChildCount(); i++) {
            ImageView imageView = (ImageView) iconRules.getChildAt(i);
            imageView.setColorFilter(colorIcon);
        }
    }

    /**
     * Delete mode hides the menu and switch with INVISIBLE, keeping their space so the card does
     * not shift, and shows the checkbox set to the given state. Normal mode reverses this and
     * leaves the checkbox's checked state as it is.
     */
    public void swapViewDelete(boolean optionDelete, boolean stateCheckbox) {
        if (optionDelete) {
            menuView.setVisibility(View.INVISIBLE);
            activeView.setVisibility(View.INVISIBLE);
            chbSelected.setVisibility(View.VISIBLE);
            chbSelected.setChecked(stateCheckbox);
        } else {
            chbSelected.setVisibility(View.INVISIBLE);
            menuView.setVisibility(View.VISIBLE);
            activeView.setVisibility(View.VISIBLE);
        }
    }
}
