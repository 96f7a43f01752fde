// Small replacement for the material widgets library's Dialog as these sources use it: an
// AppCompat dialog laid out in code as a title (android.R.id.title), an optional divider, a
// content container (android.R.id.custom) and a row of up to three text actions: neutral
// (android.R.id.button3), negative (android.R.id.button2) and positive (android.R.id.button1).
// An action whose text is empty is hidden.
package com.rey.material.app;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.util.ThemeUtil;

/**
 * Builds the whole dialog in code in the constructor: a vertical root with a hidden title, a
 * hidden 1 dp divider, a weighted content container and an end-aligned action row. That root is
 * set once through super.setContentView, so later setContentView calls only swap the container's
 * child. The chaining methods change those fixed views and return this; a title or action with
 * empty text goes GONE. Base padding is 24 dp, converted to pixels by ThemeUtil.dpToPx, with a
 * third of it for the title's bottom and the action row. The neutral button's weight of 1 pushes
 * negative and positive to the end.
 */
public class Dialog extends AppCompatDialog {
    private final TextView mTitle;
    private final View mDivider;
    private final FrameLayout mContainer;
    private final Button mNeutral, mNegative, mPositive;
    private View mContentView;

    public Dialog(Context context) {
        this(context, 0);
    }

    /**
     * @param style the dialog's theme (AppCompat-based); 0 takes the context theme's dialogTheme
     */
    public Dialog(Context context, int style) {
        super(context, style);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = getContext();
        int pad = ThemeUtil.dpToPx(c, 24);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);

        mTitle = new TextView(c);
        mTitle.setId(android.R.id.title);
        mTitle.setTextAppearance(android.R.style.TextAppearance_Material_Title);
        mTitle.setPadding(pad, pad, pad, pad / 3);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDivider = new View(c);
        mDivider.setBackgroundColor(0x33000000);
        mDivider.setVisibility(View.GONE);
        root.addView(mDivider, ViewGroup.LayoutParams.MATCH_PARENT, ThemeUtil.dpToPx(c, 1));

        mContainer = new FrameLayout(c);
        mContainer.setId(android.R.id.custom);
        mContainer.setPadding(pad, 0, pad, 0);
        root.addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout actions = new LinearLayout(c);
        actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        actions.setPadding(pad / 3, pad / 3, pad / 3, pad / 3);
        mNeutral = addAction(actions, android.R.id.button3, 1f);
        mNegative = addAction(actions, android.R.id.button2, 0f);
        mPositive = addAction(actions, android.R.id.button1, 0f);
        root.addView(actions, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setContentView(root);
    }

    private static Button addAction(LinearLayout row, int id, float weight) {
        Button button = new Button(row.getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setId(id);
        button.setVisibility(View.GONE);
        row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return button;
    }

    private Dialog action(Button button, CharSequence text) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public Dialog title(CharSequence title) {
        setTitle(title);
        return this;
    }

    public Dialog title(int resId) {
        return title(getContext().getText(resId));
    }

    public Dialog setTitleGravity(int gravity) {
        mTitle.setGravity(gravity);
        return this;
    }

    /**
     * The view goes into the content container; the title and actions stay.
     */
    @Override
    public void setContentView(View view) {
        mContainer.removeAllViews();
        mContentView = view;
        mContainer.addView(view);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, mContainer, false));
    }

    public View getContentView() {
        return mContentView;
    }

    public Dialog layoutParams(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    public Dialog setPaddingHorizontal(int dp) {
        int px = ThemeUtil.dpToPx(getContext(), dp);
        mContainer.setPadding(px, mContainer.getPaddingTop(), px, mContainer.getPaddingBottom());
        return this;
    }

    public Dialog setPaddingVertical(int dp) {
        int px = ThemeUtil.dpToPx(getContext(), dp);
        mContainer.setPadding(mContainer.getPaddingLeft(), px, mContainer.getPaddingRight(), px);
        return this;
    }

    public Dialog showDividerTop(boolean show) {
        mDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public Dialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public Dialog positiveAction(CharSequence text) {
        return action(mPositive, text);
    }

    public Dialog positiveAction(int resId) {
        return positiveAction(getContext().getText(resId));
    }

    public Dialog negativeAction(CharSequence text) {
        return action(mNegative, text);
    }

    public Dialog negativeAction(int resId) {
        return negativeAction(getContext().getText(resId));
    }

    public Dialog neutralAction(CharSequence text) {
        return action(mNeutral, text);
    }

    public Dialog positiveActionClickListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
        return this;
    }

    public Dialog negativeActionClickListener(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
        return this;
    }

    public Dialog neutralActionClickListener(View.OnClickListener listener) {
        mNeutral.setOnClickListener(listener);
        return this;
    }

    public Dialog neutralActionGravityText(int gravity) {
        mNeutral.setGravity(gravity);
        return this;
    }
}
