package com.garbera.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.Label;

import java.util.List;

/**
 * Rows of the label dialog: each label's icon, title and description.
 */
public class ProfileLabelAdapter extends BaseAdapter {
    private final List<Label> mLabels;

    public ProfileLabelAdapter(List<Label> labels) {
        mLabels = labels;
    }

    @Override
    public int getCount() {
        return mLabels.size();
    }

    @Override
    public Label getItem(int position) {
        return mLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false);
        }
        Label label = getItem(position);
        ImageView icon = Utils.findViewById(convertView, R.id.img_label_icon);
        TextView title = Utils.findViewById(convertView, R.id.tv_label_title);
        TextView description = Utils.findViewById(convertView, R.id.tv_label_description);
        icon.setImageResource(Utils.getResId(label.iconName, R.drawable.class));
        title.setText(label.title);
        description.setText(label.description);
        return convertView;
    }
}
