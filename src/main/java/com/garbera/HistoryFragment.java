package com.garbera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbera.viewholder.HistoryAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The reply history under sticky day headers. A tap on a row shows its whole message, a second
 * tap one line again.
 */
public class HistoryFragment extends Fragment {
    private HistoryAdapter mAdapter;

    public HistoryFragment() {
        // Required empty public constructor
    }

    public static HistoryFragment newInstance(String title) {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        StickyListHeadersListView listView = Utils.findViewById(view, R.id.lv_history);
        listView.setEmptyView(Utils.findViewById(view, R.id.tv_history_empty));
        mAdapter = new HistoryAdapter(getContext(), Utils.getRefUserNodeData(getContext()).child("history"));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View item = view instanceof WrapperView ? ((WrapperView) view).getItem() : view;
                HistoryAdapter.ViewHolder holder = (HistoryAdapter.ViewHolder) item.getTag();
                holder.isClick = !holder.isClick;
                holder.tvContentMsg.setMaxLines(holder.isClick ? Integer.MAX_VALUE : 1);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapter.cleanup();
    }
}
