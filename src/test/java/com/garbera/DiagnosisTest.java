/*
 * Exercises the drawer's diagnosis screen under Robolectric. Each test first registers fake
 * packages with the shadow package manager through install, then opens the screen with
 * openDiagnosis. The packages are installed before the screen is opened, so they already exist
 * when it builds its list. The tests then check either the list adapter's entries or the
 * empty-state text.
 */
package com.garbera;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Diagnosis lists the launchable apps that request all four phone and SMS permissions
 * (ConflictDiagnose), or says there are none.
 */
public class DiagnosisTest extends AppTestBase {
    /**
     * An app counts on permissions only when it requests every one of these four; passing this
     * array to install gives a package all of them.
     */
    private static final String[] ALL_FOUR = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS};

    @Test
    public void listsOnlyLaunchableAppsRequestingAllFourPermissions() {
        // Of the four packages, only Messenger should be listed. Notes lacks RECEIVE_SMS.
        // Background has all four permissions but no launcher activity. The com.android.mms
        // package is launchable with all four, yet the count of 1 below expects it to be left out.
        install("com.example.messenger", "Messenger", true, ALL_FOUR);
        install("com.example.notes", "Notes", true, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        install("com.example.background", "Background", false, ALL_FOUR);
        install("com.android.mms", "Messages", true, ALL_FOUR);

        ListView list = openDiagnosis().findViewById(R.id.lv_diagnosis);
        assertEquals(1, list.getAdapter().getCount());
        // Each entry is the app label, a newline, then the package name.
        assertEquals("Messenger\ncom.example.messenger", list.getAdapter().getItem(0));
    }

    @Test
    public void saysNoneWithoutConflictingApps() {
        // A single permission out of the four is not a conflict, so the list stays empty and the
        // message shows.
        install("com.example.notes", "Notes", true, Manifest.permission.RECEIVE_SMS);
        MainAutoReplyActivity activity = openDiagnosis();

        TextView none = activity.findViewById(R.id.tv_diagnosis_empty);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(activity.getString(R.string.diagnosis_no_conflict_msg), none.getText().toString());
    }

    /**
     * Picks the drawer item in code through the menu rather than a click, then idles so the new
     * screen is in place before the caller looks up its views.
     */
    private MainAutoReplyActivity openDiagnosis() {
        MainAutoReplyActivity activity = startApp();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuActionDiagnosis, 0);
        idle();
        return activity;
    }

    /**
     * Installs a package whose main activity is "<package>.Main" with a MAIN filter; launcher
     * chooses LAUNCHER or DEFAULT as its category, so false yields an app with no launcher entry.
     */
    private void install(String packageName, String label, boolean launcher, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package manager returns nonLocalizedLabel as the app's label when it is set, which
        // is how the list gets "Messenger".
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The activity must exist before an intent filter can be attached to it.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(launcher ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(main, filter);
    }
}
