/*
 * Backs the history ListView with a ParkingHistory, starting from an empty one so that getCount
 * and the activity's emptiness checks work before any load. updateHistory swaps in a new history
 * and notifies the list. Each row shows an item's start time and price, reusing a recycled row
 * view when the list supplies one. getItemByParkingId lets the activity find the entry for its
 * summary redirect.
 */
package no.evralia.parko.activity.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;

import no.evralia.parko.R;
import no.evralia.parko.domain.ParkingHistory;
import no.evralia.parko.domain.ParkingHistoryItem;
import no.evralia.parko.utils.DateTimeFormatter;
import no.evralia.parko.utils.PriceFormatter;

/**
 * Adapter that presents the user their parking history.
 */
class HistoryListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts as an empty history and is replaced whole by updateHistory.
     */
    private ParkingHistory history;

    /**
     * Constructor.
     *
     * @param context context
     */
    public HistoryListAdapter(Context context) {
        this.context = context;
        this.history = new ParkingHistory(Collections.<ParkingHistoryItem>emptyList());
    }

    @Override
    public Object getItem(int position) {
        return history.getItem(position);
    }

    /**
     * Linear search that returns the first item whose parkingId equals the argument, or null when
     * none matches; null items are skipped.
     */
    public ParkingHistoryItem getItemByParkingId(String parkingId) {
        ParkingHistoryItem result = null;
        for (int i = 0; i < history.size(); ++i) {
            ParkingHistoryItem item = history.getItem(i);
            if (item != null && item.parkingId.equals(parkingId)) {
                result = history.getItem(i);
                break;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so after updateHistory the same id can name a different item.
        return position;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getCount() {
        return this.history.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return (history.isEmpty()) ? null : getElementView(history.getItem(position), convertView, parent);
    }

    private View getElementView(ParkingHistoryItem item, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; both of its fields are overwritten below, so no text
        // from the previous item remains.
        ViewGroup v = (ViewGroup) convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (ViewGroup) vi.inflate(R.layout.history_list_item, parent, false);
        }

        String dateStr = DateTimeFormatter.formatDateTimeWithLongText(context, item.startTime.getTime()).toString();
        setFieldWithText(v, R.id.history_element_date_field, dateStr);

        // A missing or negative price shows the common "unknown" text instead of an amount; for
        // example -1.0 shows unknown, while 0.0 is formatted.
        if (item.price == null || item.price < 0d) {
            setFieldWithText(v, R.id.history_element_cost_field, context.getString(R.string.common_unknown));
        } else {
            String priceStr = PriceFormatter.formatForList(item.price, context);
            setFieldWithText(v, R.id.history_element_cost_field, priceStr);
        }

        return v;
    }

    private void setFieldWithText(ViewGroup v, int resourceId, String text) {
        TextView tv = (TextView) v.findViewById(resourceId);
        tv.setText(text);
    }

    /**
     * Replaces the whole history and tells the ListView to redraw its rows.
     */
    public void updateHistory(ParkingHistory history) {
        this.history = history;
        notifyDataSetChanged();
    }

    public ParkingHistory getHistory() {
        return history;
    }
}
