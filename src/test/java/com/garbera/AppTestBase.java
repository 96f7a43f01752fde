package com.garbera;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garbera.communication.CallDetector;
import com.garbera.purchase.DialogPurchaseInfo;
import com.garbera.purchase.Subscriber;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vn.softtech.server.inappv3.OwnedSubscriptions;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: one JVM runs them all, so the per-process state of the app
 * and of the stand-ins (database tree, signed-in user, owned subscriptions, the Subscriber and
 * call-state singletons, the shared subscribe-info dialog) starts empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void resetProcessState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FirebaseDatabase.reset();
        OwnedSubscriptions.clear();
        setStatic(FirebaseAuth.class, FirebaseAuth.getInstance(), "currentUser", null);
        Subscriber subscriber = Subscriber.getInstance();
        setStatic(Subscriber.class, subscriber, "mProfileConfig", null);
        setStatic(Subscriber.class, subscriber, "mBillingProcessor", null);
        setStatic(Subscriber.class, subscriber, "mArrBillingHandler", new ArrayList<>());
        setStatic(CallDetector.class, null, "lastState", 0);
        setStatic(DialogPurchaseInfo.class, null, "dialog", null);
    }

    private static void setStatic(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * A later start with the guide done, so no welcome or guide dialog covers the screen.
     */
    protected MainAutoReplyActivity startApp() {
        Utils.saveBoolean(app, "firstrun", false);
        Utils.saveShowGuideComplete(app, true);
        MainAutoReplyActivity activity = Robolectric.buildActivity(MainAutoReplyActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The user's data node: anonymous/<id>/data, or users/<uid>/data once signed in.
     */
    protected DatabaseReference data() {
        return Utils.getRefUserNodeData(app);
    }

    /**
     * The value stored at ref, as the database answers it.
     */
    protected static Object valueAt(DatabaseReference ref) {
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks a dialog's button: android.R.id.button1 (positive), button2 (negative), button3
     * (neutral).
     */
    protected static void clickDialogButton(Dialog dialog, int buttonId) {
        View button = dialog.findViewById(buttonId);
        button.performClick();
        idle();
    }

    /**
     * Midnight of the day the given number of days from today.
     */
    protected static long daysFromToday(int days) {
        Calendar day = Utils.getDatePart(new Date());
        day.add(Calendar.DATE, days);
        return day.getTimeInMillis();
    }

    /**
     * The list row (a RecyclerView child) under root holding a text view that reads text.
     */
    protected static View listRowWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (!((TextView) view).getText().toString().equals(text))
                continue;
            while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView))
                view = (View) view.getParent();
            if (view.getParent() instanceof RecyclerView)
                return view;
        }
        throw new AssertionError("no row " + text);
    }
}
