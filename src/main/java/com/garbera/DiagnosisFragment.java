package com.garbera;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbera.diagnosis.ConflictDiagnose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the installed apps that may also answer calls and messages, or says that none was found.
 */
public class DiagnosisFragment extends Fragment {
    private DiagnosisInteractionListener mListener;

    public DiagnosisFragment() {
        // Required empty public constructor
    }

    public static DiagnosisFragment newInstance(String title) {
        return new DiagnosisFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diagnosis, container, false);
        List<String> apps = new ArrayList<>();
        for (Map.Entry<String, String> app : new ConflictDiagnose(getContext()).getAppConflicts().entrySet()) {
            apps.add(app.getKey() + "\n" + app.getValue());
        }
        ListView listView = Utils.findViewById(view, R.id.lv_diagnosis);
        listView.setEmptyView(Utils.findViewById(view, R.id.tv_diagnosis_empty));
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, apps));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DiagnosisInteractionListener) {
            mListener = (DiagnosisInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DiagnosisInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface DiagnosisInteractionListener {
        void onDiagnosisInteraction(Uri uri);
    }
}
