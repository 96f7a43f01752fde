package com.garbera;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * About shows the version and the stored rating; a rating of 4 or more opens the store,
 * less says thanks, and either is stored at data/appSettings/rating. The links open the
 * developer's store page and a feedback e-mail.
 */
public class AboutTest extends AppTestBase {

    @Test
    public void showsVersionRatesAndOpensLinks() {
        data().child("appSettings").child("rating").setValue(2);
        MainAutoReplyActivity activity = startApp();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuActionAbout, 0);
        idle();
        assertEquals("1.0.3", ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());
        RatingBar rating = activity.findViewById(R.id.btnRating);
        assertEquals(2f, rating.getRating(), 0f);
        // Only the rating's stars take the accent colour; the empty ones keep their own.
        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        int accent = ContextCompat.getColor(app, R.color.colorAccent);
        assertEquals(accent, tint(((DrawableWrapper) stars.findDrawableByLayerId(android.R.id.progress)).getDrawable()));
        assertNotEquals(accent, tint(stars.findDrawableByLayerId(android.R.id.background)));
        shadowOf(app).clearNextStartedActivities();

        tapStar(rating, 3);
        assertEquals(3L, valueAt(data().child("appSettings").child("rating")));
        assertEquals(activity.getString(R.string.thank_rating), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        tapStar(rating, 5);
        assertEquals(5L, valueAt(data().child("appSettings").child("rating")));
        assertEquals(Uri.parse("market://details?id=com.garbera"), shadowOf(app).getNextStartedActivity().getData());

        activity.findViewById(R.id.btnViewMoreApp).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.name_developer),
                shadowOf(app).getNextStartedActivity().getDataString());

        // No mail app: the web mail page opens in a browser.
        addActivity("com.example.browser", Intent.ACTION_VIEW, "https");
        activity.findViewById(R.id.tv_feedback).performClick();
        assertEquals("https://www.gmail.com", shadowOf(app).getNextStartedActivity().getDataString());

        addActivity("com.example.mail", Intent.ACTION_SENDTO, "mailto");
        activity.findViewById(R.id.tv_feedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", activity.getString(R.string.txt_contact_detail), null), mail.getData());
    }

    private static int tint(Drawable star) {
        Object state = ReflectionHelpers.getField(star, "mBitmapState");
        return ((ColorStateList) ReflectionHelpers.getField(state, "mTint")).getDefaultColor();
    }

    // A finger on the middle of the given star.
    private static void tapStar(RatingBar bar, int star) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * (star - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void addActivity(String packageName, String action, String scheme) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(component, filter);
    }
}
