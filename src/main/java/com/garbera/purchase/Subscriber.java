/*
 * Process-wide billing hub around a BillingProcessor. One eagerly created instance owns the
 * processor and receives its four callbacks. It forwards each callback, in registration order, to
 * every handler added through addBillingHandler. isSubscribe decides from owned subscriptions or a
 * stored trial end whether the user counts as subscribed and stores that answer through Utils. Its
 * first run also fixes the ProfileConfig limits for the rest of the process. A processor must
 * exist before subscribe is called; isSubscribe creates one itself when none exists yet.
 */
package com.garbera.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garbera.R;
import com.garbera.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.softtech.server.inappv3.BillingProcessor;
import vn.softtech.server.inappv3.TransactionDetails;

public class Subscriber implements BillingProcessor.IBillingHandler {
    private static final String TAG = Subscriber.class.getSimpleName();
    public static final String SUBSCRIPTION_3_MONTH = "subscribe_3_month";
    public static final String SUBSCRIPTION_12_MONTH = "subscribe_12_month";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static Subscriber ourInstance = new Subscriber();
    public BillingProcessor mBillingProcessor;
    /**
     * Handlers that receive the forwarded billing callbacks; addBillingHandler keeps nulls and
     * duplicates out.
     */
    private ArrayList<BillingProcessor.IBillingHandler> mArrBillingHandler = new ArrayList<>();
    /**
     * Holds the application context, so the singleton keeps no Activity; it is read only in
     * onProductPurchased.
     */
    private Context mContext;
    private ProfileConfig mProfileConfig;

    /**
     * mProfileConfig is assigned only in isSubscribe, not in init, so this throws until
     * isSubscribe has run once.
     */
    public ProfileConfig getProfileConfig() {
        if (mProfileConfig == null) {
            throw new NullPointerException("Init Subscribe class first");
        }
        return mProfileConfig;
    }

    public static Subscriber getInstance() {
        return ourInstance;
    }

    private Subscriber() {
    }

    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, BillingProcessor.IBillingHandler billingHandler) {
        // A repeated call builds a new processor but keeps the existing handlers, since the list
        // is never cleared.
        mContext = context.getApplicationContext();
        final String MERCHANT_ID = "YOUR_MERCHANT_ID";
        String LICENSE_KEY = "YOUR_LICENSE_KEY";
        // The processor gets the caller's context, while mContext keeps the application context.
        // Passing this as the handler routes every billing callback through the overrides below
        // first.
        mBillingProcessor = new BillingProcessor(context, LICENSE_KEY, MERCHANT_ID, this);
        addBillingHandler(billingHandler);
    }

    /**
     * Null and already-present handlers are ignored. The method returns this so registrations can
     * be chained.
     */
    public Subscriber addBillingHandler(BillingProcessor.IBillingHandler billingHandler) {
        if (billingHandler != null && !mArrBillingHandler.contains(billingHandler)) {
            mArrBillingHandler.add(billingHandler);
        }
        return this;
    }

    public void removeBillingHandler(BillingProcessor.IBillingHandler billingHandler) {
        if (billingHandler != null && mArrBillingHandler.contains(billingHandler)) {
            mArrBillingHandler.remove(billingHandler);
        }
    }

    /**
     * Works in three steps. It refreshes the stored trial end from the user record in the
     * background, then checks owned subscriptions, then falls back to the stored trial end.
     */
    public boolean isSubscribe(final Context context) {
        if (mBillingProcessor == null) {
            init(context);
        }

        boolean isSubscribe = false;

        String userId = Utils.loadUserId(context);
        if (!TextUtils.isEmpty(userId)) {
            // This read completes asynchronously, so the trial check below in the same call does
            // not see the value it saves; the saved value only affects later calls.
            Utils.getRefUser(context).child("timeEnd").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        long timeEnd = dataSnapshot.getValue(Long.class);
                        Utils.saveTimeEndTrial(context, timeEnd);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // check subscription
        List<String> listOwn = mBillingProcessor.listOwnedSubscriptions();
        // One owned product reported as subscribed is enough, and the loop still visits every
        // product after finding it.
        for (String keyProduct : listOwn) {
            if (mBillingProcessor.isSubscribed(keyProduct)) {
                isSubscribe = true;
            }
        }

        // check trial
        if (!isSubscribe) {
            long timeEndTrial = Utils.loadTimeEndTrial(context, -1L);
            // -1 means nothing is stored, and values of 0 or below never count. The trial holds
            // until its end day, as loadUserDatabase counts it (no day past the end).
            if (timeEndTrial > 0 && Utils.daysBetween(new Date(timeEndTrial), new Date()) <= 0) {
                isSubscribe = true;
            } else if (timeEndTrial != -1) {
                Utils.saveTimeEndTrial(context, -1L);
            }
        }

        // Built only on the first call. Later calls leave it unchanged even if the subscription
        // state flips, so the limits follow the state seen first.
        if (mProfileConfig == null) {
            mProfileConfig = new ProfileConfig();
            if (isSubscribe) {
                // Subscribed values: no link text, a reply time of 15000, profile number 0,
                // hasPokemonRule on and length 0, which getMaxLengthSms returns unchanged.
                mProfileConfig.linkDownload = "";
                mProfileConfig.timeToReply = 15000;
                mProfileConfig.profileNumber = 0;
                mProfileConfig.hasPokemonRule = true;
                mProfileConfig.lengthMessage = 0;
            } else {
                // Unsubscribed values: link text from a string resource and length 160, which
                // getMaxLengthSms shortens by the link's length.
                mProfileConfig.linkDownload = context.getString(R.string.insert_link_download);
                mProfileConfig.timeToReply = 0;
                mProfileConfig.profileNumber = 1;
                mProfileConfig.hasPokemonRule = false;
                mProfileConfig.lengthMessage = 160;
            }
        }

        // Stored on every call, whichever check decided the result.
        Utils.saveSubscribe(context, isSubscribe);
        return isSubscribe;
    }

    /**
     * Marks the user subscribed for any product id, but only once init has set mContext.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (mContext != null) {
            Utils.saveSubscribe(mContext, true);
        }

        // Runs after the flag is saved, so handlers already see the stored subscribed state.
        for (BillingProcessor.IBillingHandler handler : mArrBillingHandler) {
            handler.onProductPurchased(productId, details);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        for (BillingProcessor.IBillingHandler handler : mArrBillingHandler) {
            handler.onPurchaseHistoryRestored();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        for (BillingProcessor.IBillingHandler handler : mArrBillingHandler) {
            handler.onBillingError(errorCode, error);
        }
    }

    @Override
    public void onBillingInitialized() {
        for (BillingProcessor.IBillingHandler handler : mArrBillingHandler) {
            handler.onBillingInitialized();
        }
    }

    /**
     * Calls the processor directly, so init or isSubscribe must have run first or this throws.
     */
    public void subscribe(Activity activity, String subscribeId) {
        mBillingProcessor.subscribe(activity, subscribeId);
    }

    public void release() {
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the Subscriber that created
     * it.
     */
    public class ProfileConfig {
        public String linkDownload;
        public long timeToReply;
        public int profileNumber;
        public boolean hasPokemonRule;
        public int lengthMessage;
        public String activedProfile = "";

        /**
         * A length of 0 or less is returned as it is. Otherwise the link text plus 2 more
         * characters is subtracted; with 160 and a 30-character link the result is 128.
         */
        public int getMaxLengthSms() {
            if (lengthMessage <= 0) return this.lengthMessage;
            return this.lengthMessage - linkDownload.length() - 2;
        }
    }
}
