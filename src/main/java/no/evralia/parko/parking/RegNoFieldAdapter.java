/*
 * Dropdown adapter that lists registration number suggestions from the Settings singleton in the
 * dropdown_item layout. refresh reloads the list from Settings and notifies attached views.
 */
package no.evralia.parko.parking;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.storage.Settings;

public class RegNoFieldAdapter extends ArrayAdapter<String> {

    public RegNoFieldAdapter(Context context) {
        super(context, R.layout.dropdown_item, getSuggestions(context));
    }

    private static List<String> getSuggestions(Context context) {
        return Settings.getInstance(context).getRegNumberSuggestions();
    }

    public void refresh(Context context) {
        // Clearing first keeps repeated refreshes from adding duplicate entries.
        super.clear();
        List<String> suggestions = Settings.getInstance(context).getRegNumberSuggestions();
        for (String suggestion : suggestions) {
            add(suggestion);
        }
        notifyDataSetChanged();
    }
}
