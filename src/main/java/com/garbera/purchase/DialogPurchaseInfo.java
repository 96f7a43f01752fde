/*
 * Shows one shared purchase dialog offering two subscription lengths, a one-time purchase, a store
 * link and a trial option. A single static SimpleDialog is created on the first call and then
 * reused. Each call dismisses it if it is showing, resets its layout and content view, wires the
 * buttons again and shows it. Subscription taps go through Subscriber, which must already have a
 * billing processor. destroy() drops the dialog so that the next call builds a new one.
 */
package com.garbera.purchase;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garbera.MainAutoReplyActivity;
import com.garbera.R;
import com.garbera.Utils;
import com.rey.material.app.SimpleDialog;

import vn.softtech.server.inappv3.BillingProcessor;

public class DialogPurchaseInfo {
    /**
     * Shared across all calls. It keeps the context of the call that created it until destroy()
     * clears it.
     */
    private static SimpleDialog dialog;

    public static void showDialogSubscribeInfo(final Context context) {
        showDialogSubscribeInfo(context, null, null);
    }

    public static void showDialogSubscribeInfo(final Context context, final View.OnClickListener onClickNegative) {
        showDialogSubscribeInfo(context, onClickNegative, null);
    }

    public static void showDialogSubscribeInfo(final Context context, final View.OnClickListener onClickNegative, final BillingProcessor.IBillingHandler handler) {
        // Only the first call's context is used to build the dialog; later calls with another
        // context reuse this same instance.
        if (dialog == null) {
            dialog = new SimpleDialog(context);
        }
        // Dismissing first means a call made while the dialog is open re-shows the same instance
        // rather than leaving it shown during reconfiguration.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setPaddingHorizontal(8);
        dialog.setPaddingVertical(8);
        // The buttons below are looked up in the content view returned after this call, so the
        // listeners land on the current content.
        dialog.setContentView(R.layout.frame_layout_purchase);

        View v = dialog.getContentView();
        // event
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves all five buttons and branches on the view id. It closes the
                // dialog first, then registers the optional billing handler so that handler
                // receives the purchase callbacks Subscriber forwards.
                dialog.dismiss();
                // addBillingHandler ignores a handler that is already registered, so repeated taps
                // over several dialogs add it only once.
                if (handler != null) {
                    Subscriber.getInstance().addBillingHandler(handler);
                }

                switch (view.getId()) {
                    case R.id.btn_purchase_3_month:
                        // Casts context to Activity, so these two buttons need an Activity
                        // context or the cast throws.
                        Subscriber.getInstance().subscribe(((Activity) context), Subscriber.SUBSCRIPTION_3_MONTH);
                        break;
                    case R.id.btn_purchase_12_month:
                        Subscriber.getInstance().subscribe(((Activity) context), Subscriber.SUBSCRIPTION_12_MONTH);
                        break;
                    case R.id.btn_purchase_manager:
                        Utils.openPlayStore(context);
                        break;
                    case R.id.btn_trial_version:
                        // Only a MainAutoReplyActivity context loads the user database here. Any
                        // other context gets a short toast built by formatting one string resource
                        // with two others.
                        if (context instanceof MainAutoReplyActivity) {
                            ((MainAutoReplyActivity) context).loadUserDatabase();
                        } else {
                            Toast.makeText(context,
                                    String.format(context.getString(R.string.msg_click_btn_try_free_version),
                                            context.getString(R.string.buy_product_fragment_title),
                                            context.getString(R.string.btn_trial_version)),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Unlike the manager button, this passes a package id to openPlayStore.
                    case R.id.btn_purchase_one_time:
                        Utils.openPlayStore(context, "com.garbera.unlimited");
                        break;
                    default:
                        break;
                }
            }
        };
        v.findViewById(R.id.btn_purchase_3_month).setOnClickListener(onClickListener);
        v.findViewById(R.id.btn_purchase_12_month).setOnClickListener(onClickListener);
        v.findViewById(R.id.btn_purchase_one_time).setOnClickListener(onClickListener);
        v.findViewById(R.id.btn_purchase_manager).setOnClickListener(onClickListener);
        v.findViewById(R.id.btn_trial_version).setOnClickListener(onClickListener);

        // Done closes the dialog and then forwards the click to the caller's listener, if one was
        // given. The billing handler is not registered on this path.
        dialog.negativeAction(R.string.done).negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (onClickNegative != null) {
                    onClickNegative.onClick(view);
                }
            }
        });

        dialog.show();
    }

    /**
     * Dismisses and forgets the shared dialog so it no longer holds a context. The next show call
     * creates a fresh dialog.
     */
    public static void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
