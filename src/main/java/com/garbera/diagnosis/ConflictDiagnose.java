/*
 * Finds launchable apps that request all four of READ_PHONE_STATE, READ_SMS, SEND_SMS and
 * RECEIVE_SMS, skipping an ignore list. The constructor seeds that list with this app's own
 * package and four fixed packages. setWhiteList extends it and only affects getAppConflicts calls
 * made after it. Results map each app's visible label to its package name.
 */
package com.garbera.diagnosis;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConflictDiagnose {
    private static final String TAG = ConflictDiagnose.class.getSimpleName();
    private Context mContext;
    /**
     * Package names excluded from the scan; setWhiteList only appends, and nothing here removes
     * entries.
     */
    private List<String> packageToIgnores;

    public ConflictDiagnose(Context context) {
        mContext = context;
        packageToIgnores = new ArrayList<>(Arrays.asList(context.getPackageName(), "com.android.mms", "com.google.android.talk", "com.android.vending", "com.google.android.gms"));
    }

    public void setWhiteList(List<String> whiteList) {
        packageToIgnores.addAll(whiteList);
    }

    public Map<String, String> getAppConflicts() {
        Map<String, String> data = new HashMap<>();

        PackageManager pm = mContext.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only apps with a launcher activity are considered. An app with two launcher activities
        // is visited twice, but the map key keeps one entry.
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

        List<String> search = Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        for (ResolveInfo resolveInfo : pkgAppsList) {
            PackageInfo packageInfo = null;

            try {
                // A lookup failure is reported to crash reporting and leaves packageInfo null, so
                // that app is skipped.
                packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_PERMISSIONS);
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
            if (packageInfo != null && !packageToIgnores.contains(packageInfo.packageName)) {
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    if (isContains(Arrays.asList(requestedPermissions), search)) {
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, 0);
                            // Keyed by label, so when two apps share a label only the last package
                            // seen is kept.
                            data.put(pm.getApplicationLabel(ai).toString(), packageInfo.packageName);
                        } catch (Exception e) {
                            FirebaseCrash.report(e);
                        }
                    }
                }
            }
        }

        return data;
    }


    /**
     * Returns true only when every term in search appears in collection; sets make order and
     * duplicates irrelevant. For example, an app requesting only READ_SMS and SEND_SMS gives
     * false. An empty search list gives true.
     */
    public boolean isContains(List<String> collection, List<String> search) {
        Set<String> termSet = new HashSet<>(search);
        Set<String> resultsSet = new HashSet<>(collection);
        return resultsSet.containsAll(termSet);
    }
}
