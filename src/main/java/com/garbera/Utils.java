/*
 * Static helpers shared across the app. They cover view lookup, dp conversion, resource id lookup
 * and Firebase paths (users/<uid> when signed in, anonymous/<stored id> otherwise). They also
 * detect which app is in the foreground, using usage stats from Lollipop on and running tasks
 * below it. All preference helpers use one private SharedPreferences file named after the package,
 * and the stored "UID" key feeds the anonymous database path through loadID. The rest counts
 * calendar days, looks up a contact by number and opens store pages.
 */
package com.garbera;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.garbera.model.PhoneLookup;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class Utils {

    /**
     * The return type is inferred from the caller's variable, so a mismatched view type fails with
     * ClassCastException at the call site.
     */
    public static <T extends View> T findViewById(View v, int id) {
        return v.findViewById(id);
    }

    /**
     * applyDimension multiplies dp by the display density and the cast truncates: 10 dp at density
     * 2.75 gives 27.5, returned as 27.
     */
    public static int convertDpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }


    /**
     * Reads the static int field named resName from class c by reflection; a missing name or any
     * other failure returns -1.
     */
    public static int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            // Passing the Field as the target object is harmless for a static field, whose value
            // does not depend on the instance.
            return idField.getInt(idField);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Looks up by name and type (such as "drawable") in this app's package; getIdentifier returns
     * 0 when nothing matches.
     */
    public static int getResId(Context context, String nameResource, String classResource) {
        return context.getResources().getIdentifier(nameResource, classResource, context.getPackageName());
    }

    public static DatabaseReference getRoot() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Appends "data" to the path chosen by getRefUser.
     */
    public static DatabaseReference getRefUserNodeData(final Context context) {
        return Utils.getRefUser(context).child("data");
    }

    public static DatabaseReference getRefUser(final Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Signed in: users/<uid>. Otherwise anonymous/<id>, where loadUserId falls back to loadID
        // because no user is present.
        return user == null ? getRoot().child("anonymous").child(loadUserId(context)) : getRoot().child("users").child(user.getUid());
    }

    /**
     * Ignores any signed-in user, so it always reaches the anonymous data node built from the
     * stored ID.
     */
    public static DatabaseReference getRefAnonyData(final Context context) {
        return getRoot().child("anonymous").child(loadID(context)).child("data");
    }

    /**
     * Shows nothing unless the app is in front. title and msg must be non-null; an empty string
     * omits that part.
     */
    public static void showDialog(Context context, String title, String msg) {

        if (Utils.isAppOnForeground(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!title.isEmpty()) builder.setTitle(title);
            if (!msg.isEmpty()) builder.setMessage(msg);
            builder.setNegativeButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            Dialog alertDialog = builder.create();
            // The dialog can be dismissed by tapping outside as well as by its OK button.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    /**
     * From Lollipop on, the answer comes from usage stats, which are only populated with usage
     * access (see hasUsageStatsPermission). The first entry for this package decides.
     * timeSinceLastUse is now minus its last timestamp: last used 2000 ms ago gives 2000, which is
     * at most 3000, so true. Below Lollipop, the package of the top running task is compared,
     * ignoring case.
     */
    public static boolean isAppOnForeground(Context ctx) {
        if (Utils.isApiAbove(Build.VERSION_CODES.LOLLIPOP)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int detectMills = 3000;
                UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // Only packages with usage stats in the last five seconds are returned. If this
                // package is absent, or stats is null, the method falls through to return false.
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 5000, time);
                if (stats != null) {
                    Log.e("isTop: ", "Check new list");
                    for (UsageStats usageStats : stats
                            ) {
                        long timeSinceLastUse = time - usageStats.getLastTimeStamp();
                        Log.e("isTop: ", usageStats.getPackageName() + " - " + timeSinceLastUse);
                        if (usageStats.getPackageName().compareToIgnoreCase(ctx.getPackageName()) == 0) {
                            return timeSinceLastUse <= detectMills;
                        }
                    }
                }
            }
        } else {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // The first in the list of RunningTasks is always the foreground task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            String callHandlerPackageName = componentInfo.getPackageName();
            Log.d("Call_incoming", "Call_receiver_app ::" + callHandlerPackageName);
            for (ActivityManager.RunningTaskInfo info : taskInfo
                    ) {
                Log.e("RunningTaskInfo ", "app " + info.topActivity.getPackageName());
            }
            return (callHandlerPackageName.compareToIgnoreCase(ctx.getPackageName()) == 0);
        }
        return false;
    }

    /**
     * On KitKat itself, mode stays MODE_ALLOWED, so the result is true without a check. Above
     * KitKat, the usage-stats app op must be allowed; any other mode gives false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Inclusive: on API 21, isApiAbove(21) returns true.
     */
    public static boolean isApiAbove(int api) {
        return Build.VERSION.SDK_INT >= api;
    }


    /**
     * Same test as isAppOnForeground but for any package name. The usage-stats path needs usage
     * access, and the first matching entry decides.
     */
    public static boolean isTop(Context ctx, String packageName) {

        if (Utils.isApiAbove(Build.VERSION_CODES.LOLLIPOP)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int detectMills = 3000;
                UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 5000, time);
                if (stats != null) {
                    Log.e("isTop: ", "Check new list");
                    for (UsageStats usageStats : stats
                            ) {
                        long timeSinceLastUse = time - usageStats.getLastTimeStamp();
                        Log.e("isTop: ", usageStats.getPackageName() + " - " + timeSinceLastUse);
                        // Names are compared ignoring case, and the last use must be at most 3000
                        // ms before now.
                        if (usageStats.getPackageName().compareToIgnoreCase(packageName) == 0) {
                            return timeSinceLastUse <= detectMills;
                        }
                    }
                }

            }
        } else {

            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            // Checks the task right below the foreground one.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(2);
            ComponentName componentInfo = taskInfo.get(1).topActivity;
            String callHandlerPackageName = componentInfo.getPackageName();
            Log.d("Call_incoming", "Call_receiver_app ::" + callHandlerPackageName);

            for (ActivityManager.RunningTaskInfo info : taskInfo
                    ) {
                Log.e("RunningTaskInfo ", "app " + info.topActivity.getPackageName());
            }

            // Below Lollipop, true only when the second task's top activity belongs to
            // packageName.
            return (callHandlerPackageName.compareToIgnoreCase(packageName) == 0);
        }
        return false;
    }


    /**
     * Returns true once the edit is queued; apply() writes to disk asynchronously, so true does
     * not mean the value is already persisted.
     */
    public static boolean saveStringSet(Context ctx, String key, Set<String> value) {
        boolean isSaved = false;
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putStringSet(key, value);
            spe.apply();
            isSaved = true;
        }
        return isSaved;
    }

    public static Set<String> loadStringSet(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // Returns null when the key is absent. The returned set belongs to SharedPreferences and
        // must not be modified.
        if (sp != null) return sp.getStringSet(key, null);
        return null;
    }

    public static boolean saveString(Context ctx, String key, String value) {
        boolean isSaved = false;
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putString(key, value);
            spe.apply();
            isSaved = true;
        }
        return isSaved;
    }

    /**
     * defValue is returned when the key has never been saved.
     */
    public static String loadString(Context ctx, String key, String defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) return sp.getString(key, defValue);
        return defValue;
    }

    /**
     * value is unboxed by putBoolean, so it must not be null.
     */
    public static boolean saveBoolean(Context ctx, String key, Boolean value) {
        boolean isSaved = false;
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putBoolean(key, value);
            spe.apply();
            isSaved = true;
        }
        return isSaved;
    }

    public static boolean loadBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) return sp.getBoolean(key, defValue);
        return defValue;
    }

    /**
     * "showGuide" is the shared key for isShowGuide.
     */
    public static void saveShowGuideComplete(Context context, boolean complete) {
        saveBoolean(context, "showGuide", complete);
    }

    public static boolean isShowGuide(Context context, boolean defValue) {
        return loadBoolean(context, "showGuide", defValue);
    }

    public static boolean saveInt(Context ctx, String key, int value) {
        boolean isSaved = false;
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putInt(key, value);
            spe.apply();
            isSaved = true;
        }
        return isSaved;
    }

    public static int loadInt(Context ctx, String key, int defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) return sp.getInt(key, defValue);
        return defValue;
    }


    /**
     * Writes the "UID" key that loadID reads, so this value replaces any generated ID.
     */
    public static boolean saveUserId(Context ctx, String value) {
        return saveString(ctx, "UID", value);
    }

    /**
     * Prefers the signed-in Firebase uid; otherwise uses the persisted local ID.
     */
    public static String loadUserId(Context ctx) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.getUid() : loadID(ctx);
    }

    /**
     * On first call no "UID" exists, so an InstanceID id is generated and stored; later calls
     * return the same stored value.
     */
    public static String loadID(Context ctx) {
        String uid = loadString(ctx, "UID", null);
        if (uid == null) {
            uid = InstanceID.getInstance(ctx).getId();
            saveUserId(ctx, uid);
        }
        return uid;
    }

    public static boolean saveLong(Context ctx, String key, long value) {
        boolean isSaved = false;
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            spe.putLong(key, value);
            spe.apply();
            isSaved = true;
        }
        return isSaved;
    }

    public static long loadLong(Context ctx, String key, long defValue) {
        SharedPreferences sp = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        if (sp != null) return sp.getLong(key, defValue);
        return defValue;
    }

    /**
     * "timeEnd" is the shared key; loadTimeEndTrial returns defValue until this is first saved.
     */
    public static boolean saveTimeEndTrial(Context ctx, long value) {
        return saveLong(ctx, "timeEnd", value);
    }

    public static long loadTimeEndTrial(Context ctx, long defValue) {
        return loadLong(ctx, "timeEnd", defValue);
    }

    /**
     * "Subscribe" flag, false until saveSubscribe stores a value.
     */
    public static boolean isSubscribe(Context context) {
        return Utils.loadBoolean(context, "Subscribe", false);
    }

    public static boolean saveSubscribe(Context context, boolean value) {
        return Utils.saveBoolean(context, "Subscribe", value);
    }

    /**
     * Both dates are cut to midnight, then one day is added at a time until the start is no longer
     * before the end. Starting at 23:00 on one day and ending at 01:00 two days later gives 2. A
     * start on or after the end gives 0, never a negative count.
     */
    public static long daysBetween(Date startDate, Date endDate) {
        Calendar sDate = getDatePart(startDate);
        Calendar eDate = getDatePart(endDate);

        long daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Uses the default time zone, so "midnight" is local to the device.
     */
    public static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);            // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    /**
     * Returns null for a null or empty number or when no contact matches; otherwise the first row
     * mapped by PhoneLookup.create.
     */
    public static PhoneLookup getContactByPhone(Context context, String phoneNumber) {
        PhoneLookup contact = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            ContentResolver cr = context.getContentResolver();
            // The columns come from the PhoneLookup model; appending " limit 1" to the sort order
            // keeps at most one row.
            Cursor cursor = cr.query(lookupUri,
                    PhoneLookup.getColumns(PhoneLookup.class), null,
                    null, ContactsContract.PhoneLookup.NUMBER + " limit 1");
            if (cursor != null) {
                // The cursor is closed on both branches once it has been read.
                if (cursor.moveToNext()) {
                    contact = PhoneLookup.create(cursor, PhoneLookup.class);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return contact;
    }

    /**
     * Runs isTop against one fixed package name.
     */
    public static boolean checkTopPkm(Context ctx) {
        return Utils.isTop(ctx, "com.nianticlabs.pokemongo");
    }

    public static void openPlayStore(Context context) {
        final String appPackageName = context.getPackageName(); // app package name
        openPlayStore(context, appPackageName);
    }

    /**
     * Tries the market: scheme first; if no activity handles it, opens the same details page over
     * https instead.
     */
    public static void openPlayStore(Context context, String appPackageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
