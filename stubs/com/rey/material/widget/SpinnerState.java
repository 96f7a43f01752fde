// Small replacement for the material widgets library's SpinnerState as these sources use it: a
// view showing the adapter's row for the selected position; a click opens a drop-down list of all
// rows, and choosing another row selects it and tells the listener.
package com.rey.material.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;

/**
 * Keeps the chosen position and shows only that row, rebuilt from the adapter whenever its data
 * changes. setAdapter resets the position to 0 without telling the listener. A row tapped in the
 * modal popup goes through setSelection, which notifies only when the position changes.
 */
public class SpinnerState extends FrameLayout {
    private BaseAdapter mAdapter;
    private int mSelected;
    private OnItemSelectedListener mListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showSelected();
        }
    };

    public interface OnItemSelectedListener {
        void onItemSelected(SpinnerState parent, View view, int position, long id);
    }

    public SpinnerState(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        mSelected = 0;
        showSelected();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public int getSelectedItemPosition() {
        return mSelected;
    }

    /**
     * The listener hears only a change of position.
     */
    public void setSelection(int position) {
        if (position == mSelected)
            return;
        mSelected = position;
        showSelected();
        if (mListener != null)
            mListener.onItemSelected(this, getChildAt(0), position, mAdapter.getItemId(position));
    }

    private void showSelected() {
        removeAllViews();
        if (mAdapter != null && mSelected < mAdapter.getCount())
            addView(mAdapter.getView(mSelected, null, this));
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (mAdapter == null)
            return true;
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(mAdapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                setSelection(position);
            }
        });
        popup.show();
        return true;
    }
}
