/*
 * Shows an about screen with a rating bar, the app version, a link to the developer's store page
 * and a feedback link. onAttach stores the host context in mContext, and every later step uses it.
 * onCreateView inflates the layout and wires the listeners, and onActivityCreated then reads the
 * user's settings node once to show the saved rating. When the user moves the bar, the value
 * decides between opening the store and showing a toast, and it is then written back into the same
 * settings node. Feedback first tries an email intent, then a web intent, and starts each one only
 * if checkIntent finds a handler for it.
 */
package com.garbera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbera.model.Setting;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class AboutUsFragment extends Fragment {
    /**
     * Request code checked in onActivityResult, where a matching result shows a thank-you dialog.
     */
    private final int REQUEST_RATE = 100;
    private AboutUsInteractionListener mListener;
    private RatingBar ratingBar;
    /**
     * Holds the last rating the user chose, so the database callback can read it when the snapshot
     * arrives later.
     */
    private float ratingValue;
    /**
     * Set in onAttach, so every method that uses it needs the fragment to be attached first.
     */
    private Context mContext;

    public AboutUsFragment() {
        // Required empty public constructor
    }

    public static AboutUsFragment newInstance(String param1) {
        AboutUsFragment fragment = new AboutUsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so ratingBar is already assigned when this
        // callback sets the rating.
        super.onActivityCreated(savedInstanceState);

        // get rating
        Utils.getRefUserNodeData(mContext).child(Constants.NODE_SETTINGS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Setting setting = dataSnapshot.getValue(Setting.class);
                // A missing settings node gives null, and then the bar keeps its layout default.
                if (setting != null)
                    ratingBar.setRating(setting.rating);
            }

            // Read errors are ignored, and the bar keeps whatever rating it already shows.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        ratingBar = Utils.findViewById(view, R.id.btnRating);
        // Only the layer of the chosen stars takes the accent colour.
        Drawable drawable = ((LayerDrawable) ratingBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.colorAccent));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // setRating from the load in onActivityCreated also fires this listener, with
                // fromUser false, so loading never re-saves the rating or opens the store.
                if (fromUser) {
                    ratingValue = rating;

                    // The threshold is inclusive, so 4.0 or 4.5 opens the store, while 3.5 only
                    // shows the thank-you toast.
                    if (ratingValue >= 4)
                        Utils.openPlayStore(mContext);
                    else
                        Toast.makeText(mContext, getString(R.string.thank_rating), Toast.LENGTH_SHORT).show();

                    // ratingValue, update on database
                    Utils.getRefUserNodeData(mContext).child(Constants.NODE_SETTINGS).addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Setting setting = dataSnapshot.getValue(Setting.class);
                                    // With no stored settings, a new Setting is created so the
                                    // rating is still written.
                                    if (setting == null) setting = new Setting();
                                    // The cast drops the fraction, so a half-star rating of 3.5 is
                                    // stored as 3.
                                    setting.rating = (int) ratingValue;
                                    // Writes the map's entries onto the same node the snapshot was
                                    // read from, completing a read-then-update of the settings.
                                    dataSnapshot.getRef().updateChildren(setting.toMap());
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            }
                    );
                }
            }
        });
        ((TextView) Utils.findViewById(view, R.id.tvAppVersion)).setText("1.0.3");
        TextView tvCheckOutApp = Utils.findViewById(view, R.id.btnViewMoreApp);
        tvCheckOutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeveloperStore(mContext);
            }
        });

        TextView tvFeedback = Utils.findViewById(view, R.id.tv_feedback);
        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mailto intent is tried first, and the web intent is used only when no
                // suitable email handler exists.
                Intent emailIntent = createDummyEmailIntent();
                if (checkIntent(emailIntent)) {
                    // FLAG_ACTIVITY_NEW_TASK starts the handler in its own task rather than on top
                    // of this activity.
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(emailIntent);
                } else {
                    emailIntent = createDummyWebIntent();
                    if (checkIntent(emailIntent)) {
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(emailIntent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Returns true when some activity other than the hosting one alone can take the intent. For
     * example, a single match that is the host activity gives false, while two matches with the
     * host first still give true.
     */
    protected boolean checkIntent(Intent intent) {
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean resolved = activities.size() > 0;
        if (resolved && activities.get(0).activityInfo.name.equals(getActivity().getClass().getName())) {
            if (activities.size() == 1) {
                resolved = false;
            }
        }
        return resolved;
    }

    /**
     * ACTION_SENDTO with a mailto URI narrows the handlers to email apps, and the address comes
     * from the txt_contact_detail string resource.
     */
    protected Intent createDummyEmailIntent() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.txt_contact_detail), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
        return intent;
    }

    protected Intent createDummyWebIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A plain web address that any browser can open, used as the fallback when no email app is
        // found.
        intent.setData(Uri.parse("https://www.gmail.com"));
        return intent;
    }

    /**
     * Builds the developer page URL from the name_developer resource. If nothing can open it, the
     * exception is swallowed and the tap does nothing.
     */
    public void openDeveloperStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id="
                    + context.getResources().getString(R.string.name_developer))));
        } catch (ActivityNotFoundException anfe) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RATE) {
            // The dialog is shown with an empty title and the thank-you text as its message.
            Utils.showDialog(mContext, "", getString(R.string.thank_rating));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement AboutUsInteractionListener, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof AboutUsInteractionListener) {
            mListener = (AboutUsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SettingInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to the detached host.
        mListener = null;
    }

    /**
     * Callback contract the host activity must implement, and onAttach enforces it.
     */
    public interface AboutUsInteractionListener {
        void onAboutInteraction(Uri uri);
    }
}
