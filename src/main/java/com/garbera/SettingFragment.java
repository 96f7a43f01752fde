/*
 * Settings screen with one checkbox for delivery SMS notifications, backed by the appSettings node
 * under the current user's data path in Firebase. onAttach stores the context, onCreateView builds
 * the checkbox and its styled description, and onActivityCreated then reads the stored value once
 * to set the box. Each toggle writes notifyDeliverySms straight to the database. onDetach reads
 * the node again and writes the whole Setting back with the box's current state.
 */
package com.garbera;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garbera.model.Setting;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.rey.material.widget.CheckBox;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SettingFragment.SettingInteractionListener} interface
 * to handle interaction events.
 */
public class SettingFragment extends Fragment {

    private SettingInteractionListener mListener;
    private Context mContext;
    /**
     * Set in onCreateView and read by both database callbacks, including the one started in
     * onDetach that may complete after detach.
     */
    private CheckBox mChbDeliverySms;

    public SettingFragment() {
        // Required empty public constructor
    }

    public static SettingFragment newInstance(String title) {
        SettingFragment fragment = new SettingFragment();

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mChbDeliverySms already exists when the single read returns.
        DatabaseReference ref = Utils.getRefUserNodeData(mContext).child("appSettings");
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Setting setting = dataSnapshot.getValue(Setting.class);
                // A missing node or a cancelled read leaves the box in its layout state.
                if (setting != null)
                    mChbDeliverySms.setCheckedImmediately(setting.notifyDeliverySms);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        mChbDeliverySms = Utils.findViewById(rootView, R.id.chb_delivery_sms);
        mChbDeliverySms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes only the notifyDeliverySms child and leaves other keys under appSettings
                // untouched; the box's own state is read, which matches isChecked.
                Utils.getRefUserNodeData(mContext).child("appSettings").child("notifyDeliverySms").setValue(mChbDeliverySms.isChecked());
            }
        });


        TextView tvDelivery = Utils.findViewById(rootView, R.id.tv_delivery_sms_description);
        String title = getString(R.string.delivery_sms_title);
        String description = getString(R.string.sms_delivery_description);
        SpannableStringBuilder sb = new SpannableStringBuilder(title + "\n" + description);
        // Both spans cover indices 0 up to title.length(), so only the title is styled: a
        // 5-character title styles indices 0 to 4, while the newline at 5 and the description keep
        // the default look.
        sb.setSpan( new StyleSpan( Typeface.BOLD ), 0, title.length(), 0 );
        sb.setSpan( new ForegroundColorSpan(ContextCompat.getColor(getContext(), android.R.color.black)), 0, title.length(), 0 );
        tvDelivery.setText(sb);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof SettingInteractionListener) {
            mListener = (SettingInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SettingInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reads appSettings once more so the stored Setting can be merged with the box's state;
        // the callback uses the checkbox reference still held by this fragment.
        Utils.getRefUserNodeData(mContext).child("appSettings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Setting setting = dataSnapshot.getValue(Setting.class);
                // With nothing stored, a new Setting supplies the values for every field except
                // notifyDeliverySms.
                if(setting==null)setting= new Setting();
                setting.notifyDeliverySms=mChbDeliverySms.isChecked();
                // updateChildren writes each key of toMap() under appSettings and leaves keys not
                // in the map unchanged.
                dataSnapshot.getRef().updateChildren(setting.toMap());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        mListener = null;
    }

    /**
     * Required of the host by onAttach.
     */
    public interface SettingInteractionListener {
        void onSettingInteraction(Uri uri);
    }
}
