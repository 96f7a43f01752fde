// Small replacement for the material widgets library's SimpleDialog as these sources use it: a
// Dialog whose content is a message (android.R.id.message) and/or a multi-choice list
// (android.R.id.list, rows are the platform's multiple-choice CheckedTextViews).
package com.rey.material.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.util.ThemeUtil;

public class SimpleDialog extends Dialog {
    private LinearLayout mBody;
    private TextView mMessage;
    private ListView mList;
    private CharSequence[] mItems;

    public SimpleDialog(Context context) {
        super(context);
    }

    public SimpleDialog(Context context, int style) {
        super(context, style);
    }

    /**
     * Builds the message and list views once, and puts them back as the content when another
     * view replaced them.
     */
    private void useBody() {
        if (mBody == null) {
            Context c = getContext();
            mBody = new LinearLayout(c);
            mBody.setOrientation(LinearLayout.VERTICAL);
            mMessage = new TextView(c);
            mMessage.setId(android.R.id.message);
            mMessage.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
            int pad = ThemeUtil.dpToPx(c, 8);
            mMessage.setPadding(0, pad, 0, pad);
            mMessage.setVisibility(View.GONE);
            mBody.addView(mMessage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mList = new ListView(c);
            mList.setId(android.R.id.list);
            mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            mList.setVisibility(View.GONE);
            mBody.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (getContentView() != mBody)
            setContentView(mBody);
    }

    public SimpleDialog message(CharSequence message) {
        useBody();
        mMessage.setText(message);
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SimpleDialog message(int resId) {
        return message(getContext().getText(resId));
    }

    /**
     * @param checked indexes of the rows that start checked
     */
    public SimpleDialog multiChoiceItems(CharSequence[] items, int... checked) {
        useBody();
        mItems = items;
        mList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, items));
        mList.clearChoices();
        for (int index : checked)
            mList.setItemChecked(index, true);
        mList.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The rows keep the platform look, so the style is not applied.
     */
    public SimpleDialog checkBoxStyle(int styleId) {
        return this;
    }

    /**
     * Checked row indexes in list order; null when no list was set.
     */
    public int[] getSelectedIndexes() {
        if (mItems == null)
            return null;
        SparseBooleanArray states = mList.getCheckedItemPositions();
        int count = 0;
        for (int i = 0; i < mItems.length; i++)
            if (states.get(i))
                count++;
        int[] result = new int[count];
        count = 0;
        for (int i = 0; i < mItems.length; i++)
            if (states.get(i))
                result[count++] = i;
        return result;
    }

    /**
     * Texts of the checked rows, matching getSelectedIndexes.
     */
    public CharSequence[] getSelectedValues() {
        int[] indexes = getSelectedIndexes();
        if (indexes == null)
            return null;
        CharSequence[] result = new CharSequence[indexes.length];
        for (int i = 0; i < indexes.length; i++)
            result[i] = mItems[indexes[i]];
        return result;
    }
}
