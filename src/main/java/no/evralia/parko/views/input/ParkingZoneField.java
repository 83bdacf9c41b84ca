/*
 * Parking zone input that can show a dropdown of zones whose id starts with the typed text,
 * ignoring case and surrounding spaces. Suggestions exist only when ServiceDefinitionsStore
 * reports them available; otherwise the adapter stays null and typing filters nothing. Each text
 * change refilters through the adapter, which also opens or closes the popup, and tapping the
 * right drawable rebuilds and shows the popup. Picking a row writes its zone id into the field,
 * moves the cursor to the end, hides the keyboard and closes the popup, while a row's info icon
 * opens ZoneDetailsActivity for that zone.
 */
package no.evralia.parko.views.input;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevio.aquarius.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.activity.zone.ZoneDetailsActivity;
import no.evralia.parko.domain.ParkingZone;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;

public class ParkingZoneField extends ActionEditText {

    private List<ParkingZone> parkingZones;
    private ListPopupWindow popupWindow;
    private ZoneSuggestionAdapter zoneSuggestionAdapter;

    public ParkingZoneField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initSuggestionAdapter();
    }

    /**
     * Creates the list and adapter at most once; called from the constructor and from every
     * setText, so suggestions appear once the store reports them available.
     */
    private void initSuggestionAdapter() {
        boolean suggestionsAvailable = ServiceDefinitionsStore.isZoneSuggestionsAvailable(getContext());
        if (suggestionsAvailable) {
            if (parkingZones == null) parkingZones = new ArrayList<ParkingZone>();
            if (zoneSuggestionAdapter == null) zoneSuggestionAdapter = new ZoneSuggestionAdapter();
        }
    }

    @Override
    protected void onRightDrawableTouched() {
        showSuggestionPopup();
    }

    /**
     * Replaces the source list and refilters against the current text so an open popup reflects
     * the new zones at once.
     */
    public void setZoneSuggestions(List<ParkingZone> parkingZones) {
        this.parkingZones = parkingZones;
        String filter = getText() != null ? getText().toString() : "";
        zoneSuggestionAdapter.filter(filter);
    }

    /**
     * Overriding the two-argument form also covers setText(CharSequence), which delegates to it.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        initSuggestionAdapter();
    }

    public void showSuggestionPopup() {
        createPopupWindow();
        popupWindow.show();
    }

    /**
     * Builds a new window on each call, anchored to this field with a vertical offset taken from
     * DisplayUtils for 5.
     */
    private void createPopupWindow() {
        popupWindow = new ListPopupWindow(getContext());
        popupWindow.setAdapter(zoneSuggestionAdapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParkingZone parkingZone = (ParkingZone) zoneSuggestionAdapter.getItem(position);
                String zoneId = parkingZone.zoneId;

                if (!TextUtils.isEmpty(zoneId)) {
                    // setText fires onTextChanged and refilters to the chosen zone id before the
                    // popup is dismissed below. Example: picking A12 leaves the cursor at index 3.
                    setText(zoneId);
                    setSelection(zoneId.length());
                }

                hideSoftKeyboard();
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnchorView(this);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup_list));
        popupWindow.setVerticalOffset(DisplayUtils.getDpInPixels(getContext(), 5));
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null check is needed because the adapter exists only when suggestions are available.
        if (zoneSuggestionAdapter != null) zoneSuggestionAdapter.filter(text != null ? text.toString() : "");
    }

    private class ZoneSuggestionAdapter extends BaseAdapter {

        /**
         * Holds the zones currently shown; it is rebuilt on each filter call and never aliases
         * parkingZones.
         */
        private List<ParkingZone> filteredSuggestions = new ArrayList<ParkingZone>();

        @Override
        public Object getItem(int position) {
            return filteredSuggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return filteredSuggestions.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return filteredSuggestions.isEmpty() ? null : getElementView(filteredSuggestions.get(position), convertView, parent);
        }

        private View getElementView(final ParkingZone zone, View convertView, ViewGroup parent) {
            // Reuses convertView when given; the info listener is set on each bind so a recycled
            // row opens the zone it now shows.
            View view = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.zone_suggestion_item, parent, false);
            }
            TextView idTextView = (TextView) view.findViewById(R.id.zone_suggestion_item_id);
            idTextView.setText(zone.zoneId);
            TextView nameTextView = (TextView) view.findViewById(R.id.zone_suggestion_item_name);
            nameTextView.setText(zone.name);
            ImageView infoButton = (ImageView) view.findViewById(R.id.zone_suggestion_item_info_button);
            infoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ZoneDetailsActivity.class);
                    intent.putExtra(ZoneDetailsActivity.EXTRA_ZONE, zone);
                    getContext().startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Example: zones A1, B2 and a3 with text " a " keep A1 and a3. Empty text closes any popup
         * and shows every zone.
         */
        public void filter(String newText) {
            if (TextUtils.isEmpty(newText) && popupWindow != null) popupWindow.dismiss();
            // Copying into a new list matters because getFilteredList returns parkingZones itself
            // for empty text.
            filteredSuggestions = new ArrayList<ParkingZone>(getFilteredList(newText));
            notifyDataSetChanged();
            // Any exception from building or showing the popup is ignored, so the list update
            // above still stands.
            try {relaunchDialogIfNecessary(newText);} catch (Exception e) {}
        }

        /**
         * The first call only builds the popup and does not show it. Later, no matching zone closes
         * the popup, and non-empty text with matches reopens a closed one.
         */
        private void relaunchDialogIfNecessary(String newText) {
            if (popupWindow == null) {
                createPopupWindow();
            } else if (filteredSuggestions.isEmpty()) {
                popupWindow.dismiss();
            } else if (TextUtils.isEmpty(newText)) {
                popupWindow.dismiss();
            } else if (!TextUtils.isEmpty(newText) && !popupWindow.isShowing()) {
                showSuggestionPopup();
            }
        }

        private List<ParkingZone> getFilteredList(String newText) {
            // Starts from a full copy of parkingZones; removeNonSuggestions then drops
            // non-matching zones from it.
            filteredSuggestions.clear();
            filteredSuggestions.addAll(parkingZones);

            return TextUtils.isEmpty(newText) ? parkingZones : removeNonSuggestions(newText);
        }

        private List<ParkingZone> removeNonSuggestions(String newText) {
            for (ParkingZone zone : parkingZones) {
                String zoneId = zone.zoneId;
                // Iterates parkingZones while removing from filteredSuggestions, so the list being
                // looped over is not modified.
                if (!zoneId.toLowerCase().startsWith(newText.trim().toLowerCase())) {
                    filteredSuggestions.remove(zone);
                }
            }
            return filteredSuggestions;
        }
    }

    /**
     * Does nothing before the first popup has been created.
     */
    public void dismissSuggestions() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
