/*
 * Hosts the app's main screen: a navigation drawer and toolbar around one content fragment, plus
 * Google sign-in linked to Firebase, a trial period recorded in the Firebase database, a first-run
 * guide and an exit flow that may ask for a rating. Fragments are swapped by switchFragment, which
 * records the shown fragment in baseFragment and a STATE_ constant in curStateFragment. The
 * toolbar button, the back key and onCreateOptionsMenu all branch on that state, so any path that
 * changes the screen must keep the two in step. Sign-in runs through signIn, onActivityResult and
 * firebaseAuthWithGoogle to loadUserDatabase, which either starts a new trial via initDataOnline
 * or reports the stored one and moves anonymous profiles into the user's data. Several flows end
 * with selectMenuItem(0) and recreate() to rebuild the screen from scratch.
 */
package com.garbera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.garbera.View.DialogProgress;
import com.garbera.model.Profile;
import com.garbera.model.Setting;
import com.garbera.model.User;
import com.garbera.purchase.DialogPurchaseInfo;
import com.garbera.purchase.Subscriber;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import java.util.Calendar;
import java.util.Date;

import tourguide.tourguide.TourGuide;

import vn.softtech.server.inappv3.BillingProcessor;

/**
 * Implements its fragments' interaction callbacks so they can ask it to switch views, open delete
 * mode, go back or start the trial check. It also implements the GoogleApiClient callbacks that
 * enableAutoManage and the builder in signIn need.
 */
