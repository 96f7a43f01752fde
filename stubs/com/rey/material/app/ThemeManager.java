// Small replacement for the material widgets library's ThemeManager as these sources use it:
// a theme count and the current theme index, usable before init.
package com.rey.material.app;

import android.content.Context;

public class ThemeManager {
    private static final ThemeManager sInstance = new ThemeManager();

    private int mThemeCount;
    private int mCurrentTheme;
    private OnThemeChangedListener mListener;

    public interface OnThemeChangedListener {
        void onThemeChanged(int theme);
    }

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public static void init(Context context, int totalTheme, int defaultTheme, OnThemeChangedListener listener) {
        sInstance.mThemeCount = totalTheme;
        sInstance.mCurrentTheme = defaultTheme;
        sInstance.mListener = listener;
    }

    public int getThemeCount() {
        return mThemeCount;
    }

    public int getCurrentTheme() {
        return mCurrentTheme;
    }

    /**
     * Indexes outside 0..count-1 are ignored. The listener hears only real changes.
     */
    public void setCurrentTheme(int theme) {
        if (theme < 0 || theme >= mThemeCount || theme == mCurrentTheme)
            return;
        mCurrentTheme = theme;
        if (mListener != null)
            mListener.onThemeChanged(theme);
    }
}
