/*
 * Helpers for tests that drive the profile screens the way a user would. store writes a profile
 * map under data/profiles. row and hasText find a laid-out row through the exact text of any
 * TextView inside it. tap clicks and then advances the clock one second. addRule opens the + panel
 * and clicks a rule by title, and swipe fakes a finger drag across a row. Every helper that acts
 * idles afterwards, so callers can assert right away.
 */
package com.garbera;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbera.model.Profile;
import com.garbera.viewholder.RuleAdapter;

/**
 * Steps on the profile list and the profile detail screen, as a user takes them.
 */
public abstract class ProfileDetailTestBase extends AppTestBase {

    protected void store(String key, Profile profile) {
        data().child("profiles").child(key).setValue(profile.toMap());
    }

    /**
     * Idles after the lookup so the adapter has bound and laid out its rows before the caller
     * searches them.
     */
    protected static RecyclerView list(MainAutoReplyActivity activity, int id) {
        RecyclerView recycler = activity.findViewById(id);
        idle();
        return recycler;
    }

    /** The laid-out row of the list whose texts include text, or null. */
    protected static View row(RecyclerView recycler, String text) {
        // Only children currently laid out are searched, not every adapter position.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (hasText(recycler.getChildAt(i), text)) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search: a TextView matches only on exactly equal text, a ViewGroup matches if
     * any descendant does, and any other view never matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so for a view that is not a ViewGroup
        // the loop body never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    protected static void tap(View view) {
        view.performClick();
        // One second of idle time after each click lets work the click posted with a delay run
        // before the caller's asserts.
        idleFor(1000);
    }

    /** Taps the list row under root that reads text. */
    protected static void tap(View root, String text) {
        tap(listRowWithText(root, text));
    }

    /** Opens the + panel and taps the rule titled title in it. */
    protected static void addRule(MainAutoReplyActivity activity, int title) {
        // fab_reveal opens the panel. The rule list is the first child of the first child of
        // revealLayout.
        tap(activity.findViewById(R.id.fab_reveal));
        ViewGroup backdrop = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.revealLayout)).getChildAt(0);
        RecyclerView panel = (RecyclerView) backdrop.getChildAt(0);
        RuleAdapter adapter = (RuleAdapter) panel.getAdapter();
        // Rules are matched by comparing their title with the resource string. The panel scrolls
        // to the match first, because findViewHolderForAdapterPosition gives no holder for a
        // position that is not laid out. If no title matches, an AssertionError is thrown.
        for (int i = 0; i < adapter.rules.size(); i++) {
            if (adapter.rules.get(i).title.equals(activity.getString(title))) {
                panel.scrollToPosition(i);
                idle();
                tap(panel.findViewHolderForAdapterPosition(i).itemView);
                return;
            }
        }
        throw new AssertionError("no rule " + activity.getString(title) + " in the panel");
    }

    /** Swipes the row to the right by finger. */
    protected static void swipe(RecyclerView recycler, View row) {
        // The drag starts 10 px from the left at the row's vertical middle. It moves right in ten
        // steps of a tenth of the list width, 10 ms apart, and lifts at 110 ms. For a 1000 px list
        // the finger ends at 1010 px.
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = 10;
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            x += recycler.getWidth() / 10f;
            recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of idle time let the swipe's animation and the removal it triggers finish.
        idleFor(2000);
    }
}
