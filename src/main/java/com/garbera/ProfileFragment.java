/*
 * Lists the user's profiles stored under a "profiles" child in Firebase and lets the user open,
 * create, duplicate, activate, select and delete them, with undo after deletes. A ProfileAdapter
 * built in onActivityCreated binds each row and wires its click, long-click, popup-menu, checkbox
 * and switch handlers, which write straight back to the database. A separate listener mirrors the
 * "profilesActive" children into mapProfileActive, saves their keys as "countProfileActive" and
 * posts or closes a running notification. Without a subscription, Subscriber's activedProfile lets
 * only one profile be switched on. onAttach must run first, for mContext and the map, then
 * onCreateView for mRecycler, then onActivityCreated; onDestroyView removes the database
 * listeners.
 */
package com.garbera;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbera.View.EmptyRecyclerView;
import com.garbera.communication.Notification;
import com.garbera.model.Profile;
import com.garbera.purchase.DialogPurchaseInfo;
import com.garbera.purchase.Subscriber;
import com.garbera.viewholder.ProfileAdapter;
import com.garbera.viewholder.ProfileViewHolder;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.SwitchRound;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class ProfileFragment extends Fragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Host activity cast in onAttach and cleared in onDetach; used to switch to the detail screen
     * and to show the delete option.
     */
    private ProfileInteractionListener mListener;
    /**
     * Set in onActivityCreated; every "profiles" and "profilesActive" path in this class is a
     * child of it.
     */
    private DatabaseReference         databaseReference;
    /**
     * Writes the current select-all flag into each profile's "selected"; built on the first
     * select-all click and reused after that.
     */
    private ChildEventListener        activeDeleteProfileListener;
    /**
     * Sets every profile's "selected" back to false; built the first time closeOptionDeleteProfile
     * runs and removed in onDestroyView.
     */
    private ChildEventListener        activeClosedDeleteProfileListener;
    private ProfileAdapter mAdapter;
    private Context mContext;
    private FloatingActionButton fab;
    private EmptyRecyclerView mRecycler;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Latest undo or hint snackbar, kept so onPause can dismiss it.
     */
    private Snackbar      snackbar;
    /**
     * Select-all toggle; the first click makes it true, and closeOptionDeleteProfile resets it to
     * false.
     */
    private boolean isClickMltChoice = false;
    /**
     * Keys of the current "profilesActive" children; the values are always true, so only the key
     * set matters. onAttach seeds it from the saved "countProfileActive" set.
     */
    private HashMap<String, Boolean> mapProfileActive;

    public ProfileFragment() {
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so menu clicks reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    /**
     * Keeps mapProfileActive and the running notification in step with the "profilesActive" node;
     * registered in onActivityCreated.
     */
    ChildEventListener activeListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

            final String key = dataSnapshot.getKey();

            // The notification is posted only when the map is empty before this key is added: with
            // an empty map, adding "a" posts it, and adding "b" after that does not. Keys seeded
            // in onAttach therefore stop it from being posted again when existing children are
            // reported.
            if (mapProfileActive == null || mapProfileActive.size() == 0) {
                mapProfileActive = new HashMap<>();
                Notification.pushActiveProfile(mContext, getString(R.string.app_name), getString(R.string.is_running));
            }
            mapProfileActive.put(key, true);
            // The whole key set is saved on every add so the count survives the fragment being
            // recreated; onAttach reads it back.
            Utils.saveStringSet(mContext, "countProfileActive", mapProfileActive.keySet());
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {


        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

            mapProfileActive.remove(dataSnapshot.getKey());
            Utils.saveStringSet(mContext, "countProfileActive", mapProfileActive.keySet());

            // Removing the last active child closes the notification.
            if (mapProfileActive.size() == 0) {
                Notification.closeActiveProfileNotify(mContext);
            }
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }

    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContext is already set here because onAttach runs before onActivityCreated.
        databaseReference = Utils.getRefUserNodeData(mContext);

        Query query = databaseReference.child("profiles");



        // Set up the adapter with the Query
        mAdapter = new ProfileAdapter(databaseReference, query) {
            // Runs for each bound row. The handlers are created again on every bind, so each one
            // captures that row's model and database reference.
            @Override
            protected void populateViewHolder(final ProfileViewHolder viewHolder, final Profile model, int position) {

                final DatabaseReference postRef = getRef(position);
                // The profile id comes from the snapshot key. The view holder keeps it so the
                // swipe callback can delete the row by id.
                model.pId = postRef.getKey();
                viewHolder.pId = model.pId;



                // without a subscription only one profile may be active; remember which one
                if (!Subscriber.getInstance().isSubscribe(mContext)
                        && model.active
                        && TextUtils.isEmpty(Subscriber.getInstance().getProfileConfig().activedProfile)) {
                    // The slot is filled only while it is empty, so if two active profiles are
                    // bound, the first one to bind is recorded.
                    Subscriber.getInstance().getProfileConfig().activedProfile = model.pId;
                }

                viewHolder.chbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The database is written only when the checkbox state differs from the
                        // model, so setting the same state again makes no write.
                        if (model.selected != isChecked) {
                            model.selected = isChecked;
                            postRef.child("selected").setValue(isChecked);

                        }
                    }
                });


                viewHolder.menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The popup is built fresh on each tap, anchored to the tapped menu view.
                        PopupMenu popupMenu = new PopupMenu(viewHolder.itemView.getContext(), v);
                        //inflating menu from xml resource
                        popupMenu.inflate(R.menu.submenu_profile);
                        //adding click listener
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                //handle menu item click
                                switch (item.getItemId()) {
                                    case R.id.action_duplicate:
                                        // push() creates a new unique key. The full model is
                                        // copied there, then "active" is overwritten with false,
                                        // so the copy starts switched off.
                                        String key = databaseReference.child("profiles").push().getKey();
                                        databaseReference.child("profiles").child(key).setValue(model);
                                        databaseReference.child("profiles").child(key).child("active").setValue(false);
                                        break;
                                    case R.id.action_delete:

                                        // Goes through the fragment's deleteItem so the active
                                        // slot is released and the undo snackbar is shown.
                                        ProfileFragment.this.deleteItem(model.pId);
                                        break;


                                }
                                // Returns true for every menu item, including ids the switch does
                                // not handle.
                                return true;
                            }
                        });
                        //displaying the popup
                        popupMenu.show();
                    }
                });

                // All possible interaction with an element
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Opens the detail screen for this profile, passing true for
                        // addtobackstack, unless isLongClick is set.
                        if (!viewHolder.isLongClick) {
                            ProfileDetailFragment profileDetailFragment = ProfileDetailFragment.newInstance(model);
                            mListener.switchView(profileDetailFragment, true);
                        }
                    }
                });

                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!viewHolder.isLongClick) {
                            // Cancels any pending input event on the row before the long press is
                            // handled.
                            viewHolder.itemView.cancelPendingInputEvents();
                            viewHolder.isLongClick = true;
                            // Asks the host for the delete option only when the adapter is not
                            // already in delete mode.
                            if (!mAdapter.isOptionDelete()) {
                                mListener.showDeleteOption();
                            }
                            viewHolder.isLongClick = false;
                        }

                        // Returning true consumes the long press.
                        return true;

                    }


                });

                // Runs in this order: finish the guide, skip if nothing changed, update the local
                // set, check the subscription limit, write the model and database, set the end
                // date, register or remove the profile in "profilesActive", then show a toast.
                viewHolder.activeView.setOnCheckedChangeListener(new SwitchRound.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchRound view, boolean checked) {

                        // if the guide is still running, finish it now
                        if (!Utils.isShowGuide(mContext, false) && mTourGuideHandler != null) {
                            if (mTourGuideHandler.getOverlay() != null) {
                                mTourGuideHandler.cleanUp();
                            }

                            mTourGuideHandler = null;
                            final SimpleDialog simpleDialog = new SimpleDialog(mContext);
                            simpleDialog.title(getString(R.string.guide_finish_title));
                            simpleDialog.message(getString(R.string.guide_finish_description))
                                    .positiveAction(getString(R.string.guide_start))
                                    .positiveActionClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            simpleDialog.dismiss();

                                        }

                                    });

                            simpleDialog.show();
                            Utils.saveShowGuideComplete(mContext, true);

                        }

                        // Returns when the switch already matches the model, so the writes below
                        // do not repeat for the same state.
                        if (model.active == checked)
                            return;

                        // keep a local list of active profiles
                        Set<String> profileActives = Utils.loadStringSet(mContext, "profilesActive");
                        // A null from loadStringSet is treated as an empty set.
                        if (profileActives == null) profileActives = new HashSet<>();
                        // Any exception from the set update is sent to FirebaseCrash, and the set
                        // is still saved below.
                        try {
                            if (checked) {
                                profileActives.add(model.pId);
                            } else {
                                profileActives.remove(model.pId);
                            }
                        } catch (Exception e) {
                            FirebaseCrash.report(e);
                        }
                        Utils.saveStringSet(mContext, "profilesActive", profileActives);


                        // Without a subscription only one profile id may hold activedProfile.
                        // Checking a different profile reverts the switch and takes its id back
                        // out of the local set. Once the slot is set, the method returns before
                        // the model, "active" or "profilesActive" are written.
                        if (!Subscriber.getInstance().isSubscribe(mContext)) {
                            if (checked) {
                                if (!TextUtils.isEmpty(Subscriber.getInstance().getProfileConfig().activedProfile)) {
                                    if (Subscriber.getInstance().getProfileConfig().activedProfile.compareTo(model.pId) != 0) {
                                        DialogPurchaseInfo.showDialogSubscribeInfo(mContext);
                                        view.setCheckedImmediately(false);
                                        profileActives.remove(model.pId);
                                        Utils.saveStringSet(mContext, "profilesActive", profileActives);
                                    }
                                    return;

                                } else {
                                    // Claiming an empty slot falls through to the writes below, so
                                    // this profile becomes the one allowed active profile.
                                    Subscriber.getInstance().getProfileConfig().activedProfile = model.pId;
                                }
                            } else {
                                // Unchecking frees the slot only when this profile holds it.
                                if (Subscriber.getInstance().getProfileConfig().activedProfile.compareTo(model.pId) == 0) {
                                    Subscriber.getInstance().getProfileConfig().activedProfile = "";
                                }
                            }

                        }

                        // The model is updated so the check at the top sees the new state on the
                        // next event.
                        model.active = checked;
                        // update status active in profile information
                        postRef.child("active").setValue(checked);

                        if (checked) {

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                            // Sets the end date to the coming Sunday. DAY_OF_WEEK runs from Sunday
                            // as 1 to Saturday as 7, so Wednesday (4) adds 7 - 4 + 1 = 4 days and
                            // Saturday (7) adds 1. On a Sunday nothing is added. The current time
                            // of day is kept.
                            if (currentDayOfWeek != Calendar.SUNDAY)
                                calendar.add(Calendar.DAY_OF_WEEK, 7 - currentDayOfWeek + Calendar.SUNDAY);

                            model.dateEnd = calendar.getTimeInMillis();

                            // Stored as epoch milliseconds from Calendar.getTimeInMillis.
                            postRef.child("dateEnd").setValue(model.dateEnd);

                            // Register profile is the active.
                            databaseReference.child("profilesActive").child(postRef.getKey()).setValue(true);
                        } else {
                            // Deregister profile active
                            databaseReference.child("profilesActive").child(postRef.getKey()).removeValue();
                        }

                        // The toast text is the profile name followed by the localized started or
                        // stopped string.
                        if (checked)
                            showToast(model.name + " " + getString(R.string.has_start));
                        else
                            showToast(model.name + " " + getString(R.string.has_stop));
                    }
                });


                // On every bind, an active profile's id is added to the local "profilesActive" set
                // so it catches up with the database. This step only adds ids; removals happen in
                // the switch handler.
                Set<String> profileActives = Utils.loadStringSet(mContext, "profilesActive");
                if (profileActives == null) {
                    profileActives = new HashSet<>();
                }

                try {
                    if (model.active && !profileActives.contains(model.pId)) {
                        profileActives.add(model.pId);
                        Utils.saveStringSet(mContext, "profilesActive", profileActives);
                    }
                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
                // Bind profile to ViewHolder
                viewHolder.bindToPost(model);

                // show guide
                if (showGuideAtItem) {
                    // The flag is cleared first, so the guide plays only on the first row bound
                    // after displayGuideAtProfile.
                    showGuideAtItem = false;
                    // Any previous overlay is cleared, then the final guide step plays on this
                    // row's active switch.
                    if (mTourGuideHandler != null) {
                        if (mTourGuideHandler.getOverlay() != null) {
                            mTourGuideHandler.cleanUp();
                        }

                        mTourGuideHandler.with(TourGuide.Technique.Click)
                                .motionType(TourGuide.MotionType.SwipeOnly)
                                .setPointer(new Pointer().setGravity(Gravity.CENTER))
                                .setToolTip(new ToolTip()
                                        .setTitle(getString(R.string.guide_final_title))
                                        .setDescription(getString(R.string.guide_final_description))
                                        .setGravity(Gravity.BOTTOM | Gravity.START))
                                .setOverlay(new Overlay().setStyle(Overlay.Style.Rectangle))
                                .playOn(viewHolder.activeView);
                    }
                }
            }
        };

        // profile active register
        databaseReference.child("profilesActive").addChildEventListener(activeListener);

        // mRecycler comes from onCreateView, which runs before onActivityCreated, so it is
        // non-null here.
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout holding the add button, the profile list and the empty-state text.
        View viewGroup = inflater.inflate(R.layout.content_main_auto_reply, container, false);

        // The add button opens a detail screen built with no profile, for creating a new one.
        fab = Utils.findViewById(viewGroup, R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProfileDetailFragment profileDetailFragment = ProfileDetailFragment.newInstance();
                mListener.switchView(profileDetailFragment, true);
            }
        });

        mRecycler = Utils.findViewById(viewGroup, R.id.profile_list);
        // Tells the RecyclerView its size does not depend on the adapter contents.
        mRecycler.setHasFixedSize(true);


        // Set up Layout Manager
        LinearLayoutManager mManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false);

        mRecycler.setLayoutManager(mManager);

        // Set up ItemTouchHelper
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            // Long-press dragging is off so a long press reaches the row's own long-click handler.
            // Only left and right swipes are handled.
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                // Swiping is off while the adapter is in delete mode, so a swipe delete cannot run
                // during multi-select deletion.
                return !mAdapter.isOptionDelete();
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows are never reordered.
                return false;
            }


            // Deletes by the pId stored on the view holder in populateViewHolder.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // remove item
                deleteItem(((ProfileViewHolder) viewHolder).pId);
            }
        };

        // Attach ItemTouchHelper to RecyclerView
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecycler);

        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Scrolling down hides the add button. Any other dy, including 0, shows it.
                if (dy > 0) {
                    if (fab.isShown())
                        fab.hide();
                } else
                    fab.show();
            }
        };

        mRecycler.addOnScrollListener(onScrollListener);


        TextView tvEmpty = Utils.findViewById(viewGroup, R.id.tvEmptyView);
        tvEmpty.setText(R.string.list_profile_empty_msg);
        // The RecyclerView shows this text when there are no profiles.
        mRecycler.setEmptyView(tvEmpty);
        return viewGroup;
    }


    /**
     * Set by displayGuideAtProfile; read by the next bind and by the switch handler, which nulls
     * it when the guide ends.
     */
    TourGuide mTourGuideHandler;

    /**
     * Plays a click guide on the add button with a circular overlay. The caller supplies the
     * TourGuide.
     */
    public void displayGuideAtAddButton(TourGuide tourGuide) {
        tourGuide.with(TourGuide.Technique.Click)
                .setPointer(new Pointer().setGravity(Gravity.END | Gravity.BOTTOM))
                .setToolTip(new ToolTip()
                        .setTitle(getString(R.string.guide_title_btn_add_profile))
                        .setDescription(getString(R.string.guide_des_btn_add_profile))
                        .setGravity(Gravity.START | Gravity.TOP))
                .setOverlay(new Overlay()
                        .setStyle(Overlay.Style.Circle)).playOn(fab);
    }

    /**
     * One-shot flag read by the next populateViewHolder call.
     */
    boolean showGuideAtItem = false;

    /**
     * Nothing plays here: the guide is stored and the flag is set, so the next row bind plays it
     * on a row that exists.
     */
    public void displayGuideAtProfile(TourGuide tourGuide) {
        // remove current guide display
        if (tourGuide.getOverlay() != null) {
            tourGuide.cleanUp();
        }

        showGuideAtItem = true;
        mTourGuideHandler = tourGuide;
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Releases the active slot if this profile holds it, marks the row deleted in the adapter,
     * then shows a long snackbar with undo. The delete is confirmed when the snackbar is
     * dismissed.
     */
    private void deleteItem(String pId) {
        // release the active slot if this profile held it
        if (Subscriber.getInstance().getProfileConfig().activedProfile.compareTo(pId) == 0) {
            Subscriber.getInstance().getProfileConfig().activedProfile = "";
        }

        // delete item
        mAdapter.deleteItem(pId);

        // Kept in the field so onPause can dismiss it.
        snackbar = Snackbar
                .make(mRecycler, getString(R.string.action_delete), Snackbar.LENGTH_LONG)
                .setAction(R.string.action_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo asks the adapter to restore the items it is holding for deletion.
                        mAdapter.restoreItems();
                        Snackbar.make(mRecycler, getString(R.string.profile_has_restore), Snackbar.LENGTH_SHORT).show();
                    }
                });


        snackbar.setCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);

                switch (event) {
                    // DISMISS_EVENT_CONSECUTIVE means a newer snackbar replaced this one, for
                    // example after a second swipe, and nothing is confirmed then. Every other
                    // dismissal reason, such as timeout, swipe-away, action click or a manual
                    // dismiss, calls confirmDelItem.
                    case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                        break;
                    default:
                        mAdapter.confirmDelItem();
                        break;
                }
            }
        });

        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_select_all:
                // Each click flips the flag, and the toast shows which state is now set.
                isClickMltChoice = !isClickMltChoice;
                Toast.makeText(mContext, (isClickMltChoice) ? getString(R.string.select_all) : getString(R.string.deselect_all), Toast.LENGTH_SHORT).show();


                // The listener is created once. Each addChildEventListener call makes Firebase
                // report every existing profile again through onChildAdded, so each one gets
                // "selected" set to the current flag. Profiles added while it is attached get the
                // flag too.
                if (activeDeleteProfileListener == null) {
                    // marks every profile with the current select-all state
                    activeDeleteProfileListener = new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                            dataSnapshot.getRef().child("selected").setValue(isClickMltChoice);
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    };
                }
                databaseReference.child("profiles").addChildEventListener(activeDeleteProfileListener);

                break;
            case R.id.menu_item_delete:
                // The adapter reports through the callback whether anything was deleted. When
                // nothing was selected, a short hint is shown with no undo.
                mAdapter.deleteItems(new ProfileAdapter.DeleteNotify() {
                    @Override
                    public void hasDelete(boolean del) {
                        if (del) {
                            snackbar = Snackbar
                                    .make(mRecycler, R.string.profile_has_del, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.action_undo, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mAdapter.restoreItems();
                                            Snackbar.make(mRecycler, R.string.profile_has_restore, Snackbar.LENGTH_SHORT).show();
                                        }
                                    });


                            snackbar.setCallback(new Snackbar.Callback() {

                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);

                                    switch (event) {
                                        case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                                            break;
                                        default:
                                            mAdapter.confirmDelItem();
                                            break;
                                    }
                                }
                            });
                        } else {
                            snackbar = Snackbar.make(mRecycler, R.string.please_select_profile_to_del, Snackbar.LENGTH_SHORT);
                        }
                        snackbar.show();
                    }
                });

                break;
            default:

                // Menu ids not handled here go to the superclass, which decides the return value.
                return super.onOptionsItemSelected(item);
        }


        // Both handled items report the click as consumed.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the listeners, Utils calls and dialogs used later.
        mContext = context;

        // The map is rebuilt from the saved keys on each attach, so a recreated fragment starts
        // with the last known active set.
        mapProfileActive = new HashMap<>();
        Set<String> keys = Utils.loadStringSet(mContext, "countProfileActive");
        if (keys != null)
            for (String key : keys) {
                mapProfileActive.put(key, true);
            }

        // The host must implement ProfileInteractionListener; any other context throws a
        // RuntimeException during attach.
        if (context instanceof ProfileInteractionListener) {
            mListener = (ProfileInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ProfileInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so this fragment holds no reference to the detached host.
        mListener = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Removes the scroll listener and the database listeners added by this fragment before the
        // view is torn down, so no callback runs against a destroyed view.
        mRecycler.removeOnScrollListener(onScrollListener);
        databaseReference.child("profilesActive").removeEventListener(activeListener);

        // Both selection listeners are detached if they were ever created, so they stop writing
        // "selected".
        if (activeDeleteProfileListener != null) {
            databaseReference.child("profiles").removeEventListener(activeDeleteProfileListener);
        }

        if (activeClosedDeleteProfileListener != null) {
            databaseReference.child("profiles").removeEventListener(activeClosedDeleteProfileListener);
        }

        super.onDestroyView();

    }



    /**
     * Must be implemented by the hosting activity; onAttach checks this.
     */
    public interface ProfileInteractionListener {

        /**
         * Replaces the visible fragment, and adds the change to the back stack when addtobackstack
         * is true.
         */
        void switchView(android.support.v4.app.Fragment fragment, boolean addtobackstack);

        /**
         * Asks the host to enter the multi-select delete mode.
         */
        void showDeleteOption();
    }

    /**
     * Leaves delete mode, resets select-all and detaches the select-all listener. It then attaches
     * a listener that Firebase replays over every profile to clear "selected". That listener stays
     * attached until onDestroyView.
     */
    public void closeOptionDeleteProfile() {
        mAdapter.setOptionDelete(false);
        isClickMltChoice = false;
        if (activeDeleteProfileListener != null) {
            databaseReference.child("profiles").removeEventListener(activeDeleteProfileListener);
        }

        if (activeClosedDeleteProfileListener == null) {
            // clears the selection of every profile
            activeClosedDeleteProfileListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    dataSnapshot.getRef().child("selected").setValue(false);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
        }
        databaseReference.child("profiles").addChildEventListener(activeClosedDeleteProfileListener);
    }

    public void showOptionDeleteProfile() {
        // Puts the adapter in delete mode, which also turns off swipe-to-delete.
        mAdapter.setOptionDelete(true);
    }

    @Override
    public void onPause() {
        // Dismissing the snackbar finalizes its pending delete through the callback, so undo is
        // not offered after leaving the screen.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }

        // mAdapter is null until onActivityCreated. Otherwise any pending deletes are confirmed
        // before pausing.
        if (mAdapter != null) {
            mAdapter.confirmDelItem();
        }

        super.onPause();
    }
}
