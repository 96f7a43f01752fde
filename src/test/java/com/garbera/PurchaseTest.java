package com.garbera;

import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.support.design.widget.NavigationView;

import com.garbera.purchase.Subscriber;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the Purchase screen the subscription buttons reach the billing stand-in, which
 * cannot take the payment and says so; the one-time and manager buttons open the store page.
 */
public class PurchaseTest extends AppTestBase {

    @Test
    public void subscriptionButtonsReportUnpaidAndStoreButtonsOpenStorePage() {
        MainAutoReplyActivity activity = startApp();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.menuActionPurchase, 0);
        idle();
        // Last used four seconds ago, not in front now: no error dialog from the background.
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName()).setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 4000).build());
        activity.findViewById(R.id.btn_purchase_3_month).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Subscriber.SUBSCRIPTION_3_MONTH));
        assertNull(latestDialog());
        ShadowUsageStatsManager.reset();

        // With usage access showing the app in front, the screen's own error dialog says so too.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName()).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).build());
        activity.findViewById(R.id.btn_purchase_12_month).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Subscriber.SUBSCRIPTION_12_MONTH));
        Dialog error = latestDialog();
        assertTrue(error.isShowing());
        assertTrue(dialogMessage(error).contains(Subscriber.SUBSCRIPTION_12_MONTH));
        assertFalse(Subscriber.getInstance().isSubscribe(app));

        activity.findViewById(R.id.btn_purchase_one_time).performClick();
        assertEquals("market://details?id=com.garbera.unlimited", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_purchase_manager).performClick();
        assertEquals("market://details?id=com.garbera", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
