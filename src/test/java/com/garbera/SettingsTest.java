/*
 * Stores the delivery setting as true and opens Settings from the drawer menu; the checkbox must
 * show the setting, and one click must store false.
 */
package com.garbera;

import android.support.design.widget.NavigationView;
import android.widget.CheckBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Settings screen's "notify delivery SMS" checkbox shows and saves
 * data/appSettings/notifyDeliverySms.
 */
public class SettingsTest extends AppTestBase {

    @Test
    public void deliveryCheckboxReadsAndSavesTheStoredSetting() {
        data().child("appSettings").child("notifyDeliverySms").setValue(true);
        MainAutoReplyActivity activity = startApp();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuActionSetting, 0);
        idle();

        CheckBox deliverySms = activity.findViewById(R.id.chb_delivery_sms);
        assertTrue(deliverySms.isChecked());

        // The click's write reaches the database once the looper idles.
        deliverySms.performClick();
        idle();
        assertEquals(false, valueAt(data().child("appSettings").child("notifyDeliverySms")));
    }
}
