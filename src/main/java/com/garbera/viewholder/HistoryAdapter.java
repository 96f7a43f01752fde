/*
 * Feeds a sticky-header list of reply history records read from a Firebase location, grouped under
 * one header per day. FirebaseArrayClone holds the snapshots, and its change listener parses each
 * changed record. The listener files the record's timestamp under a day count in countDays, adds
 * to that day's tally in countReply, and refreshes the list. getItem reads the snapshots in
 * reverse order, and getView fills a row from the parsed History. getHeaderId and getHeaderView
 * use daysBetween, measured against the day captured at construction, to group rows and label each
 * group with its tally. cleanup must be called when the list closes so the database listener
 * stops.
 */
package com.garbera.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbera.R;
import com.garbera.Utils;
import com.garbera.model.FirebaseArrayClone;
import com.garbera.model.History;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    /**
     * Reference day fixed when the adapter is created; every day count is measured against it, so
     * counts do not change while the adapter lives.
     */
    private Calendar eDate;
    private long timeInMlsEndDate;
    /**
     * Number of records tallied per day count, shown in parentheses on each header.
     */
    private Map<Long, Integer> countReply;
    /**
     * Day count for each timestamp already seen; headers use it to look up a row's day, and the
     * listener uses it to tell whether a timestamp has been tallied.
     */
    private Map<Long, Long> countDays;
    private FirebaseArrayClone mSnapshots;

    public HistoryAdapter(final Context context, DatabaseReference query) {
        this.inflater = LayoutInflater.from(context);

        Calendar today = Calendar.getInstance();
        Date curDate = today.getTime();
        eDate = Utils.getDatePart(curDate);
        timeInMlsEndDate = eDate.getTime().getTime();
        countReply = new HashMap<>();
        countDays = new HashMap<>();
        mSnapshots = new FirebaseArrayClone(query);
        mSnapshots.setOnChangedListener(new FirebaseArrayClone.OnChangedListener() {
            @Override
            public void onChanged(FirebaseArrayClone.OnChangedListener.EventType type, int index, int oldIndex) {
                // index is the snapshot's position in FirebaseArrayClone's own order, not the
                // reversed position used by getItem.
                History history = parseSnapshot(mSnapshots.getItem(index));

                // Count replies per day, counting each timestamp once unless it is newly added
                if (history != null) {
                    long timeInMls = history.timeInMls;
                    long days = daysBetween(timeInMls);
                    // A timestamp seen for the first time always adds one to its day's tally. A
                    // known timestamp adds one only when oldIndex is -1; changes reported with any
                    // other oldIndex leave the tally alone. Example: a record two days before
                    // eDate arrives and countReply[2] goes from 0 to 1.
                    if (!countDays.containsKey(timeInMls)) {
                        countDays.put(timeInMls, days);
                        if (countReply.containsKey(days)) {
                            countReply.put(days, countReply.get(days) + 1);
                        } else {
                            countReply.put(days, 1);
                        }
                    } else {
                        if (oldIndex == -1) {
                            if (countReply.containsKey(days)) {
                                countReply.put(days, countReply.get(days) + 1);
                            } else {
                                countReply.put(days, 1);
                            }
                        }
                    }
                    // Refreshes only when the changed snapshot parsed to a record.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Stops the database listener once the list is closed.
     */
    public void cleanup() {
        mSnapshots.cleanup();
    }

    @Override
    public int getCount() {
        return mSnapshots.getCount();
    }

    @Override
    public History getItem(int i) {
        // Reverses the order so position 0 is the last snapshot: with 5 snapshots, position 0
        // reads index 4 and position 4 reads index 0. Each call parses the snapshot again.
        return parseSnapshot(mSnapshots.getItem(getCount() - i - 1));
    }

    protected History parseSnapshot(DataSnapshot snapshot) {
        return snapshot != null ? snapshot.getValue(History.class) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever records are added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row only when no recycled view is given; otherwise it reuses the holder
        // stored in the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        History history = getItem(position);

        int resIdNameType, resIdNameStatus;

        // Only the exact type "incoming" gets the incoming icon; every other type shows the SMS
        // icon.
        if (history.type.equals("incoming")) {
            resIdNameType = R.drawable.ic_reply_incoming;
        } else {
            resIdNameType = R.drawable.ic_reply_sms;
        }

        holder.imgType.setImageResource(resIdNameType);
        holder.tvName.setText(TextUtils.isEmpty(history.nameDisplay) ? convertView.getContext().getString(R.string.unknown) : history.nameDisplay);
        holder.tvLabel.setText(history.number);
        holder.tvDiff.setText(
                DateUtils.formatDateTime(
                        convertView.getContext(), history.timeInMls, DateUtils.FORMAT_SHOW_TIME));

        // Set on every bind so a recycled row always starts at one line.
        holder.tvContentMsg.setMaxLines(1);
        holder.tvContentMsg.setText(history.label);

        int colorIcon;
        // A non-negative status tints the icon with the primary color and a negative one with red.
        // Separately, 1 picks the success icon, 0 the sent icon, and any other value, including
        // positives above 1, the failed icon.
        if (history.status >= 0) {
            colorIcon = ContextCompat.getColor(convertView.getContext(), R.color.colorPrimary);
        } else {
            colorIcon = ContextCompat.getColor(convertView.getContext(), android.R.color.holo_red_light);
        }

        if (history.status == 1) {
            resIdNameStatus = R.drawable.ic_send_sms_success;
        } else if (history.status == 0) {
            resIdNameStatus = R.drawable.ic_sent_sms;
        } else {
            resIdNameStatus = R.drawable.ic_send_sms_failed;
        }
        holder.imgStatus.setColorFilter(colorIcon);
        holder.imgStatus.setImageResource(resIdNameStatus);
        // Clears the per-row click flag so a recycled holder does not carry it over to another
        // record.
        holder.isClick = false;
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history_header, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Falls back to day 0 when the timestamp is not in countDays.
        long timeInMls = getItem(position).timeInMls;
        long days = countDays.containsKey(timeInMls) ? countDays.get(timeInMls) : 0;
        // Day-resolution relative label measured against timeInMlsEndDate, followed by that day's
        // tally in parentheses.
        String diffText = DateUtils.getRelativeTimeSpanString(timeInMls, timeInMlsEndDate, DateUtils.DAY_IN_MILLIS).toString();
        holder.tvHeader.setText(diffText + " (" + String.valueOf(countReply.get(days)) + ")");

        // Same timestamp at year resolution for the secondary date line.
        String textTime = DateUtils.getRelativeTimeSpanString(timeInMls, timeInMlsEndDate, DateUtils.YEAR_IN_MILLIS).toString();
        holder.tvHeaderDate.setText(textTime);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same day count share one header.
        return daysBetween(getItem(position).timeInMls);
    }

    /**
     * Row views are looked up once per inflated row and kept in the view tag; isClick is reset on
     * each bind.
     */
    public class ViewHolder {
        public CircleImageView imgType;
        public ImageView imgStatus;
        public TextView tvName, tvDiff, tvLabel, tvContentMsg;

        public boolean isClick;

        public ViewHolder(View view) {
            tvName = Utils.findViewById(view, R.id.tv_history_name);
            tvDiff = Utils.findViewById(view, R.id.tv_history_diff);
            tvLabel = Utils.findViewById(view, R.id.tv_history_label);
            tvContentMsg = Utils.findViewById(view, R.id.tv_content_msg);

            imgType = Utils.findViewById(view, R.id.img_history_type);
            imgStatus = Utils.findViewById(view, R.id.img_history_status);
        }
    }

    class HeaderViewHolder {
        TextView tvHeader, tvHeaderDate;

        public HeaderViewHolder(View view) {
            tvHeader = Utils.findViewById(view, R.id.header);
            tvHeaderDate = Utils.findViewById(view, R.id.header_date);
        }
    }

    /**
     * Counts whole-day steps from the calendar Utils.getDatePart gives for timeInMls until it is
     * no longer before eDate. Example: a value two days before eDate returns 2 after two passes.
     * Any value at or after eDate returns 0, so it shares header 0 with the reference day. The
     * loop makes one pass per day of age.
     */
    public long daysBetween(long timeInMls) {
        Date startDate = new Date(timeInMls);

        Calendar sDate = Utils.getDatePart(startDate);

        long daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
}
