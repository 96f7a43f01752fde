/*
 * Lets the user create or edit one Profile, with its name, status label, message text and grouped
 * rules, and writes it to the user's Firebase database node under "profiles". The layout is a
 * RevealFrameLayout with two views. Its main view shows the chosen rule groups through an
 * expandable adapter backed by mListRuleSelected. Its second view, opened by the floating button,
 * lists the rule kinds still available through mRuleAdapter: choosing one creates the matching
 * objects on mProfile and moves the kind into the first list, and swiping a row does the reverse.
 * The rule objects in the groups are the same objects mProfile holds, so each dialog edits the
 * profile directly, and each edit sets hasModifyProfile, which requestSaveProfile checks. Calls
 * follow the lifecycle order: onAttach sets the context, host listener and tour flag, onCreateView
 * builds the views and both adapters, and onActivityCreated creates or restores the profile and
 * fills them in.
 */
package com.garbera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garbera.View.ContactsPicker;
import com.garbera.View.DialogProgress;
import com.garbera.View.RevealFrameLayout;
import com.garbera.View.SimpleDividerItemDecoration;
import com.garbera.View.TimerPicker;
import com.garbera.model.Label;
import com.garbera.model.Profile;
import com.garbera.model.Rule;
import com.garbera.model.RuleFilter;
import com.garbera.model.RuleObject;
import com.garbera.model.RuleReceiver;
import com.garbera.model.RuleReplyOnce;
import com.garbera.model.RuleReplyTo;
import com.garbera.model.RuleTime;
import com.garbera.purchase.DialogPurchaseInfo;
import com.garbera.purchase.Subscriber;
import com.garbera.viewholder.ProfileLabelAdapter;
import com.garbera.viewholder.RuleAdapter;
import com.garbera.viewholder.RuleChildViewHolder;
import com.garbera.viewholder.RuleExpandableAdapter;
import com.garbera.viewholder.RuleParent;
import com.garbera.viewholder.RuleParentViewHolder;
import com.garbera.viewholder.RuleViewHolder;
import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.drawable.ArrowDrawable;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Slider;
import com.rey.material.widget.SpinnerDialog;
import com.rey.material.widget.SwitchRound;
import com.rey.material.widget.TextView;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class ProfileDetailFragment extends Fragment {
    private static final String TAG = ProfileDetailFragment.class.getSimpleName();
    /**
     * These values index mIconIdsArray and are the values stateButton takes: 0 picks the add icon
     * and 1 the x icon, so the two must keep this order.
     */
    private static final int STATE_BUTTON_ADD = 0, STATE_BUTTON_CANCEL = 1;
    private int[] mIconIdsArray = {R.drawable.ic_add, R.drawable.ic_x};
    /**
     * Pending scroll target. It is set to a group's adapter index after a group is added or
     * expanded. onGlobalLayoutListener reads it on the next layout pass, scrolls there and resets
     * it to -1, and -1 means no scroll is pending.
     */
    private int mIndexNewRule = -1;
    /**
     * Parent row the user last expanded by hand. When it is set, scrollTo scrolls to this row's
     * top instead of using an index, then clears it so the next scroll falls back to
     * mIndexNewRule.
     */
    private RecyclerView.ViewHolder viewHolder = null;
    /**
     * Cancel handler for the hang-up dialog. It hides rather than dismisses, so the dialog keeps
     * its content and its stateDialog stays Two, and the next open skips rebuilding the layout.
     */
    View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDialogCommon != null)
                mDialogCommon.hide();
        }
    };
    /**
     * Records what the shared dialog holds: None before first use, One for the status label list,
     * Two for the hang-up editor. The click handlers rebuild the content only when the state
     * differs from the one they need, so switching between the two dialogs rebuilds it each time,
     * while reopening the same one reuses it.
     */
    public enum StateDialog {None, One, Two}
    /*
    Wrapper around Dialog
     */
    public class DialogCommon {
        /**
         * The wrapped dialog is public because callers set titles, actions and listeners on it
         * directly. The wrapper only adds stateDialog and shortcuts for show, hide, dismiss and
         * setting the content.
         */
        public Dialog mDialog;
        public StateDialog stateDialog;

        public DialogCommon(Context context) {
            // Uses the app's light dialog style when no style is given.
            this(context, R.style.Custom_Material_App_Dialog_Light);
        }

        public DialogCommon(Context context, int style) {
            mDialog = new Dialog(context, style);
            this.stateDialog = StateDialog.None;
        }

        public void show() {
            mDialog.show();
        }

        public void hide() {
            mDialog.hide();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        public void setContentView(int layoutID) {
            mDialog.setContentView(layoutID);
        }

        public void setContentView(View view) {
            mDialog.setContentView(view);
        }
    }

    /*
    On ProfileDetailInteractionListener interface
     */
    public interface ProfileDetailInteractionListener {
        /**
         * Called after the profile is saved or its changes are discarded, so the host can leave
         * this screen. onAttach throws if the host activity does not implement this interface.
         */
        void onBack();
    }

    private Context mContext;
    private ProfileDetailInteractionListener mListener;
    private RevealFrameLayout mRevealFrameLayout;
    /**
     * Taken from the host activity in onActivityCreated, and only when the tour runs. Every use
     * below sits inside a noShowGuide check.
     */
    public TourGuide mTutorialHandler;
    /**
     * Set in onAttach as the negation of Utils.isShowGuide. When it is true, the tour steps below
     * are played and the name field shows an example name.
     */
    private boolean noShowGuide;
    /**
     * Adapter of the second view, listing the rule kinds that can still be added. A kind is
     * removed from it when its group is added and put back through addItemAt when the group or one
     * of its rules is swiped away.
     */
    private RuleAdapter mRuleAdapter;
    private RecyclerView mLvRuleSelected, mLvRuleToSelect;
    private RuleExpandableAdapter mAdaRuleSelected;
    /**
     * Backing list of mAdaRuleSelected, one RuleParent per rule group. Child lists hold the same
     * objects stored on mProfile (replyToCall, filterCountry, time entries and so on), so a dialog
     * that edits a child edits the profile.
     */
    private ArrayList<RuleParent> mListRuleSelected = new ArrayList<>();
    /**
     * Set by every edit path and by the text watchers. requestSaveProfile asks the user to save
     * only when it is true.
     */
    private boolean hasModifyProfile;
    private EditText etNameProfile;
    private EditText etMessage;
    private TextWatcher textWatcherLengthSms;
    private SpinnerDialog spnLabels;
    private ListView mListLabels;
    /**
     * Built on first use and then kept. Their item lists and preselected entries come from
     * mProfile at that first build only, and later opens show each dialog as it was last left.
     */
    private SimpleDialog filterLengthPicker, filterCountryPicker;
    private FloatingActionButton mBtnAddRule;
    private Profile mProfile;
    /**
     * True when the fragment came from the no-argument newInstance. onActivityCreated then builds
     * a fresh profile unless one was restored. It is saved in the bundle because a recreated
     * fragment loses fields set by the factory methods.
     */
    private boolean ACTION_ADD;

    private TimerPicker mPickerTimer;

    /**
     * Tap guard for the pick list. The first tap on a rule sets it, so further taps are ignored.
     * It is cleared in onHide, or when the usage access prompt closes.
     */
    private boolean mHasClickedRule;

    /**
     * Factory for a new profile. mProfile stays null until onActivityCreated creates it.
     */
    public static ProfileDetailFragment newInstance() {
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.ACTION_ADD = true;
        return fragment;
    }

    /**
     * Factory for editing p. The fragment works on that same object, so edits change p itself,
     * even before any save.
     */
    public static ProfileDetailFragment newInstance(Profile p) {
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.ACTION_ADD = false;
        fragment.mProfile = p;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDialogCommon = new DialogCommon(mContext);
        // Used here only to make a key for a new profile.
        DatabaseReference mDatabase = Utils.getRefUserNodeData(mContext);
        // Fields set by the factories do not survive recreation, so the bundle written in
        // onSaveInstanceState restores the mode and the profile. The mode defaults to add when the
        // key is missing.
        if (savedInstanceState != null) {
            ACTION_ADD = savedInstanceState.getBoolean("ACTION_ADD", true);
            mProfile = (Profile) savedInstanceState.getSerializable("profiles");
        }
        // In add mode a profile is built fresh here, with a new key, unless one was restored from
        // the bundle.
        if (ACTION_ADD && mProfile == null) {
            // push().getKey() makes a new unique child key on the client without writing anything.
            // saveProfile later writes the profile under this key.
            String key = mDatabase.child("profiles").push().getKey();
            mProfile = new Profile();
            mProfile.pId = key;
            mProfile.name = "";
            // These defaults match the busy label that initMainView shows first.
            mProfile.msg = getString(R.string.lb_busy_content);
            mProfile.label = getString(R.string.lb_busy);
        }
        initDataProfile();
        setupSubscribeType();
        // The first tour step points at the name field, and focus listeners advance the tour.
        // Focusing the name moves the pointer to the label spinner, whose dismiss listener moves
        // it to the message. Focusing the message moves it to the add rule button. Soft input on
        // focus is turned off, so tapping a field during the tour does not open the keyboard.
        if (noShowGuide) {
            // The host must be a MainAutoReplyActivity when the tour runs, since the tour handler
            // comes from it.
            mTutorialHandler = ((MainAutoReplyActivity) mContext).getTourGuideHandler();
            if (mTutorialHandler.getOverlay() != null)
                mTutorialHandler.cleanUp();
            // Each step follows the same pattern: clean up any overlay still showing, then set the
            // technique, pointer, tooltip and overlay. nextGuide then plays the step after a
            // delay.
            mTutorialHandler.with(TourGuide.Technique.Click)
                    .setPointer(new Pointer().setGravity(Gravity.CENTER))
                    .setToolTip(new ToolTip()
                            .setTitle(getString(R.string.guide_name_title))
                            .setDescription(getString(R.string.guide_name_desc))
                            .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                    .setOverlay(new Overlay()
                            .setStyle(Overlay.Style.Rectangle));
            nextGuide(etNameProfile);

            // creating some listeners
            etNameProfile.setShowSoftInputOnFocus(false);
            etMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Focus serves as the tap signal here. Clearing focus and hiding the keyboard
                    // keep the field from being edited during the tour before the next step is set
                    // up.
                    if (hasFocus) {

                        etMessage.clearFocus();
                        hideKeyboard(mContext, etMessage);
                        if (mTutorialHandler.getOverlay() != null)
                            mTutorialHandler.cleanUp();
                        mTutorialHandler.with(TourGuide.Technique.Click)
                                .setPointer(new Pointer().setGravity(Gravity.END | Gravity.BOTTOM))
                                .setToolTip(new ToolTip()
                                        .setTitle(getString(R.string.guide_opt_title))
                                        .setDescription(getString(R.string.guide_opt_desc))
                                        .setGravity(Gravity.START | Gravity.TOP))
                                .setOverlay(new Overlay()
                                        .setStyle(Overlay.Style.Circle));

                        // The next step targets the floating button. Opening the second view calls
                        // onShow, which continues the tour on the pick list.
                        nextGuide(mBtnAddRule);
                    }
                }
            });
            etNameProfile.setShowSoftInputOnFocus(false);
            etNameProfile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        etNameProfile.clearFocus();
                        hideKeyboard(mContext, etNameProfile);
                        if (mTutorialHandler.getOverlay() != null)
                            mTutorialHandler.cleanUp();
                        mTutorialHandler.with(TourGuide.Technique.Click)
                                .setPointer(new Pointer().setGravity(Gravity.END | Gravity.BOTTOM))
                                .setToolTip(new ToolTip()
                                        .setTitle(getString(R.string.guide_label_title))
                                        .setDescription(getString(R.string.guide_label_desc))
                                        .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                                .setOverlay(new Overlay()
                                        .setStyle(Overlay.Style.Rectangle));

                        // The next step targets the label spinner. Its dialog's dismiss listener
                        // continues the tour at the message field.
                        nextGuide(spnLabels);
                    }
                }
            });
        }
    }

    /**
     * Applies the message length cap from Subscriber: non-subscribers get the configured maximum
     * and subscribers get 0. The length watcher is added here, after the field already holds its
     * initial text.
     */
    private void setupSubscribeType() {
        boolean isSubscribe = Subscriber.getInstance().isSubscribe(mContext);
        if (!isSubscribe)
            etMessage.setSupportMaxChars(Subscriber.getInstance().getProfileConfig().getMaxLengthSms());
        else {
            etMessage.setSupportMaxChars(0);
        }
        etMessage.addTextChangedListener(textWatcherLengthSms);
        // Refreshes the counter for text already in the field, since the watcher only sees later
        // changes.
        etMessage.updateCharCounter(etMessage.getText().length(), 3);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ACTION_ADD", ACTION_ADD);
        outState.putSerializable("profiles", mProfile);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the save action.
        setHasOptionsMenu(true);
    }

    /**
     * Does nothing for a null view. The keyboard is hidden through the view's window token.
     */
    private void hideKeyboard(Context context, View edtText) {
        if (edtText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
        }
    }

    /**
     * Builds the reveal layout, its main view with the selected groups and its second view with
     * the pick list. Touch on the reveal layout is blocked while the views are put together and
     * allowed again at the end. The floating button belongs to the reveal layout, and its onShow
     * and onHide callbacks keep stateButton and the icon in step with which view is showing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.profile_view_detail, container, false);

        mRevealFrameLayout = Utils.findViewById(view, R.id.revealFrameLayout);
        assert mRevealFrameLayout != null;
        mRevealFrameLayout.setCanTouch(false);
        mBtnAddRule = mRevealFrameLayout.getFloatingButton();
        mRevealFrameLayout.setOnClickListener(new RevealFrameLayout.OnEventListener() {
            @Override
            public void onShow(RevealFrameLayout v) {
                // The second view is open, so the button shows the x icon. During the tour the
                // pointer moves to the first attached row of the pick list.
                stateButton = STATE_BUTTON_CANCEL;
                mBtnAddRule.setImageResource(mIconIdsArray[stateButton]);
                if (noShowGuide) {
                    if (mTutorialHandler.getOverlay() != null)
                        mTutorialHandler.cleanUp();
                    mTutorialHandler.with(TourGuide.Technique.Click)
                            .setPointer(new Pointer().setGravity(Gravity.CENTER))
                            .setToolTip(new ToolTip()
                                    .setTitle(getString(R.string.guide_opt_reply_title))
                                    .setDescription(getString(R.string.guide_opt_reply_desc))
                                    .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                            .setOverlay(new Overlay()
                                    .setStyle(Overlay.Style.Rectangle));
                    nextGuide(mLvRuleToSelect.getChildAt(0));
                }
            }

            @Override
            public void onHide(RevealFrameLayout v) {
                // The second view is closed. The pick list checkboxes are hidden and the whole
                // list redrawn, and the tap guard is cleared so the next opening accepts a rule
                // tap again.
                stateButton = STATE_BUTTON_ADD;
                mBtnAddRule.setImageResource(mIconIdsArray[stateButton]);
                mRuleAdapter.showCheckbox = false;
                mRuleAdapter.notifyDataSetChanged();
                mHasClickedRule = false;
            }

            @Override
            public void onClick(View v) {

            }
        });
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            mBtnAddRule.setImageResource(mIconIdsArray[STATE_BUTTON_ADD]);
        else
            mBtnAddRule.setImageResource(mIconIdsArray[STATE_BUTTON_ADD]);

        // Init MainView
        View mainView = inflater.inflate(R.layout.activity_profile_detail, mRevealFrameLayout, false);
        mRevealFrameLayout.setMainView(mainView);
        initMainView(mainView);

        // Init second view
        initSecondView(inflater);

        mRevealFrameLayout.setCanTouch(true);
        return view;
    }

    private NestedScrollView scrollView;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Sets up the name, message and label views, the status label dialog, the expandable adapter
     * of selected groups with a dialog per child tag, swipe removal, and the layout listener that
     * performs pending scrolls.
     */
    private void initMainView(View mainView) {
        Context context = mainView.getContext();
        etNameProfile = Utils.findViewById(mainView, R.id.et_new_profile);
        etMessage = Utils.findViewById(mainView, R.id.et_mesage);
        spnLabels = Utils.findViewById(mainView, R.id.spnLabelProfiles);
        etMessage.setMaxLines(4);

        // Nine built-in status labels, each with a title, default message, icon name and a flag.
        // The list order below, with lb_pokemon first, is the order the dialog shows.
        List<Label> items = new ArrayList<>();
        Label lb = new Label(getString(R.string.lb_busy), getString(R.string.lb_busy_content), "ic_busy", true);
        Label lb_driving = new Label(getString(R.string.lb_driving), getString(R.string.lb_driving_content), "ic_driving", true);
        Label lb_meeting = new Label(getString(R.string.lb_meeting), getString(R.string.lb_meeting_content), "ic_meeting", true);
        Label lb_study = new Label(getString(R.string.lb_learning), getString(R.string.lb_learning_content), "ic_learning", true);
        Label lb_shopping = new Label(getString(R.string.lb_shopping), getString(R.string.lb_shopping_content), "ic_shopping", true);
        Label lb_workout = new Label(getString(R.string.lb_workout), getString(R.string.lb_workout_content), "ic_workout", true);
        Label lb_gaming = new Label(getString(R.string.lb_gaming), getString(R.string.lb_gaming_content), "ic_gaming", true);
        Label lb_sleeping = new Label(getString(R.string.lb_sleeping), getString(R.string.lb_sleeping_content), "ic_sleeping", true);
        Label lb_pokemon = new Label(getString(R.string.lb_pokemon), getString(R.string.lb_pokemon_content), "ic_lb_pokemon", true);
        items.add(lb_pokemon);
        items.add(lb);
        items.add(lb_meeting);
        items.add(lb_study);
        items.add(lb_driving);
        items.add(lb_shopping);
        items.add(lb_gaming);
        items.add(lb_workout);
        items.add(lb_sleeping);

        final ProfileLabelAdapter labelAdapter = new ProfileLabelAdapter(items);
        // The label list is built in code and reused as the shared dialog's content. It is
        // detached from any earlier parent before being set again, since a view can have only one
        // parent.
        mListLabels = new ListView(context);
        mListLabels.setAdapter(labelAdapter);
        mListLabels.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a label whose title the spinner text already contains does nothing.
                // Otherwise the title and icon go onto the profile, and the message is replaced by
                // the label's default text, which also fires the message watchers.
                Label label = (Label) adapterView.getAdapter().getItem(position);
                if (!spnLabels.getText().contains(label.title)) {
                    hasModifyProfile = true;
                    // The dialog is dismissed first, so its dismiss listener (arrow reset, tour
                    // step) runs before the profile is updated.
                    mDialogCommon.dismiss();
                    spnLabels.setText(label.title);
                    mProfile.iconName = label.iconName;
                    mProfile.label = label.title;
                    etMessage.setText(label.description);
                    boolean isSubscribe = Subscriber.getInstance().isSubscribe(mContext);
                    // For subscribers, the lb_pokemon label also applies a preset: reply to both
                    // calls and SMS, hang-up on at 0, an "always" time rule, all receivers when
                    // none is set, and the "pokemon" group. The label is matched by its localized
                    // title.
                    if (isSubscribe && label.title.compareTo(getString(R.string.lb_pokemon)) == 0) {
                        mRuleAdapter.removeItem("replies");
                        // Same replies setup as the "replies" case in the pick list. Both reply
                        // rules are created when neither exists; otherwise the missing one is
                        // added, the call rule at the front and SMS at the end.
                        RuleParent ruleParent;
                        if (mProfile.replyToCall == null && mProfile.replyToSMS == null){
                            mProfile.replyToSMS = new RuleReplyTo("sms");
                            mProfile.replyToSMS.nameDisplay = getString(R.string.message);
                            mProfile.replyToCall = new RuleReplyTo("incoming");
                            mProfile.replyToCall.nameDisplay = getString(R.string.phone_call);
                            List<RuleObject> childList = new ArrayList<>();
                            childList.add(mProfile.replyToCall);
                            childList.add(mProfile.replyToSMS);
                            ruleParent = newRuleParent("replies");
                            ruleParent.setChildItemList(childList);
                            mListRuleSelected.add(ruleParent);
                        }else {
                            ruleParent = getRuleParentByTag("replies");
                            if (ruleParent == null) {
                                ruleParent = newRuleParent("replies");
                                List<RuleObject> childList = new ArrayList<>();
                                ruleParent.setChildItemList(childList);
                                mListRuleSelected.add(ruleParent);
                            }
                            List<RuleObject> childList = ruleParent.getChildItemList();
                            if (mProfile.replyToCall == null) {
                                mProfile.replyToCall = new RuleReplyTo("incoming");
                                mProfile.replyToCall.nameDisplay = getString(R.string.phone_call);
                                childList.add(0, mProfile.replyToCall);
                            }
                            if (mProfile.replyToSMS == null) {
                                mProfile.replyToSMS = new RuleReplyTo("sms");
                                mProfile.replyToSMS.nameDisplay = getString(R.string.message);
                                childList.add(mProfile.replyToSMS);
                            }
                        }


                        // A hangUp of 0 or more means hang-up is on, since the hang-up dialog
                        // reads it as hangUp >= 0, and -1 means off. So 0 turns it on with a value
                        // of 0.
                        mProfile.replyToCall.hangUp = 0;
                        RuleTime ruleTime = new RuleTime();
                        ruleTime.always = true;
                        ruleTime.name = getString(R.string.always);
                        // Goes through the timer callback with index -1, its add path, so the
                        // group and timeLabel update as for a user pick. If the profile already
                        // holds an always rule, this one is not added again.
                        onTimerDialogCallback.onTimerPickerSet(ruleTime, -1);
                        if (mProfile.receiver == null) {
                            RuleReceiver receiver = new RuleReceiver();
                            receiver.nameDisplay = getString(R.string.all);
                            receiver.mapGroupState = new HashMap<>();
                            // Only when no receiver is set: an empty group map with the "all"
                            // display name goes through the picker callback, which stores it and
                            // creates the receivers group.
                            contactPickerListener.onChanged(receiver);
                        }

                        mRuleAdapter.removeItem("pokemon");
                        // replyOnPkm is used without a null check, so the profile must already
                        // hold it when this label is picked.
                        mProfile.replyOnPkm.nameDisplay = getString(R.string.rule_reply_on_pkm_description);
                        mProfile.replyOnPkm.isActive = true;
                        List<RuleObject> mListRulePkm = new ArrayList<>();
                        mListRulePkm.add(mProfile.replyOnPkm);
                        ruleParent = newRuleParent("pokemon");
                        ruleParent.setChildItemList(mListRulePkm);
                        mListRuleSelected.add(ruleParent);
                        mAdaRuleSelected.notifyDataChanged(mListRuleSelected);
                        // Each call overwrites mIndexNewRule, so the pending scroll ends at the
                        // "replies" group, the last one expanded.
                        mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex("pokemon");
                        mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex("receivers");
                        mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex("times");
                        mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex("replies");
                    }
                }
            }
        });
        spnLabels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow points up while the dialog is open and goes back down in the dismiss
                // listener.
                spnLabels.setArrowMode(ArrowDrawable.MODE_UP, true);
                if (mDialogCommon == null)
                    mDialogCommon = new DialogCommon(mContext);
                // Content, title and dismiss listener are set only when the shared dialog does not
                // already hold the label list, so reopening it reuses that setup.
                if (mDialogCommon.stateDialog != StateDialog.One) {
                    mDialogCommon.stateDialog = StateDialog.One;
                    mDialogCommon.mDialog.setTitle(mContext.getString(R.string.your_status));
                    mDialogCommon.mDialog.setTitleGravity(Gravity.CENTER);
                    if (mListLabels.getParent() != null)
                        ((ViewGroup) mListLabels.getParent()).removeView(mListLabels);
                    mDialogCommon.setContentView(mListLabels);
                    mDialogCommon.mDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Dismissing the label list continues the tour at the message
                                    // field.
                                    spnLabels.setArrowMode(ArrowDrawable.MODE_DOWN, true);
                                    if (noShowGuide) {
                                        if (mTutorialHandler.getOverlay() != null)
                                            mTutorialHandler.cleanUp();
                                        mTutorialHandler.with(TourGuide.Technique.Click)
                                                .setPointer(new Pointer().setGravity(Gravity.END | Gravity.BOTTOM))
                                                .setToolTip(new ToolTip()
                                                        .setTitle(getString(R.string.guide_msg_title))
                                                        .setDescription(getString(R.string.guide_msg_desc))
                                                        .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                                                .setOverlay(new Overlay()
                                                        .setStyle(Overlay.Style.Rectangle));
                                        nextGuide(etMessage);
                                    }
                                }
                            });
                    mDialogCommon.mDialog
                            .negativeAction("");
                    mDialogCommon.mDialog.positiveAction("");
                }
                mDialogCommon.show();
            }
        });
        // Shows the busy label in the fresh view. initDataProfile later overwrites both fields
        // from mProfile.
        etMessage.setText(lb.description);
        spnLabels.setText(lb.title);
        spnLabels.setItemStyle(1);

        mAdaRuleSelected = new RuleExpandableAdapter(context, mListRuleSelected) {
            // Binds a child rule row and sets its click action by model.tag. "incoming" opens the
            // hang-up editor, "time" the timer picker for that rule, "receiver" the contacts
            // picker, "code" the country filter and "length" the length filter. "sms" and
            // "reply_once" open nothing.
            @Override
            protected void populateViewHolder(final RuleChildViewHolder viewHolder, final RuleObject model, final int position) {
                // Child position captured at bind time. It is passed to the timer picker as the
                // index of the time rule to replace.
                final int posChild = viewHolder.getChildAdapterPosition();
                viewHolder.bind(model);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (model.tag) {
                            case "sms":
                                break;
                            case "incoming":
                                if (mDialogCommon == null)
                                    mDialogCommon = new DialogCommon(mContext);
                                // Layout and listeners are built only when the shared dialog does
                                // not already hold the hang-up editor. The values below are loaded
                                // on every open.
                                if (mDialogCommon.stateDialog != StateDialog.Two) {
                                    mDialogCommon.stateDialog = StateDialog.Two;
                                    // The dialog takes the full width and wraps its content
                                    // height.
                                    mDialogCommon.mDialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    mDialogCommon.setContentView(R.layout.reply_incoming_hangup_rule);
                                    View view = mDialogCommon.mDialog.getContentView();
                                    final TextView tvValueSecond = Utils.findViewById(view, R.id.tv_value_second);
                                    final SwitchRound swActive = Utils.findViewById(view, R.id.sw_active_hangup);
                                    final Slider slider = Utils.findViewById(view, R.id.slider_input_value);
                                    mDialogCommon.mDialog.title(getString(R.string.hangup_incoming_call_title).toUpperCase());
                                    mDialogCommon.mDialog.setTitleGravity(Gravity.CENTER);
                                    mDialogCommon.mDialog.setPaddingHorizontal(16);
                                    mDialogCommon.mDialog.negativeAction(R.string.cancel)
                                            .negativeActionClickListener(negativeListener);
                                    mDialogCommon.mDialog.positiveAction(R.string.done)
                                            .positiveActionClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // On done, a checked switch stores the slider value
                                                    // in hangUp and an unchecked one stores -1, the off
                                                    // value. Nothing is stored when the profile has no
                                                    // call reply.
                                                    if (swActive.isChecked()) {
                                                        if (mProfile.replyToCall != null) {
                                                            mProfile.replyToCall.hangUp = slider.getValue();
                                                        }
                                                    }else {
                                                        if (mProfile.replyToCall != null) {
                                                            mProfile.replyToCall.hangUp = -1;
                                                        }
                                                    }
                                                    hasModifyProfile = true;
                                                    mDialogCommon.mDialog.hide();
                                                }
                                            });
                                    slider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
                                        @Override
                                        public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                                            // The text next to the slider follows its value
                                            // through the n_seconds format string.
                                            tvValueSecond.setText(String.format(mContext.getString(R.string.n_seconds), newValue));
                                        }
                                    });
                                    swActive.setOnCheckedChangeListener(new SwitchRound.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(SwitchRound view, boolean isChecked) {
                                            // Only subscribers can change the hang-up switch. For
                                            // others it is forced back off, and a subscribe info
                                            // dialog is shown on every tap. swActiveUserClick is
                                            // true only while the switch is forced back off: if
                                            // setCheckedImmediately calls back into this listener,
                                            // the nested call returns before a second dialog can
                                            // open.
                                            final boolean isSubscribe = Subscriber.getInstance().isSubscribe(mContext);
                                            if (isSubscribe) {
                                                // For subscribers the switch enables or disables the
                                                // slider and its value text along with itself.
                                                slider.setEnabled(isChecked);
                                                tvValueSecond.setEnabled(isChecked);
                                            } else{
                                                if (!swActiveUserClick){
                                                    swActiveUserClick = true;
                                                    swActive.setCheckedImmediately(false);
                                                    swActiveUserClick = false;
                                                }else
                                                    return;
                                                DialogPurchaseInfo.showDialogSubscribeInfo(mContext);
                                            }

                                        }
                                    });
                                }
                                // Loads the current value on every open. A hangUp of -1 gives an
                                // unchecked switch and a disabled slider; a hangUp of 10 gives a
                                // checked switch with the slider at 10. The slider is set without
                                // animation.
                                if (mProfile.replyToCall != null) {

                                    boolean isChecked = mProfile.replyToCall.hangUp >= 0;
                                    View view = mDialogCommon.mDialog.getContentView();
                                    SwitchRound swActive = Utils.findViewById(view, R.id.sw_active_hangup);
                                    Slider slider = Utils.findViewById(view, R.id.slider_input_value);
                                    slider.setValue(mProfile.replyToCall.hangUp, false);
                                    slider.setEnabled(isChecked);
                                    swActive.setCheckedImmediately(isChecked);
                                }
                                mDialogCommon.show();
                                break;
                            case "time":
                                // Opens the timer picker on this rule. The callback replaces the
                                // rule at posChild in both the group and mProfile.time.
                                showTimePicker((RuleTime) model, posChild);
                                break;
                            case "receiver":
                                // The picker starts from the current receiver, and its callback
                                // replaces the group's single child.
                                showContactsPicker();
                                break;
                            case "code":
                                // Country list built once from every region the phone number
                                // library supports. Each entry reads "English name - REGION", and
                                // the list is sorted, so a given index names the same region on
                                // each build; the stored map keys rely on that.
                                if (filterCountryPicker == null) {
                                    Set<String> countries = PhoneNumberUtil.getInstance().getSupportedRegions();
                                    String[] entries = new String[countries.size()];
                                    List<String> arrayList = new ArrayList<>(countries.size());
                                    for (String contry : countries) {
                                        Locale locale = new Locale("en", contry);
                                        arrayList.add(locale.getDisplayCountry() + " - " + contry);
                                    }
                                    Collections.sort(arrayList);
                                    // entries was sized to the region count, so toArray fills it
                                    // in place.
                                    arrayList.toArray(entries);
                                    arrayList.clear();
                                    filterCountryPicker = new SimpleDialog(mContext, R.style.Custom_Material_App_Dialog_Light);
                                    filterCountryPicker.checkBoxStyle(R.style.StrokeSmall_CheckBox);
                                    filterCountryPicker.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    filterCountryPicker.setPaddingHorizontal(8);
                                    filterCountryPicker.setPaddingVertical(4);
                                    String first = getString(R.string.filter_country_title).toUpperCase();
                                    String end = getString(R.string.description_rule_filter_country);
                                    SpannableStringBuilder spannable = new SpannableStringBuilder(first + "\n" + end);
                                    // The title's first line is drawn at 1.1 times size; the
                                    // description after it is at 0.8 times size in the control
                                    // colour.
                                    spannable.setSpan(new RelativeSizeSpan(1.1f), 0, first.length(), 0);
                                    spannable.setSpan(new RelativeSizeSpan(0.8f), first.length(), spannable.length(), 0);
                                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorControlNormal)), first.length(),spannable.length(), 0);
                                    filterCountryPicker.setTitle(spannable);
                                    // Saved choices are restored from map keys made of an index
                                    // plus "_key". Stripping the four suffix characters turns
                                    // "12_key" back into 12, which preselects entry 12. A null map
                                    // preselects nothing.
                                    if (mProfile.filterCountry.mapFilter == null) {
                                        filterCountryPicker.multiChoiceItems(entries);
                                    } else {
                                        int[] items = new int[mProfile.filterCountry.mapFilter.size()];
                                        int index = 0;
                                        for (Iterator<String> it = mProfile.filterCountry.mapFilter.keySet().iterator(); it.hasNext(); index++) {
                                            String key = it.next();
                                            items[index] = Integer.valueOf(key.substring(0, key.length() - "_key".length()));
                                        }
                                        filterCountryPicker.multiChoiceItems(entries, items);
                                    }
                                    filterCountryPicker.negativeAction(R.string.cancel)
                                            .negativeActionClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    filterCountryPicker.dismiss();
                                                }
                                            });
                                    filterCountryPicker.positiveAction(R.string.done)
                                            .positiveActionClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // On done, the map is created if needed. With a
                                                    // selection it is cleared and refilled: the key is
                                                    // the list index plus "_key" and the value is the
                                                    // region's calling code. For example, an entry
                                                    // ending in "- FR" stores "33". Without a selection
                                                    // the display text goes back to the default
                                                    // description.
                                                    if (mProfile.filterCountry.mapFilter == null)
                                                        mProfile.filterCountry.mapFilter = new HashMap<>();
                                                    int[] selectedIndexes = filterCountryPicker.getSelectedIndexes();
                                                    CharSequence[] charSequences = filterCountryPicker.getSelectedValues();
                                                    if (selectedIndexes != null && selectedIndexes.length > 0) {
                                                        String filters = "";
                                                        mProfile.filterCountry.mapFilter.clear();
                                                        for (int i = 0; i < selectedIndexes.length; i++) {
                                                            // Each label is "Name - REGION". The part before the
                                                            // last "-" is shown in the summary, and the part after
                                                            // it is the region code.
                                                            String[] country = charSequences[i].toString().split("-(?=[^-]*$)");
                                                            // Region names are gathered into the summary, each
                                                            // followed by ", ".
                                                            filters += country[0].trim() + ", ";
                                                            int cc = PhoneNumberUtil.getInstance().getCountryCodeForRegion(country[1].trim());
                                                            if (!mProfile.filterCountry.mapFilter.containsKey(selectedIndexes[i] + "_key"))
                                                                mProfile.filterCountry.mapFilter.put(selectedIndexes[i] + "_key", cc + "");
                                                        }
                                                        // Drops the last separator: "France, Japan, "
                                                        // becomes "France, Japan".
                                                        filters = filters.substring(0, filters.length() - 2);
                                                        mProfile.filterCountry.nameDisplay = getString(R.string.filter_for_country) + filters;
                                                    } else {
                                                        mProfile.filterCountry.nameDisplay = getString(R.string.filter_country_description);
                                                    }
                                                    hasModifyProfile = true;
                                                    filterCountryPicker.dismiss();
                                                    // Refreshes the group rows so the new display text
                                                    // shows.
                                                    mAdaRuleSelected.notifyDataSetChanged();
                                                }
                                            });
                                }
                                filterCountryPicker.show();
                                break;
                            case "length":
                                // Length list built once with entries "1" to "20". Index i holds i
                                // + 1, so index 4 is "5".
                                if (filterLengthPicker == null) {
                                    filterLengthPicker = new SimpleDialog(mContext, R.style.Custom_Material_App_Dialog_Light);
                                    filterLengthPicker.checkBoxStyle(R.style.StrokeSmall_CheckBox);
                                    filterLengthPicker.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    filterLengthPicker.setPaddingHorizontal(8);
                                    filterLengthPicker.setPaddingVertical(4);
                                    String first = getString(R.string.filter_length_title).toUpperCase();
                                    String end = getString(R.string.description_rule_filter_length);
                                    SpannableStringBuilder spannable = new SpannableStringBuilder(first + "\n" + end);
                                    spannable.setSpan(new RelativeSizeSpan(1.1f), 0, first.length(), 0);
                                    spannable.setSpan(new RelativeSizeSpan(0.8f), first.length(), spannable.length(), 0);
                                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorControlNormal)), first.length(),spannable.length(), 0);
                                    filterLengthPicker.setTitle(spannable);
                                    final String entries[] = new String[20];
                                    for (int i = 0; i < 20; i++)
                                        entries[i] = i + 1 + "";
                                    // Saved choices are restored from keys made of an index plus
                                    // "_key", as for the country filter. A null or empty map
                                    // preselects nothing.
                                    if (mProfile.filterLength.mapFilter == null || mProfile.filterLength.mapFilter.size() == 0) {
                                        filterLengthPicker.multiChoiceItems(entries);
                                    } else {
                                        int[] items = new int[mProfile.filterLength.mapFilter.size()];
                                        int index = 0;
                                        for (Iterator<String> it = mProfile.filterLength.mapFilter.keySet().iterator(); it.hasNext(); index++) {
                                            String key = it.next();
                                            items[index] = Integer.valueOf(key.substring(0, key.length() - "_key".length()));
                                        }
                                        filterLengthPicker.multiChoiceItems(entries, items);
                                    }

                                    filterLengthPicker.negativeAction(R.string.cancel)
                                            .negativeActionClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    filterLengthPicker.dismiss();
                                                }
                                            });
                                    filterLengthPicker.positiveAction(R.string.done)
                                            .positiveActionClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // On done, with a selection the map is cleared and
                                                    // refilled with the chosen entry texts, and the
                                                    // display text lists them. Picking "3" and "5" shows
                                                    // "3, 5" after the filter_for_length text. Without a
                                                    // selection the display text goes back to the
                                                    // default description.
                                                    int[] selectedIndexes = filterLengthPicker.getSelectedIndexes();
                                                    CharSequence[] charSequences = filterLengthPicker.getSelectedValues();
                                                    if (mProfile.filterLength.mapFilter == null)
                                                        mProfile.filterLength.mapFilter = new HashMap<>();
                                                    if (selectedIndexes != null && selectedIndexes.length > 0) {
                                                        String filters = "";
                                                        mProfile.filterLength.mapFilter.clear();
                                                        for (int i = 0; i < selectedIndexes.length; i++) {
                                                            // The entries hold no dash, so the split returns the
                                                            // whole text: "5" stays "5".
                                                            String length = charSequences[i].toString().split("-")[0];
                                                            filters += length + ", ";
                                                            mProfile.filterLength.mapFilter.put(selectedIndexes[i] + "+key", charSequences[i] + "");
                                                        }
                                                        filters = filters.substring(0, filters.length() - 2);
                                                        mProfile.filterLength.nameDisplay = getString(R.string.filter_for_length) + filters;
                                                    } else {
                                                        mProfile.filterLength.nameDisplay = getString(R.string.filter_length_description);
                                                    }
                                                    hasModifyProfile = true;
                                                    filterLengthPicker.dismiss();
                                                    mAdaRuleSelected.notifyDataSetChanged();
                                                }
                                            });
                                }
                                filterLengthPicker.show();
                                break;
                            case "reply_once":
                                break;
                        }
                    }
                });
            }

            // Parent rows record their expanded state on the model. Expanding one stores its
            // position and holder, so the next layout pass scrolls to it.
            @Override
            protected void populateParentViewHolder(final RuleParentViewHolder viewHolder, final RuleParent model, final int position) {
                viewHolder.setExpandCollapseListener(new RuleParentViewHolder.OnExpandCollapseListener() {
                    @Override
                    public void onItemExpanded(boolean isExpaned) {
                        model.isExpanded = isExpaned;
                        if (isExpaned) {
                            mIndexNewRule = position;
                            ProfileDetailFragment.this.viewHolder = viewHolder;
                        }
                    }
                });
                viewHolder.bind(model);
            }
        };
        // Nested scrolling is turned off, so the list moves as part of the enclosing
        // NestedScrollView rather than scrolling on its own.
        mLvRuleSelected = Utils.findViewById(mainView, R.id.mRecycleRules);
        mLvRuleSelected.setNestedScrollingEnabled(false);
        mLvRuleSelected.setAdapter(mAdaRuleSelected);
        mLvRuleSelected.setLayoutManager(new LinearLayoutManager(context));
        mLvRuleSelected.addItemDecoration(new SimpleDividerItemDecoration(context));

        // Rows can be swiped left or right to remove them. Moves are refused and long-press drag
        // is off.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return true;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        // view type 0 is a parent row, anything else a child row
                        if (viewHolder.getItemViewType() == 0) {
                            // A parent row removes its whole group: from the list, from the
                            // profile through its tag, and back into the pick list.
                            RuleParentViewHolder vh = (RuleParentViewHolder) viewHolder;
                            int posParent = vh.getParentAdapterPosition();
                            RuleParent ruleParent = mListRuleSelected.remove(posParent);
                            mProfile.remove(ruleParent.tag);
                            mRuleAdapter.addItemAt(ruleParent.tag);
                            mAdaRuleSelected.notifyParentItemRemoved(posParent);
                        } else {
                            // For a child row, when the group has more than one child only that
                            // rule is removed: from the group, and through removeChild at the same
                            // position from the profile. Swiping SMS under replies, for example,
                            // leaves the call rule. Swiping the last child removes the whole
                            // group. Either way the kind returns to the pick list, so the group
                            // can be completed again.
                            ChildViewHolder vh = (ChildViewHolder) viewHolder;
                            int posParent = vh.getParentAdapterPosition();
                            RuleParent ruleParent = mListRuleSelected.get(posParent);
                            List<RuleObject> listChild = ruleParent.getChildItemList();
                            if (listChild.size() > 1) {
                                int posChild = vh.getChildAdapterPosition();
                                RuleObject rule = listChild.remove(posChild);
                                mProfile.removeChild(rule.tag, posChild);
                                mAdaRuleSelected.notifyChildItemRemoved(posParent, posChild);
                            } else {
                                mListRuleSelected.remove(posParent);
                                mProfile.remove(ruleParent.tag);
                                mAdaRuleSelected.notifyParentItemRemoved(posParent);
                            }
                            mRuleAdapter.addItemAt(ruleParent.tag);
                            mAdaRuleSelected.notifyDataSetChanged();

                            // During the tour a child swipe is the last step, and the pointer
                            // moves to the save action in the host toolbar.
                            if (noShowGuide) {
                                if (mTutorialHandler.getOverlay() != null)
                                    mTutorialHandler.cleanUp();
                                mTutorialHandler.with(TourGuide.Technique.Click)
                                        .setPointer(new Pointer().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                                        .setToolTip(new ToolTip()
                                                .setTitle(getString(R.string.guide_save_profile_title))
                                                .setDescription(getString(R.string.guide_save_profile_desc))
                                                .setGravity(Gravity.START | Gravity.BOTTOM))
                                        .setOverlay(new Overlay()
                                                .setStyle(Overlay.Style.Circle));
                                Toolbar toolbar = (Toolbar) ((MainAutoReplyActivity) mContext).findViewById(R.id.toolbar);
                                nextGuide(toolbar.findViewById(R.id.action_save_profile));
                            }

                        }
                        // Any swipe, on a parent or a child row, marks the profile modified.
                        hasModifyProfile = true;
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }
                };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mLvRuleSelected);

        // Pending scrolls wait for a layout pass, when new or expanded rows have their positions.
        // Resetting to -1 keeps later layout passes from scrolling again.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mIndexNewRule >= 0) {
                    scrollTo(mIndexNewRule);
                    mIndexNewRule = -1;
                }
            }
        };
        scrollView = Utils.findViewById(mainView, R.id.scrollView);
        // Kept in a field so onDestroyView can remove this same listener.
        scrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Builds the pick list shown in the reveal layout's second view, one Rule per kind. The number
     * given to each Rule matches the index newRuleParent gives the same tag: replies 0, times 1,
     * receivers 2, filters 3, replyOnce 4, pokemon 5.
     */
    private void initSecondView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        mLvRuleToSelect = (RecyclerView) inflater.inflate(R.layout.recyclerview_rule, null, false);
        mLvRuleToSelect.setHasFixedSize(true);
        LinearLayoutManager mManager = new LinearLayoutManager(context);
        // Rows stack from the end, so the list fills upward from the bottom.
        mManager.setStackFromEnd(true);
        mLvRuleToSelect.setLayoutManager(mManager);
        ArrayList<Rule> datasets = new ArrayList<>();
        Rule ruleReply = new Rule("replies",
                0,
                getString(R.string.rule_reply_to_title),
                getString(R.string.rule_reply_to_description),
                R.drawable.ic_rule_reply_to,
                true, true);
        Rule ruleReceiver = new Rule("receivers",
                2,
                getString(R.string.rule_receiver_title),
                getString(R.string.rule_receiver_description),
                R.drawable.ic_rule_receiver,
                true, true);
        Rule ruleTime = new Rule("times",
                1,
                getString(R.string.rule_time_title),
                getString(R.string.rule_time_description),
                R.drawable.ic_rule_time,
                true, true);
        Rule ruleFilter = new Rule("filters",
                3,
                getString(R.string.rule_filter_title),
                getString(R.string.rule_filter_description),
                R.drawable.ic_rule_filter_number,
                true, true);
        Rule ruleReplyOnce = new Rule("replyOnce",
                4,
                getString(R.string.rule_reply_once_title),
                getString(R.string.rule_reply_once_description),
                R.drawable.ic_rule_reply_once,
                true, true);
        Rule ruleReplyOnPkm = new Rule("pokemon",
                5,
                getString(R.string.rule_reply_on_pokemon_go),
                getString(R.string.rule_reply_on_pkm_description),
                R.drawable.ic_lb_pokemon,
                true, true);
        datasets.add(ruleReply);
        datasets.add(ruleTime);
        datasets.add(ruleReceiver);
        datasets.add(ruleFilter);
        datasets.add(ruleReplyOnce);
        datasets.add(ruleReplyOnPkm);

        mRuleAdapter = new RuleAdapter(datasets) {
            // Binds a pick list row. The "pokemon" row acts only for subscribers; for anyone else
            // a tap clicks the floating button and shows the subscribe info dialog instead.
            @Override
            public void populateViewHolder(RuleViewHolder viewHolder, final Rule model, final int position) {
                viewHolder.bindToPost(model);
                final boolean isSubscribe = Subscriber.getInstance().isSubscribe(mContext);
                if (model.tagRule.compareTo("pokemon") != 0 || isSubscribe) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap guard drops taps until it is cleared. The floating button is
                            // then clicked from code, as a user tap on it would be, before the
                            // chosen kind is applied.
                            if (!mHasClickedRule) {
                                mHasClickedRule = true;
                                mBtnAddRule.performClick();
                                switch (model.tagRule) {
                                    // Replies: with neither reply rule present, both are created,
                                    // call first. With one present, the group is found or made and
                                    // the missing one is added, the call rule at index 0 and SMS
                                    // at the end, so the order stays call then SMS. The kind
                                    // leaves the pick list in every case.
                                    case "replies":
                                        mRuleAdapter.removeItem("replies");
                                        RuleParent ruleParent;
                                        if (mProfile.replyToCall == null && mProfile.replyToSMS == null){
                                            mProfile.replyToSMS = new RuleReplyTo("sms");
                                            mProfile.replyToSMS.nameDisplay = getString(R.string.message);
                                            mProfile.replyToCall = new RuleReplyTo("incoming");
                                            mProfile.replyToCall.nameDisplay = getString(R.string.phone_call);
                                            List<RuleObject> childList = new ArrayList<>();
                                            childList.add(mProfile.replyToCall);
                                            childList.add(mProfile.replyToSMS);
                                            ruleParent = newRuleParent("replies");
                                            ruleParent.setChildItemList(childList);
                                            mListRuleSelected.add(ruleParent);
                                        }else {
                                            ruleParent = getRuleParentByTag("replies");
                                            if (ruleParent == null) {
                                                ruleParent = newRuleParent("replies");
                                                List<RuleObject> childList = new ArrayList<>();
                                                ruleParent.setChildItemList(childList);
                                                mListRuleSelected.add(ruleParent);
                                            }
                                            List<RuleObject> childList = ruleParent.getChildItemList();
                                            if (mProfile.replyToCall == null) {
                                                mProfile.replyToCall = new RuleReplyTo("incoming");
                                                mProfile.replyToCall.nameDisplay = getString(R.string.phone_call);
                                                childList.add(0, mProfile.replyToCall);
                                            }
                                            if (mProfile.replyToSMS == null) {
                                                mProfile.replyToSMS = new RuleReplyTo("sms");
                                                mProfile.replyToSMS.nameDisplay = getString(R.string.message);
                                                childList.add(mProfile.replyToSMS);
                                            }
                                        }
                                        mAdaRuleSelected.notifyDataChanged(mListRuleSelected);
                                        // Expanding the group also sets the pending scroll index
                                        // for it.
                                        mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex(ruleParent);
                                        break;
                                    case "times":
                                        // Times and receivers are added by their picker callbacks,
                                        // not here. A null rule with -1 asks the timer picker for
                                        // a new rule.
                                        showTimePicker(null, -1);
                                        break;
                                    case "receivers":
                                        showContactsPicker();
                                        break;
                                    case "filters":
                                        // Filters follow the replies pattern, with country first
                                        // and length second. When the country filter already
                                        // exists, a new length filter is appended.
                                        mRuleAdapter.removeItem("filters");
                                        RuleParent ruleFilter;
                                        if (mProfile.filterCountry == null && mProfile.filterLength == null){
                                            mProfile.filterLength = new RuleFilter("length");
                                            mProfile.filterLength.nameDisplay = getString(R.string.filter_length_description);
                                            mProfile.filterCountry = new RuleFilter("code");
                                            mProfile.filterCountry.nameDisplay = getString(R.string.filter_country_description);
                                            List<RuleObject> mListFilters = new ArrayList<>();
                                            ruleFilter = newRuleParent("filters");
                                            ruleFilter.setChildItemList(mListFilters);
                                            mListRuleSelected.add(ruleFilter);
                                            mListFilters.add(mProfile.filterCountry);
                                            mListFilters.add(mProfile.filterLength);
                                        }else {
                                            ruleFilter = getRuleParentByTag("filters");
                                            if (ruleFilter == null) {
                                                ruleFilter = newRuleParent("filters");
                                                List<RuleObject> mListFilters = new ArrayList<>();
                                                ruleFilter.setChildItemList(mListFilters);
                                                mListRuleSelected.add(ruleFilter);
                                            }
                                            List<RuleObject> mListFilters = ruleFilter.getChildItemList();
                                            if (mProfile.filterCountry == null) {
                                                mProfile.filterCountry = new RuleFilter("code");
                                                mProfile.filterCountry.nameDisplay = getString(R.string.filter_country_description);
                                                mListFilters.add(0, mProfile.filterCountry);
                                            }else {
                                                mProfile.filterLength = new RuleFilter("length");
                                                mProfile.filterLength.nameDisplay = getString(R.string.filter_length_description);
                                                mListFilters.add(mProfile.filterLength);
                                            }
                                        }
                                        mAdaRuleSelected.notifyDataChanged(mListRuleSelected);
                                        mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex(ruleFilter);
                                        break;
                                    case "replyOnce":
                                        // Reply-once creates a fresh rule with its default text as
                                        // the group's single child.
                                        mRuleAdapter.removeItem("replyOnce");
                                        mProfile.replyOnce = new RuleReplyOnce();
                                        mProfile.replyOnce.nameDisplay = getString(R.string.rule_reply_once_description);
                                        List<RuleObject> mListRuleOnce = new ArrayList<>();
                                        mListRuleOnce.add(mProfile.replyOnce);
                                        RuleParent ruleParentOnce = newRuleParent("replyOnce");
                                        ruleParentOnce.setChildItemList(mListRuleOnce);
                                        mListRuleSelected.add(ruleParentOnce);
                                        mAdaRuleSelected.notifyDataChanged(mListRuleSelected);
                                        mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex(ruleParentOnce);
                                        break;
                                    case "pokemon":
                                        // Needs usage access. Without it, an alert offers to open
                                        // the usage access settings. Either button clears the tap
                                        // guard and the rule is not added, so the user taps the
                                        // row again after granting access.
                                        if (!Utils.hasUsageStatsPermission(mContext)){
                                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    switch (which){
                                                        case DialogInterface.BUTTON_POSITIVE:
                                                            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                            startActivity(intent);
                                                            break;
                                                        case DialogInterface.BUTTON_NEGATIVE:
                                                            break;
                                                    }
                                                    mHasClickedRule = false;
                                                }
                                            };
                                            // Both buttons share the listener above, which tells
                                            // them apart by the which code.
                                            new AlertDialog.Builder(mContext).setMessage("V\u1edbi Android t\u1eeb h\u1ec7 \u0111i\u1ec1u h\u00e0nh Marshmallow (6.0) tr\u1edf l\u00ean b\u1ea1n c\u1ea7n c\u1ea5p ph\u00e9p cho \u1ee9ng d\u1ee5ng quy\u1ec1n truy c\u1eadp \u0111\u1ec3 ch\u1ee9c n\u0103ng Pokemon ho\u1ea1t \u0111\u1ed9ng ch\u00ednh x\u00e1c. Nh\u1ea5n \"C\u1ea5p ngay\" \u0111\u1ec3 \u0111\u1ebfn giao di\u1ec7n c\u1ea5p quy\u1ec1n ho\u1eb7c \"H\u1ee7y\" \u0111\u1ec3 lo\u1ea1i b\u1ecf t\u00f9y ch\u1ecdn n\u00e0y.")
                                                    .setPositiveButton(R.string.permission_grant_btn, onClickListener)
                                                    .setNegativeButton(R.string.cancel, onClickListener)
                                                    .create()
                                                    .show();
                                            break;
                                        }
                                        // Same steps as the lb_pokemon label preset: the existing
                                        // replyOnPkm is marked active with its description and
                                        // shown as a one-child group.
                                        mRuleAdapter.removeItem("pokemon");
                                        mProfile.replyOnPkm.nameDisplay = getString(R.string.rule_reply_on_pkm_description);
                                        mProfile.replyOnPkm.isActive = true;
                                        List<RuleObject> mListRulePkm = new ArrayList<>();
                                        mListRulePkm.add(mProfile.replyOnPkm);
                                        RuleParent ruleParentPkm = newRuleParent("pokemon");
                                        ruleParentPkm.setChildItemList(mListRulePkm);
                                        mListRuleSelected.add(ruleParentPkm);
                                        mAdaRuleSelected.notifyDataChanged(mListRuleSelected);
                                        mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex(ruleParentPkm);
                                        break;
                                }
                            }
                        }
                    });
                }else {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mHasClickedRule){
                                mHasClickedRule = true;
                                mBtnAddRule.performClick();
                                // Non-subscriber path: clicks the floating button from code and
                                // shows the subscribe info dialog instead of adding the rule.
                                DialogPurchaseInfo.showDialogSubscribeInfo(mContext);
                            }
                        }
                    });
                }

            }
        };
        mLvRuleToSelect.setAdapter(mRuleAdapter);
        // The pick list is pinned to the bottom of the reveal layout at full width, with a 72 dp
        // bottom margin converted to pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = Utils.convertDpToPx(context, 72);
        mRevealFrameLayout.setSecondView(mLvRuleToSelect, layoutParams);
    }

    /**
     * Scrolls the enclosing scroll view to a group. A holder recorded by a manual expansion comes
     * first: the view scrolls to its top and the holder is cleared. Otherwise a negative index
     * does nothing. During the tour the index is not used; once three or more rows are attached,
     * the swipe-to-remove step is shown on the second row.
     */
    private void scrollTo(int positionGroup) {
        if (viewHolder != null) {
            Rect out = new Rect();
            scrollView.offsetDescendantRectToMyCoords(viewHolder.itemView, out);
            scrollView.smoothScrollTo(0, out.top);
            viewHolder = null;
            return;
        }
        if (positionGroup < 0) return;
        if (noShowGuide) {
            if (mLvRuleSelected.getChildCount() >= 3) {
                if (mTutorialHandler.getOverlay() != null)
                    mTutorialHandler.cleanUp();
                // Touch stays off until nextGuide plays the swipe step and turns it back on.
                mRevealFrameLayout.setCanTouch(false);
                mTutorialHandler.with(TourGuide.Technique.HorizontalLeft)
                        .motionType(TourGuide.MotionType.SwipeOnly)
                        .setPointer(new Pointer().setGravity(Gravity.CENTER))
                        .setToolTip(new ToolTip()
                                .setTitle(getString(R.string.guide_opt_remove_title))
                                .setDescription(getString(R.string.guide_opt_remove_des))
                                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                        .setOverlay(new Overlay()
                                .setStyle(Overlay.Style.Rectangle));
                nextGuide(mLvRuleSelected.getChildAt(1));
            }
            return;
        }
        // Outside the tour a scroll follows an added group, so the profile is marked modified.
        hasModifyProfile = true;
        try {
            // The index counts groups, while getChildCount counts attached row views, so the index
            // is clamped to the last attached row. Index 5 with 3 rows attached becomes 2, and the
            // view then scrolls to that row's bottom.
            if (positionGroup >= mLvRuleSelected.getChildCount())
                positionGroup = mLvRuleSelected.getChildCount() - 1;
            if (positionGroup >= 0){
                View childView = mLvRuleSelected.getChildAt(positionGroup);
                Rect out = new Rect();
                scrollView.offsetDescendantRectToMyCoords(childView, out);
                scrollView.smoothScrollTo(0, out.bottom);
            }
        } catch (NullPointerException e) {
            // A missing row view is reported to crash reporting and logged instead of ending the
            // app.
            FirebaseCrash.report(e);
            Log.e(TAG, "onClick: null mIndexNewRule ", e);
        }
    }

    /**
     * Fills the fields and rebuilds the selected groups from mProfile in a fixed order, marking
     * each restored group isOlder. It must run after initSecondView, since it removes kinds from
     * mRuleAdapter. A kind leaves the pick list only when its group is complete: replies and
     * filters need both of their rules, receivers, replyOnce and pokemon leave once present, and
     * times stays so more time rules can be added.
     */
    private void initDataProfile() {
        etNameProfile.setSupportMode(1);
        // During the tour the name field shows an example name instead of the profile's name.
        if (noShowGuide)
            etNameProfile.setText(getString(R.string.guide_name_profile_ex));
        else
            etNameProfile.setText(mProfile.name);
        etNameProfile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Above Constants.MaxLengthProfileName characters an error is shown, and once the
                // text is back within the limit any shown error is cleared. The text itself is
                // never cut.
                if (s.length() > Constants.MaxLengthProfileName) {
                    etNameProfile.setError(String.format(getString(R.string.maxLengthProfileName), Constants.MaxLengthProfileName));
                } else {
                    if (etNameProfile.getError() != null && etNameProfile.getError().length() > 0)
                        etNameProfile.clearError();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes after this watcher is attached mark the profile modified. The setText
                // above runs before it, so loading the name does not.
                hasModifyProfile = true;
            }
        });
        spnLabels.setText(mProfile.label);
        etMessage.setText(mProfile.msg);
        // Children keep the order call then SMS, the same order the add paths use.
        if (mProfile.replyToCall != null || mProfile.replyToSMS != null) {
            List<RuleObject> childList = new ArrayList<>();
            if (mProfile.replyToCall != null)
                childList.add(mProfile.replyToCall);
            if (mProfile.replyToSMS != null)
                childList.add(mProfile.replyToSMS);
            RuleParent ruleParent = newRuleParent("replies");
            ruleParent.isOlder = true;
            ruleParent.setChildItemList(childList);
            mListRuleSelected.add(ruleParent);
            if (mProfile.replyToCall != null && mProfile.replyToSMS != null)
                mRuleAdapter.removeItem("replies");
        }
        if (mProfile.receiver != null) {
            List<RuleObject> childList = new ArrayList<>();
            childList.add(mProfile.receiver);
            RuleParent ruleParent = newRuleParent("receivers");
            ruleParent.isOlder = true;
            ruleParent.setChildItemList(childList);
            mListRuleSelected.add(ruleParent);
            mRuleAdapter.removeItem("receivers");
        }
        if (mProfile.filterCountry!= null || mProfile.filterLength!= null) {
            List<RuleObject> childList = new ArrayList<>();
            if (mProfile.filterCountry != null)
                childList.add(mProfile.filterCountry);
            if (mProfile.filterLength!= null)
                childList.add(mProfile.filterLength);
            RuleParent ruleParent = newRuleParent("filters");
            ruleParent.isOlder = true;
            ruleParent.setChildItemList(childList);
            mListRuleSelected.add(ruleParent);
            if (mProfile.filterCountry!= null && mProfile.filterLength != null)
                mRuleAdapter.removeItem("filters");
        }
        if (mProfile.replyOnce != null) {
            List<RuleObject> childList = new ArrayList<>();
            childList.add(mProfile.replyOnce);
            RuleParent ruleParent = newRuleParent("replyOnce");
            ruleParent.isOlder = true;
            ruleParent.setChildItemList(childList);
            mListRuleSelected.add(ruleParent);
            mRuleAdapter.removeItem("replyOnce");
        }
        // Time rules are added one by one in profile order, so child positions match indexes in
        // mProfile.time, which the timer callback relies on when it replaces a rule.
        if (mProfile.time != null && mProfile.time.size() > 0) {
            List<RuleObject> childList = new ArrayList<>();
            for (RuleTime timerRule : mProfile.time) {
                childList.add(timerRule);
            }
            RuleParent ruleParent = newRuleParent("times");
            ruleParent.isOlder = true;
            ruleParent.setChildItemList(childList);
            mListRuleSelected.add(ruleParent);
        }
        // The pokemon group is shown only when the rule exists and is active.
        if (mProfile.replyOnPkm != null && mProfile.replyOnPkm.isActive) {
            List<RuleObject> childList = new ArrayList<>();
            childList.add(mProfile.replyOnPkm);
            RuleParent ruleParent = newRuleParent("pokemon");
            ruleParent.isOlder = true;
            ruleParent.setChildItemList(childList);
            mListRuleSelected.add(ruleParent);
            mRuleAdapter.removeItem("pokemon");
        }
        // One full refresh after all groups are added.
        mAdaRuleSelected.notifyDataChanged(mListRuleSelected);
    }

    /**
     * Creates an empty group for a tag, with its title and a sort index from 0 to 5 in the same
     * order as the pick list Rules. The caller sets the children and adds the group to
     * mListRuleSelected.
     */
    private RuleParent newRuleParent(String tag) {
        RuleParent parent = new RuleParent();
        switch (tag) {
            case "replies":
                parent.name = getString(R.string.rule_reply_to_title);
                parent.index = 0;
                break;
            case "times":
                parent.name = getString(R.string.rule_time_title);
                parent.index = 1;
                break;
            case "receivers":
                parent.name = getString(R.string.rule_receiver_title);
                parent.index = 2;
                break;
            case "filters":
                parent.name = getString(R.string.rule_filter_title);
                parent.index = 3;
                break;
            case "replyOnce":
                parent.name = getString(R.string.rule_reply_once_title);
                parent.index = 4;
                break;
            case "pokemon":
                parent.name = getString(R.string.rule_reply_on_pokemon_go);
                parent.index = 5;
                break;
        }
        parent.tag = tag;
        return parent;
    }

    /**
     * Linear search of the selected groups. Returns the first group whose tag equals tag, or null
     * when that kind is not shown.
     */
    private RuleParent getRuleParentByTag(String tag) {
        for (RuleParent ruleParent : mListRuleSelected) {
            if (ruleParent.tag.compareTo(tag) == 0)
                return ruleParent;
        }
        return null;
    }

    /**
     * Receives the contacts picker result. Cancel drops the picker reference. A change stores a
     * new RuleReceiver built from the result, creates the receivers group if absent, replaces its
     * children with that single receiver, expands it and marks the profile modified.
     */
    ContactsPicker.OnContactsSelectedListener contactPickerListener = new ContactsPicker.OnContactsSelectedListener() {
        @Override
        public void onCancel() {
            mPickerContact = null;
        }

        @Override
        public void onChanged(RuleReceiver ruleReceiver) {
            mRuleAdapter.removeItem("receivers");
            mProfile.receiver = new RuleReceiver(ruleReceiver);
            RuleParent ruleParent = getRuleParentByTag("receivers");
            if (ruleParent == null) {
                ruleParent = newRuleParent("receivers");
                mListRuleSelected.add(ruleParent);
            }
            List<RuleObject> listReceiver = new ArrayList<>();
            listReceiver.add(mProfile.receiver);
            ruleParent.setChildItemList(listReceiver);
            mAdaRuleSelected.notifyDataChanged(mListRuleSelected);
            mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex(ruleParent);
            hasModifyProfile = true;
        }
    };
    private ContactsPicker mPickerContact;

    /**
     * A new picker is made on each call, starting from the current receiver, which may be null.
     */
    private void showContactsPicker() {
        mPickerContact = new ContactsPicker(mContext, contactPickerListener);
        mPickerContact.show(mProfile.receiver);
    }

    private DialogCommon mDialogCommon;
    /**
     * Reentrancy flag for the hang-up switch listener, described in that listener.
     */
    private boolean swActiveUserClick;

    private TimerPicker.OnTimerDialogCallback onTimerDialogCallback = new TimerPicker.OnTimerDialogCallback() {
        @Override
        public void onTimerPickerCancel() {

        }

        // Adds or replaces a time rule, keeping the group's child list and mProfile.time aligned
        // by position. A negative index adds: an "always" rule is skipped when the profile already
        // has one, so a second always pick changes nothing, while a timed rule is appended. A
        // non-negative index replaces the rule at that position in both lists.
        @Override
        public void onTimerPickerSet(RuleTime rule, int indexOfRule) {
            // The profile's time list is created on first use, so the always check below can loop
            // over it.
            if (mProfile.time == null)
                mProfile.time = new ArrayList<>();
            RuleParent ruleParent = getRuleParentByTag("times");
            if (ruleParent == null) {
                ruleParent = newRuleParent("times");
                List<RuleObject> listTimes = new ArrayList<>();
                ruleParent.setChildItemList(listTimes);
                mListRuleSelected.add(ruleParent);
            }
            List<RuleObject> listTime = ruleParent.getChildItemList();
            if (indexOfRule < 0) {
                // new TimerRule
                // check if data set has contain one TimerRule always
                boolean hasAlwaysTimeRule = false;
                for (RuleTime timeRule : mProfile.time) {
                    if (timeRule.always) {
                        hasAlwaysTimeRule = true;
                        break;
                    }
                }
                if (!hasAlwaysTimeRule || !rule.always) {
                    listTime.add(rule);
                    mProfile.time.add(rule);
                }
            } else {
                listTime.remove(indexOfRule);
                mProfile.time.remove(indexOfRule);
                listTime.add(indexOfRule, rule);
                mProfile.time.add(indexOfRule, rule);
            }
            // timeLabel becomes the always text when the rule just set is an always rule, and
            // otherwise the name of the first rule in mProfile.time.
            if (rule.always)
                mProfile.timeLabel = getString(R.string.always);
            else mProfile.timeLabel = mProfile.time.get(0).name;
            mAdaRuleSelected.notifyDataChanged(mListRuleSelected);
            mIndexNewRule = mAdaRuleSelected.notifyToExpandIndex(ruleParent);
            hasModifyProfile = true;
        }
    };

    /**
     * One picker is reused. A null rule with -1 means a new rule; otherwise the given rule at that
     * position is edited.
     */
    private void showTimePicker(RuleTime ruleTime, int indexRule) {
        if (mPickerTimer == null)
            mPickerTimer = new TimerPicker(mContext, onTimerDialogCallback);
        mPickerTimer.show(ruleTime, indexRule);
    }

    /**
     * The save action writes the profile. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save_profile:
                saveProfile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the text fields into mProfile, lets insertPropertyMissing fill the remaining
     * properties, then writes toMap() under profiles/<pId>, replacing any earlier value there.
     * setValue throws DatabaseException on values it cannot store; that case is reported and a
     * failure toast is shown. The listener's onBack runs after either outcome.
     */
    public void saveProfile() {
        mProfile.name = etNameProfile.getText().toString();
        mProfile.msg = etMessage.getText().toString();
        mProfile.insertPropertyMissing(mContext);
        DatabaseReference mDatabase = Utils.getRefUserNodeData(mContext);
        try {
            mDatabase.child("profiles").child(mProfile.pId).setValue(mProfile.toMap());
            Toast.makeText(mContext, String.format(getString(R.string.save_profile_msg), mProfile.name), Toast.LENGTH_SHORT).show();
        } catch (DatabaseException ex) {
            FirebaseCrash.report(ex);
            Toast.makeText(mContext, "Save failed", Toast.LENGTH_SHORT).show();
        }
        if (mListener != null)
            mListener.onBack();
    }

    /**
     * Runs before the other callbacks here. Stores the context, sets the tour flag, builds the
     * message length watcher and requires the host to implement ProfileDetailInteractionListener,
     * throwing otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        noShowGuide = !Utils.isShowGuide(mContext, false);
        textWatcherLengthSms = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For non-subscribers, each change that leaves the text longer than the configured
                // cap shows the subscribe info dialog. With a cap of 160, typing the 161st
                // character and each one after it shows the dialog again.
                if (!Subscriber.getInstance().isSubscribe(mContext))
                    if (editable.toString().length() > Subscriber.getInstance().getProfileConfig().getMaxLengthSms()) {
                        DialogPurchaseInfo.showDialogSubscribeInfo(mContext);
                    }
                hasModifyProfile = true;
            }
        };
        DialogProgress.getInstance(context);
        if (context instanceof ProfileDetailInteractionListener) {
            mListener = (ProfileDetailInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ProfileInteractionListener");
        }
    }
    /**
     * Shared US-ASCII encoder, read by isASCIIv2.
     */
    private static CharsetEncoder encoder = Charset.forName("US-ASCII").newEncoder();
    /**
     * True when every char is below 128, checked one char at a time.
     */
    boolean isASCIIv1(String s) {
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) >= 128)
                return false;
        return true;
    }
    /**
     * The same test done through the encoder: canEncode is true only when every char maps to
     * US-ASCII.
     */
    boolean isASCIIv2(String Name) {
        return encoder.canEncode(Name);
    }

    /**
     * Dismisses the shared dialog and the contacts picker, so neither stays showing while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        if (mDialogCommon != null)
            mDialogCommon.dismiss();
        if (mPickerContact != null)
            mPickerContact.dismiss();
        super.onPause();
    }

    /**
     * When there are changes, asks whether to save. Save calls saveProfile, which already calls
     * onBack, then dismisses. Discard dismisses and calls onBack. Touching outside or pressing
     * back closes the dialog and stays on this screen. Without changes it leaves at once.
     */
    public void requestSaveProfile() {
        if (hasModifyProfile) {
            final SimpleDialog dialog = new SimpleDialog(mContext);
            dialog.setTitle(getString(R.string.question_save_profile));
            dialog.message(getString(R.string.question_save_profile_msg));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.positiveAction(R.string.action_save)
                    .positiveActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveProfile();
                            dialog.dismiss();
                        }
                    });
            dialog.negativeAction(R.string.discard)
                    .negativeActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (mListener != null)
                                mListener.onBack();
                        }
                    });
            dialog.show();
        } else if (mListener != null)
            mListener.onBack();
    }

    /**
     * Current button state, STATE_BUTTON_ADD or STATE_BUTTON_CANCEL. onShow and onHide update it,
     * and it indexes mIconIdsArray.
     */
    int stateButton = STATE_BUTTON_CANCEL;

    /**
     * Plays the prepared tour step on view 400 ms later, through a Handler on the calling thread's
     * looper. Touch on the reveal layout stays off until then, so the user cannot act before the
     * step appears. The TimerTask serves only as a Runnable.
     */
    private void nextGuide(final View view) {
        mRevealFrameLayout.setCanTouch(false);
        new Handler().postDelayed(new TimerTask() {
            @Override
            public void run() {
                mTutorialHandler.playOn(view);
                mRevealFrameLayout.setCanTouch(true);
            }
        }, 400);
    }

    /**
     * Hides the keyboard for whichever field has focus and removes the layout listener from the
     * same scroll view it was added to.
     */
    @Override
    public void onDestroyView() {
        if (etMessage.isFocused()) {
            hideKeyboard(mContext, etMessage);
        } else if (etNameProfile.isFocused()) {
            hideKeyboard(mContext, etNameProfile);
        }
        scrollView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(onGlobalLayoutListener);
        super.onDestroyView();
    }

    /**
     * Drops the host listener, empties and releases the selected group list, and clears the stored
     * holder.
     */
    @Override
    public void onDetach() {
        if (mListener != null)
            mListener = null;
        mListRuleSelected.clear();
        mListRuleSelected = null;
        viewHolder = null;
        super.onDetach();
        Log.e(TAG, "onDetach");
    }
}