public class MainAutoReplyActivity extends AppCompatActivity
        implements SettingFragment.SettingInteractionListener
        , ProfileFragment.ProfileInteractionListener
        , ProfileDetailFragment.ProfileDetailInteractionListener
        , AboutUsFragment.AboutUsInteractionListener
        , DiagnosisFragment.DiagnosisInteractionListener
        , PurchaseFragment.PurchaseInteractionListener
        , GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = MainAutoReplyActivity.class.getSimpleName();

    /**
     * Screen states held in curStateFragment. The DELETE_OPT values mark the profile list in
     * delete mode and the DETAIL values an open profile. STATE_PROFILE_DELETE_OPT_DETAIL remembers
     * that the detail was opened from delete mode, so back returns there.
     */
    public static final int STATE_PROFILES = 1;
    public static final int STATE_PROFILES_DELETE_OPT = 2;
    public static final int STATE_PROFILE_DETAIL = 3;
    public static final int STATE_PROFILE_DELETE_OPT_DETAIL = 4;
    public static final int STATE_HISTORIES = 5;
    public static final int STATE_SETTING = 6;
    public static final int STATE_PURCHASE = 7;
    public static final int STATE_DIAGNOSIS = 8;
    public static final int STATE_ABOUT_US = 9;
    /**
     * Set only from the drawer's guide item, just before the activity is recreated.
     */
    public static final int STATE_GUIDE = 10;

    /**
     * Current STATE_ value, zero until onCreate's first switchFragment sets STATE_PROFILES. Read
     * by the toolbar button, onBackPressed and onCreateOptionsMenu.
     */
    public int curStateFragment;
    /**
     * The fragment in R.id.content as far as this class knows. It is set by switchFragment and,
     * after a pop, by the back-stack listener, and it is cast to ProfileDetailFragment when the
     * state says a detail is shown.
     */
    private Fragment baseFragment;

    /**
     * Last menu passed to onCreateOptionsMenu; it may hold no items.
     */
    public Menu mMenu;
    /**
     * Drawer toggle whose slide offset animationMenuDrawer also drives, to turn the hamburger into
     * an arrow and back.
     */
    private ActionBarDrawerToggle toggle;
    public DrawerLayout drawer;
    /**
     * Static, so all instances share it; holds the last title chosen by switchFragment or the
     * back-stack listener.
     */
    public static String title;
    /**
     * Created lazily by getTourGuideHandler.
     */
    private TourGuide mTourGuideHandler;
    //login with google account
    private GoogleApiClient mGoogleApiClient;
    /**
     * Refetched with FirebaseAuth.getInstance() at each use.
     */
    private FirebaseAuth mAuthGoogle;

    /**
     * Same object as this, set in onCreate; used inside anonymous listeners and dialogs.
     */
    Context mContext;

    /**
     * Creates the TourGuide on first use. When an overlay from an earlier step is still on screen,
     * it cleans that up, so each caller gets a handler ready for a new step. Code that reads
     * mTourGuideHandler directly sees it only after this has run once.
     */
    public TourGuide getTourGuideHandler() {
        if (mTourGuideHandler == null) {
            mTourGuideHandler = TourGuide.init(this);
        }
        if (mTourGuideHandler.getOverlay() != null) {
            mTourGuideHandler.cleanUp();
        }
        return mTourGuideHandler;
    }

    /**
     * Builds the toolbar and drawer and shows the profile list. It then decides what a launch
     * shows: the trial welcome dialog on the very first run, or the guide dialog while
     * Utils.isShowGuide returns false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_auto_reply);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_activity_main_auto_reply));
        setSupportActionBar(toolbar);
        // When launched with the boolean extra "notify", ThemeManager is set up again with one
        // theme, and theme 0 is made current.
        if (getIntent().getBooleanExtra("notify", false)) {
            Log.d(TAG, "onCreate: " + ThemeManager.getInstance().getThemeCount() + " " + ThemeManager.getInstance().getCurrentTheme());
            ThemeManager.init(this, 1, 0, null);
            ThemeManager.getInstance().setCurrentTheme(0);
        }
        mContext = this;
        // The billing helper is set up only when the in-app billing service exists on the device;
        // onDestroy releases it either way.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            Subscriber.getInstance().init(this);
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(navigationDrawer);

        // Replaces the toggle's default click handling. With the drawer open, the button just
        // closes it. Otherwise curStateFragment decides: in delete mode the button leaves delete
        // mode, and on a profile detail it asks the fragment to save instead of opening the
        // drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    switch (curStateFragment) {
                        case STATE_PROFILES:
                            drawer.openDrawer(GravityCompat.START);
                            break;
                        case STATE_PROFILES_DELETE_OPT:
                            curStateFragment = STATE_PROFILES;
                            closeOptionDeleteProfile();
                            break;
                        // Both detail states hand the decision to the fragment. The cast relies on
                        // switchFragment setting these states only when baseFragment is a
                        // ProfileDetailFragment.
                        case STATE_PROFILE_DETAIL:
                            ((ProfileDetailFragment) baseFragment).requestSaveProfile();
                            break;
                        case STATE_PROFILE_DELETE_OPT_DETAIL:
                            ((ProfileDetailFragment) baseFragment).requestSaveProfile();
                            break;
                        default:
                            drawer.openDrawer(GravityCompat.START);
                            break;
                    }
                }
            }
        });

        // After every back-stack change, re-reads the fragment now in R.id.content so baseFragment
        // and the toolbar title follow a pop. It does not touch curStateFragment; onBack and
        // onBackPressed set that themselves.
        FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                if (fragment != null) {
                    baseFragment = fragment;
                    if (fragment instanceof ProfileFragment) {
                        title = getString(R.string.profile_fragment_title);
                    } else if (fragment instanceof ProfileDetailFragment) {
                        title = getString(R.string.profile_detail_fragment_title);
                    } else if (fragment instanceof HistoryFragment) {
                        title = getString(R.string.histories_fragment_title);
                    } else if (fragment instanceof SettingFragment) {
                        title = getString(R.string.setting_fragment_title);
                    } else if (fragment instanceof PurchaseFragment) {
                        title = getString(R.string.purchase_fragment_title);
                    } else if (fragment instanceof AboutUsFragment) {
                        title = getString(R.string.about_us_fragment_title);
                    } else if (baseFragment instanceof DiagnosisFragment) {
                        title = getString(R.string.diagnosis_fragment_title);
                    }
                    setTitleToolbar(title);
                }
            }
        };
        getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

        // baseFragment is still null here, so this switch always runs and sets STATE_PROFILES.
        Fragment tmpFragment = ProfileFragment.newInstance();
        switchFragment(tmpFragment);

        // firstrun defaults to true, so only the first launch shows the trial dialog. The flag is
        // cleared before the dialog appears, so the dialog won't come back even if it is left
        // unanswered.
        if (Utils.loadBoolean(this, "firstrun", true)) {
            Utils.saveBoolean(this, "firstrun", false);
            showDialogTrialVersion();
        } else if (!Utils.isShowGuide(this, false)) {
            showGuide();
        }
    }

    /**
     * Welcome dialog with three choices. Later and no-thanks both lead to the guide. Try-now
     * starts Google sign-in with fromFirst true, so a failed sign-in still ends at the guide.
     */
    public void showDialogTrialVersion() {
        final SimpleDialog simpleDialog = new SimpleDialog(this);
        simpleDialog.setPaddingHorizontal(1);
        simpleDialog.message(R.string.msg_welcome);
        simpleDialog.neutralAction(getString(R.string.btn_later)).neutralActionGravityText(Gravity.START | Gravity.CENTER_VERTICAL).neutralActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleDialog.dismiss();

                showGuide();
            }
        });
        simpleDialog.positiveAction(getString(R.string.btn_try_now)).positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn(true);
                simpleDialog.dismiss();
            }
        });
        simpleDialog.negativeAction(getString(R.string.btn_no_thank)).negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleDialog.dismiss();
                showGuide();
            }
        });
        simpleDialog.show();
    }

    /**
     * Non-cancelable dialog, so the user must pick. Start runs the first tour step at the add
     * button; later records the guide as complete through Utils.saveShowGuideComplete.
     */
    private void showGuide() {
        final SimpleDialog simpleDialog = new SimpleDialog(mContext);
        simpleDialog.setCancelable(false);
        simpleDialog.setCanceledOnTouchOutside(false);
        simpleDialog.title(R.string.guide_title);
        simpleDialog.message(getString(R.string.guide_description))
                .positiveAction(R.string.guide_start).positiveActionClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                simpleDialog.dismiss();
                showTourAtAddButton();
            }
        }).negativeAction(R.string.btn_later).negativeActionClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.saveShowGuideComplete(mContext, true);
                simpleDialog.dismiss();
            }
        })
                .show();
    }


    /**
     * show tour at add button
     */
    private void showTourAtAddButton() {
        // Called for its side effect of creating or cleaning the handler, whose field is then
        // passed on. The tour is shown only when the profile list is the current fragment.
        getTourGuideHandler();
        if (baseFragment instanceof ProfileFragment) {
            ((ProfileFragment) baseFragment).displayGuideAtAddButton(mTourGuideHandler);
        }
    }


    /**
     * Starts a new trial for the signed-in user. It writes a fresh User whose timeEnd is seven
     * days past the calendar from Utils.getDatePart(now), and saves that end time locally.
     * setValue on the user reference replaces whatever was stored there.
     */
    private void initDataOnline() {
        DialogProgress.getInstance(mContext).show();
        Calendar calendar = Utils.getDatePart(new Date());
        calendar.add(Calendar.DATE, 7);
        User user = new User();
        user.timeEnd = calendar.getTimeInMillis();
        Utils.saveTimeEndTrial(mContext, user.timeEnd);

        final DatabaseReference databaseReference = Utils.getRefUser(mContext);
        databaseReference.setValue(user.toMap());

        // Read once. A non-null snapshot is copied whole into the user's data node, and the
        // anonymous node is removed in every case, even when it was empty. The screen is then
        // reset to the first menu item and the activity recreated so it loads the new data.
        DatabaseReference refAnonyData = Utils.getRefAnonyData(mContext);
        refAnonyData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    DatabaseReference refUserNodeData = Utils.getRefUserNodeData(mContext);
                    refUserNodeData.setValue(dataSnapshot.getValue());
                }
                dataSnapshot.getRef().removeValue();
                DialogProgress.getInstance(mContext).dismiss();
                selectMenuItem(0);
                recreate();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                DialogProgress.getInstance(mContext).dismiss();
            }
        });
    }

    /**
     * Blocking message with a single OK button. setCancelable(false) stops back or an outside tap
     * from closing it, so okListener is the only way on.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, okListener)
                .create()
                .show();
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in. On failure it shows an
     * error and signs the Google client out; only on the first-run path does closing the error
     * lead to the guide. On success it continues with loadUserDatabase.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct, final boolean fromFirst) {
        DialogProgress.getInstance(mContext).show();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuthGoogle = FirebaseAuth.getInstance();
        mAuthGoogle.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            DialogProgress.getInstance(mContext).dismiss();
                            showMessageOKCancel(getString(R.string.msg_auth_error), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (fromFirst) {
                                        showGuide();
                                    }

                                }
                            });
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    Log.e(TAG, ": " + status.getStatusMessage());
                                }
                            });
                        } else {
                            loadUserDatabase();
                        }
                    }
                });
    }

    /**
     * Entry point for the trial check. Without a Firebase user it starts sign-in with fromFirst
     * false, and a successful sign-in comes back here. With a user, it reads the user record once
     * and shows a result dialog whose dismissal resets to the first menu item and recreates the
     * activity.
     */
    public void loadUserDatabase() {
        mAuthGoogle = FirebaseAuth.getInstance();
        if (mAuthGoogle != null && mAuthGoogle.getCurrentUser() != null) {


            DialogProgress.getInstance(mContext).show();

            final SimpleDialog simpleDialog = new SimpleDialog(mContext);
            simpleDialog.setPaddingHorizontal(8);
            // The result dialog may be closed by back or an outside tap; any dismissal runs the
            // listener below.
            simpleDialog.cancelable(true);
            simpleDialog.setCanceledOnTouchOutside(true);
            simpleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    selectMenuItem(0);
                    recreate();
                }
            });
            DatabaseReference refRoot = Utils.getRefUser(mContext);
            refRoot.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    // No stored record means this account has no trial yet, so a new one is
                    // offered.
                    if (user == null) {
                        activatedTrialVersion(simpleDialog);
                    } else {
                        DatabaseReference refAnonyData = Utils.getRefAnonyData(mContext);
                        // Moves each anonymous profile into the user's profiles node under the
                        // same key, flags active ones under profilesActive, and deletes the
                        // anonymous copy. onChildAdded also fires once for each profile already
                        // present, so existing profiles move as soon as the listener is attached.
                        ChildEventListener childEventListener = new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                Profile profile = dataSnapshot.getValue(Profile.class);
                                if (profile != null) {
                                    DatabaseReference refNodeData = Utils.getRefUserNodeData(mContext);
                                    refNodeData.child("profiles")
                                            .child(dataSnapshot.getKey())
                                            .setValue(profile.toMap());
                                    if (profile.active) {
                                        refNodeData.child("profilesActive")
                                                .child(dataSnapshot.getKey())
                                                .setValue(true);
                                    }
                                }
                                dataSnapshot.getRef().removeValue();
                            }

                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {
                                // After each removal, the parent is read once. When it is the
                                // profiles node and is now empty, the whole anonymous entry for
                                // the id from Utils.loadID is deleted.
                                dataSnapshot.getRef().getParent().addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.getKey().compareTo("profiles") == 0
                                                && dataSnapshot.getValue() == null) {
                                            String uid = Utils.loadID(mContext);
                                            Utils.getRoot().child("anonymous")
                                                    .child(uid).removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        };
                        refAnonyData.child("profiles").addChildEventListener(childEventListener);

                        // A Utils.daysBetween(end, now) of zero or less takes the active branch:
                        // the remaining days are computed the other way round, from now to the
                        // end, and the end time is cached. Otherwise the cached end time becomes
                        // -1 and the expired message is shown.
                        if (Utils.daysBetween(new Date(user.timeEnd), new Date()) <= 0) {
                            long days = Utils.daysBetween(new Date(), new Date(user.timeEnd));
                            Utils.saveTimeEndTrial(simpleDialog.getContext(), user.timeEnd);
                            simpleDialog.message(String.format(getString(R.string.msg_notify_activated_trial_version_success), days));
                        } else {
                            Utils.saveTimeEndTrial(simpleDialog.getContext(), -1);
                            simpleDialog.message(getString(R.string.msg_notify_trial_version_expired));
                        }

                        simpleDialog.negativeAction(android.R.string.ok)
                                .negativeActionClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        simpleDialog.dismiss();
                                    }
                                });
                        // The progress dialog closes only once the message is set, just before the
                        // result is shown.
                        DialogProgress.getInstance(mContext).dismiss();
                        simpleDialog.show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    DialogProgress.getInstance(mContext).dismiss();
                }
            });
        } else {
            signIn(false);
        }
    }

    /**
     * Announces a seven-day trial and sets a dismiss listener that runs initDataOnline. The trial
     * record is therefore written only after the user closes this dialog.
     */
    private void activatedTrialVersion(final SimpleDialog simpleDialog) {
        simpleDialog.message(String.format(String.format(getString(R.string.msg_notify_activated_trial_version_success), 7)));
        simpleDialog.negativeAction(android.R.string.ok).negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleDialog.dismiss();
            }
        });

        simpleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                initDataOnline();
            }
        });
        DialogProgress.getInstance(mContext).dismiss();
        simpleDialog.show();
    }

    /**
     * Builds the GoogleApiClient once and reuses it; enableAutoManage ties the client to this
     * activity's lifecycle. The request code records where sign-in started, 101 for the welcome
     * dialog and 102 for loadUserDatabase, and onActivityResult branches on it.
     */
    private void signIn(boolean fromFirst) {
        if (mGoogleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build();
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        if (fromFirst)
            startActivityForResult(signInIntent, 101);
        else
            startActivityForResult(signInIntent, 102);
    }

    /**
     * Routes results by request code: 32459 to the billing processor, 100 to a thank-you dialog,
     * and 101 and 102 to sign-in handling. The two sign-in codes differ only in whether a failure
     * leads to the guide; anything else goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == 32459) {
            Subscriber.getInstance().mBillingProcessor.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 100) {
            Utils.showDialog(mContext, "", getString(R.string.thank_rating));
        } else if (requestCode == 101) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account, true);
            } else {
                // Google Sign In failed
                String status = GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
                Log.e(TAG, "onActivityResult: " + status);
                showMessageOKCancel(getString(R.string.msg_err_cannot_connect_to_account_google), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showGuide();
                    }
                });
            }
        } else if (requestCode == 102) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account, false);
            } else {
                // Google Sign In failed
                String status = GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
                Log.e(TAG, "onActivityResult: " + status);
                showMessageOKCancel(getString(R.string.msg_err_cannot_connect_to_account_google), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each drawer item switches to a new instance of its fragment, and switchFragment ignores the
     * request when that fragment type is already shown. The guide item instead resets the guide
     * flag, selects the first item and recreates the activity, so the new onCreate checks the
     * guide again. The drawer closes in every case and the item is always reported handled.
     */
    public NavigationView.OnNavigationItemSelectedListener navigationDrawer = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Handle navigation view item clicks here.
            int id = item.getItemId();
            if (id == R.id.menuActionHome) {
                ProfileFragment profileFragment = ProfileFragment.newInstance();
                switchFragment(profileFragment);
            } else if (id == R.id.menuActionHistory) {
                HistoryFragment historyFragment = HistoryFragment.newInstance(getString(R.string.histories_fragment_title));
                switchFragment(historyFragment);
            } else if (id == R.id.menuActionSetting) {
                SettingFragment settingFragment = SettingFragment.newInstance(getString(R.string.setting_fragment_title));
                switchFragment(settingFragment);
            } else if (id == R.id.menuActionDiagnosis) {
                DiagnosisFragment diagnosisFragment = DiagnosisFragment.newInstance(getString(R.string.diagnosis_fragment_title));
                switchFragment(diagnosisFragment);
            } else if (id == R.id.menuActionAbout) {
                AboutUsFragment aboutUsFragment = AboutUsFragment.newInstance(getString(R.string.about_us_fragment_title));
                switchFragment(aboutUsFragment);
            } else if (id == R.id.menuActionPurchase) {
                PurchaseFragment purchaseFragment = PurchaseFragment.newInstance(getString(R.string.purchase_fragment_title));
                switchFragment(purchaseFragment);
            } else if (id == R.id.menuActionGuide) {
                curStateFragment = STATE_GUIDE;
                Utils.saveShowGuideComplete(mContext, false);
                selectMenuItem(0);
                recreate();
            }
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
    };

    /**
     * setCheckedItem only marks the item, so the listener is called by hand to actually switch the
     * fragment. Index 0 is the first entry of the drawer menu.
     */
    private void selectMenuItem(int indexMenuItem) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().getItem(indexMenuItem);
        navigationView.setCheckedItem(item.getItemId());
        navigationDrawer.onNavigationItemSelected(item);
    }

    /**
     * Plain replace, not added to the back stack.
     */
    private void switchFragment(Fragment newFragment) {
        this.switchFragment(newFragment, false);
    }

    /**
     * Does nothing when baseFragment is already of the new fragment's class; with baseFragment
     * null, isInstance returns false. Otherwise it updates baseFragment, title and
     * curStateFragment, then replaces R.id.content under a tag of the class's simple name and, if
     * asked, pushes it on the back stack under that name.
     */
    private void switchFragment(Fragment newFragment, boolean addToBackStack) {
        if (!newFragment.getClass().isInstance(baseFragment)) {
            baseFragment = newFragment;
            // A detail opened from the list becomes STATE_PROFILE_DETAIL, and one opened from
            // delete mode becomes STATE_PROFILE_DELETE_OPT_DETAIL, so back can return to the right
            // mode; from any other state the value is left as is. The hamburger turns into an
            // arrow here.
            if (baseFragment instanceof ProfileDetailFragment) {
                if (curStateFragment == STATE_PROFILES) {
                    curStateFragment = STATE_PROFILE_DETAIL;
                } else if (curStateFragment == STATE_PROFILES_DELETE_OPT) {
                    curStateFragment = STATE_PROFILE_DELETE_OPT_DETAIL;
                }
                showHamburger(false);
                title = getString(R.string.profile_detail_fragment_title);
            } else if (baseFragment instanceof ProfileFragment) {
                title = getString(R.string.profile_fragment_title);
                showHamburger(true);
                curStateFragment = STATE_PROFILES;
            } else if (baseFragment instanceof HistoryFragment) {
                title = getString(R.string.histories_fragment_title);
                curStateFragment = STATE_HISTORIES;
            } else if (baseFragment instanceof SettingFragment) {
                title = getString(R.string.setting_fragment_title);
                curStateFragment = STATE_SETTING;
            } else if (baseFragment instanceof AboutUsFragment) {
                title = getString(R.string.about_us_fragment_title);
                curStateFragment = STATE_ABOUT_US;
            } else if (baseFragment instanceof PurchaseFragment) {
                title = getString(R.string.purchase_fragment_title);
                curStateFragment = STATE_PURCHASE;
            } else if (baseFragment instanceof DiagnosisFragment) {
                title = getString(R.string.diagnosis_fragment_title);
                curStateFragment = STATE_DIAGNOSIS;
            }
            // Only pushed entries can later be popped by onBack or by super.onBackPressed in
            // onBackPressed.
            if (addToBackStack) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, newFragment, newFragment.getClass().getSimpleName())
                        .addToBackStack(newFragment.getClass().getSimpleName())
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, newFragment, newFragment.getClass().getSimpleName())
                        .commit();
            }
            setTitleToolbar(title);
        }
    }

    /**
     * Slide offset 0 draws the toggle as a hamburger and 1 as an arrow, so showing animates from 1
     * to 0 and hiding from 0 to 1.
     */
    public void showHamburger(boolean show) {
        if (show) {
            animationMenuDrawer(1f, 0f);
        } else {
            animationMenuDrawer(0f, 1f);
        }
    }

    /**
     * Drives the toggle over 500 ms with a decelerating curve, without moving the drawer itself.
     */
    private void animationMenuDrawer(float from, float to) {
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                toggle.onDrawerSlide(drawer, slideOffset);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Puts the profile list into delete mode: the fragment shows its delete options and the icon
     * turns into an arrow. The options menu is rebuilt so onCreateOptionsMenu inflates delete_menu
     * for the new state.
     */
    private void showDeleteProfileView() {
        if (baseFragment instanceof ProfileFragment) {
            ((ProfileFragment) baseFragment).showOptionDeleteProfile();
        }
        showHamburger(false);
        curStateFragment = STATE_PROFILES_DELETE_OPT;
        supportInvalidateOptionsMenu();
    }

    /**
     * Reverse of showDeleteProfileView; the rebuilt menu is empty because STATE_PROFILES shows no
     * items.
     */
    private void closeOptionDeleteProfile() {
        if (baseFragment instanceof ProfileFragment) {
            ((ProfileFragment) baseFragment).closeOptionDeleteProfile();
        }
        showHamburger(true);
        curStateFragment = STATE_PROFILES;
        supportInvalidateOptionsMenu();
    }

    /**
     * True for 2000 ms after the first back press on a screen handled by the default branch; a
     * second press within that window starts the exit path.
     */
    boolean isExisted = false;

    /**
     * An open drawer is closed first. Otherwise the state decides: delete mode is closed, a detail
     * may ask the fragment to save, and a detail opened from delete mode is popped and delete mode
     * reopened. All other states use the press-twice-to-exit flow.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            switch (curStateFragment) {
                default:
                    // First press: show the exit hint and start a 2000 ms timer that clears the
                    // flag again.
                    if (!isExisted) {
                        isExisted = true;
                        Toast toast = Toast.makeText(this, R.string.exit_app_msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        isExisted = false;
                                    }
                                }, 2000);
                    } else {
                        // On the second press, the user's appSettings are read once before
                        // finishing. While rating is below 4, ratingCount goes up by one. At 3 a
                        // rating dialog is shown and the stored counter reset to 0; below 3 the
                        // new count is stored and the activity finishes. For example, a stored
                        // count of 2 becomes 3 and shows the dialog, while 0 becomes 1 and exits.
                        final DatabaseReference refCounterRating = Utils.getRefUserNodeData(this).child("appSettings");
                        refCounterRating.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(final DataSnapshot dataSnapshot) {
                                final Setting setting = dataSnapshot.getValue(Setting.class);
                                if (setting != null) {
                                    if (setting.rating < 4) {
                                        setting.ratingCount++;
                                        if (setting.ratingCount == 3) { // 3 counter
                                            final SimpleDialog dialog = new SimpleDialog(mContext);
                                            dialog.setTitle(getString(R.string.txt_thanku_title));
                                            dialog.message(getString(R.string.txt_rating_recom));
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.setCancelable(true);
                                            // Rating now opens the store and stores rating 4,
                                            // which keeps later exits out of this prompt. Both
                                            // buttons finish the activity; closing the dialog by
                                            // back or an outside tap leaves it running.
                                            dialog.positiveAction(R.string.rating_now_btn).positiveActionClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Utils.openPlayStore(mContext);
                                                    dataSnapshot.getRef().child("rating").setValue(4);
                                                    finish();
                                                }
                                            });
                                            dialog.negativeAction(R.string.not_now_btn).negativeActionClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            });
                                            dialog.show();
                                            dataSnapshot.getRef().child("ratingCount").setValue(0); // reset counter rating
                                        } else { // count ++
                                            dataSnapshot.getRef().child("ratingCount").setValue(setting.ratingCount);
                                            finish();
                                        }
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed read still lets the app exit.
                                finish();
                            }
                        });
                    }
                    break;
                case STATE_PROFILES_DELETE_OPT:
                    curStateFragment = STATE_PROFILES;
                    closeOptionDeleteProfile();
                    break;
                case STATE_PROFILE_DETAIL:
                    // The save request is made only when Utils.isShowGuide(this, true) returns
                    // true; otherwise back does nothing on this screen.
                    if (Utils.isShowGuide(this, true)) {
                        ((ProfileDetailFragment) baseFragment).requestSaveProfile();
                    }
                    break;
                case STATE_PROFILE_DELETE_OPT_DETAIL:
                    // Pops the detail through the framework's back handling, bypassing this
                    // override, then restores delete mode.
                    super.onBackPressed();
                    showDeleteProfileView();
                    break;
            }
        }
    }

    /**
     * Rebuilds the menu from curStateFragment each time supportInvalidateOptionsMenu is called. It
     * is empty for the list and for screens outside the profile flow, delete_menu in delete mode,
     * and profile_detail on either detail state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
        }

        if (curStateFragment == STATE_PROFILES) {
            // the profile list shows no menu
        } else if (curStateFragment == STATE_PROFILES_DELETE_OPT) {
            getMenuInflater().inflate(R.menu.delete_menu, menu);
        } else if (curStateFragment == STATE_PROFILE_DELETE_OPT_DETAIL || curStateFragment == STATE_PROFILE_DETAIL) {
            getMenuInflater().inflate(R.menu.profile_detail, menu);
        }
        mMenu = menu;
        return true;
    }

    /**
     * Releases the billing subscriber and the purchase info dialog held outside this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Subscriber.getInstance().release();
        DialogPurchaseInfo.destroy();
    }

    /**
     * Looks the toolbar up on each call rather than keeping a reference.
     */
    public void setTitleToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }

    @Override
    public void onSettingInteraction(Uri uri) {

    }

    /**
     * Lets the profile list put the activity into delete mode.
     */
    @Override
    public void showDeleteOption() {
        showDeleteProfileView();
    }

    /**
     * Lets fragments open another screen, for example a profile detail pushed on the back stack.
     */
    @Override
    public void switchView(Fragment fragment, boolean addToBackStack) {
        switchFragment(fragment, addToBackStack);
    }

    @Override
    public void onAboutInteraction(Uri uri) {

    }

    @Override
    public void onDiagnosisInteraction(Uri uri) {

    }

    /**
     * Lets a fragment start the sign-in and trial check.
     */
    @Override
    public void showDialogTrial() {
        loadUserDatabase();
    }

    /**
     * Called by fragments to leave a pushed screen. super.onBackPressed pops the back stack
     * without going through this class's back handling, and the state is then set back to delete
     * mode or the plain list. The profile tour step runs while Utils.isShowGuide returns false and
     * the list is shown.
     */
    @Override
    public void onBack() {
        super.onBackPressed();
        if (curStateFragment == STATE_PROFILE_DELETE_OPT_DETAIL) {
            showDeleteProfileView();
        } else {
            showHamburger(true);
            curStateFragment = STATE_PROFILES;
        }
        //guide at profile
        if (!Utils.isShowGuide(this, false) && baseFragment instanceof ProfileFragment) {
            ((ProfileFragment) baseFragment).displayGuideAtProfile(mTourGuideHandler);
        }
    }

    /**
     * A connection needs no action here; suspension and failure below are only logged.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: " + connectionResult.toString());
    }
}
