/*
 * Shows the purchase screen, with subscription, one-time purchase, subscription-manager and trial
 * buttons that all go to one click handler. Billing goes through the shared Subscriber object.
 * onCreateView either initializes it with this fragment as billing handler or joins a processor
 * that is already initialized. Purchase clicks are ignored until readyToPurchase is set. The host
 * activity must implement PurchaseInteractionListener, which onAttach enforces; onDetach calls
 * release on Subscriber and then unregisters this fragment as a handler.
 */
package com.garbera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbera.purchase.Subscriber;
import com.google.firebase.crash.FirebaseCrash;
import com.rey.material.widget.Button;

import java.util.List;

import vn.softtech.server.inappv3.BillingProcessor;
import vn.softtech.server.inappv3.TransactionDetails;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PurchaseFragment.PurchaseInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PurchaseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PurchaseFragment extends Fragment implements View.OnClickListener, BillingProcessor.IBillingHandler {


    private static final String TAG = PurchaseFragment.class.getSimpleName();
    /**
     * Host context saved in onAttach; showError passes it to the foreground check before showing a
     * dialog.
     */
    private Context mContext;
    private PurchaseInteractionListener mListener;
    private Button btnSubscribe3Month;
    private Button btnSubscribe12Month;
    private Button btnPurchaseOneTime;
    private Button btnSubscriptionManager;
    /**
     * Starts false. It becomes true either when joining an already initialized processor or in
     * onBillingInitialized, and stays false when the billing service is unavailable. onClick drops
     * every purchase click while it is false.
     */
    private boolean readyToPurchase;

    public PurchaseFragment() {
        // Required empty public constructor
    }

    public static PurchaseFragment newInstance(String title) {
        PurchaseFragment fragment = new PurchaseFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        btnSubscribe3Month = Utils.findViewById(rootView, R.id.btn_purchase_3_month);
        btnSubscribe12Month = Utils.findViewById(rootView, R.id.btn_purchase_12_month);
        btnPurchaseOneTime = Utils.findViewById(rootView, R.id.btn_purchase_one_time);
        btnSubscriptionManager = Utils.findViewById(rootView, R.id.btn_purchase_manager);
        View btnTrialVersion = Utils.findViewById(rootView, R.id.btn_trial_version);
        btnSubscribe3Month.setOnClickListener(this);
        btnSubscribe12Month.setOnClickListener(this);
        btnPurchaseOneTime.setOnClickListener(this);
        btnSubscriptionManager.setOnClickListener(this);
        btnTrialVersion.setOnClickListener(this);
        // Checked before any Subscriber call, so a device without the billing service gets an
        // upgrade message and the purchase buttons stay inert.
        if (!BillingProcessor.isIabServiceAvailable(getContext())) {
            showError(getString(R.string.msg_play_service_upgrade));
            readyToPurchase = false;
        } else {
            // A shared processor that is already initialized is reused: this fragment joins its
            // handlers and purchases are enabled at once. Otherwise init registers this fragment
            // as handler, and readyToPurchase becomes true later in onBillingInitialized.
            if (Subscriber.getInstance().mBillingProcessor == null || !Subscriber.getInstance().mBillingProcessor.isInitialized()) {
                Subscriber.getInstance().init(getActivity(), this);
            } else {
                Subscriber.getInstance().addBillingHandler(this);
                readyToPurchase = true;
            }

        }
        return rootView;
    }

    /**
     * The dialog appears only when Utils.isAppOnForeground reports this app in front; otherwise
     * the message is dropped.
     */
    private void showError(String error) {
        if (Utils.isAppOnForeground(mContext))
            new AlertDialog.Builder(getActivity())
                    .setMessage(error)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
    }

    @Override
    public void onClick(View v) {
        // The trial button is handled before the readyToPurchase check, so it works even while
        // billing is unavailable or still initializing.
        if (v.getId() == R.id.btn_trial_version) {
            mListener.showDialogTrial();
            return;
        }

        if (!readyToPurchase) return;
        switch (v.getId()) {
            case R.id.btn_purchase_3_month:
                // The 3- and 12-month buttons differ only in the product id string passed to
                // Subscriber.subscribe.
                Subscriber.getInstance().subscribe(getActivity(), "subscribe_3_month");
                break;
            case R.id.btn_purchase_12_month:
                Subscriber.getInstance().subscribe(getActivity(), "subscribe_12_month");
                break;
            case R.id.btn_purchase_one_time:
                // The one-time option is not billed through the processor; it opens the store page
                // of a separate package instead.
                Utils.openPlayStore(getContext(), "com.garbera.unlimited");
                break;
            case R.id.btn_purchase_manager:
                // Opens the store page of this app's own package.
                Utils.openPlayStore(getContext());
                break;
            case R.id.btn_trial_version:
                mListener.showDialogTrial();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the activity result first; only results it does not consume
        // reach the default Fragment handling.
        if (!Subscriber.getInstance().mBillingProcessor.handleActivityResult(requestCode, resultCode,
                data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Fails fast when the host lacks the listener, because onClick calls mListener without a
        // null check.
        if (context instanceof PurchaseInteractionListener) {
            mListener = (PurchaseInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PurchaseInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // release is called on the shared Subscriber before this fragment is removed from its
        // billing handlers.
        Subscriber.getInstance().release();
        Subscriber.getInstance().removeBillingHandler(this);
        mListener = null;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {


    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Only logs each owned subscription's transaction details; nothing on screen changes.
        List<String> list = Subscriber.getInstance().mBillingProcessor.listOwnedSubscriptions();
        for (String s : list) {
            TransactionDetails details = Subscriber.getInstance().mBillingProcessor.getSubscriptionTransactionDetails(s);
            Log.e(TAG, "onPurchaseHistoryRestored: " + details.toString());
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors without a throwable or message are ignored. Others are reported to Firebase crash
        // reporting and shown if the app is in front.
        if (error != null && error.getMessage() != null) {
            FirebaseCrash.report(error);
            showError(error.getMessage());
        }
    }

    @Override
    public void onBillingInitialized() {
        // Within this class, the manager button's visibility is set only here, and it is visible
        // only for a subscribed user.
        readyToPurchase = true;

        if (Subscriber.getInstance().isSubscribe(getContext())) {
            btnSubscriptionManager.setVisibility(View.VISIBLE);
        } else btnSubscriptionManager.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host activity; its one callback is triggered by the trial button.
     */
    public interface PurchaseInteractionListener {
        void showDialogTrial();

    }
}
