/*
 * ArrayAdapter that gives each item an id equal to its index in the starting list, so ids follow
 * items when the list is reordered and can be reported as stable.
 */
package com.tortevio.aquarius.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class DraggableListAdapter<T> extends ArrayAdapter<T> {

    HashMap<T,Integer> idMap;
    final int INVALID_ID = -1;

    public DraggableListAdapter(final Context context, final int textViewResourceId, final List<T> objects) {
        super(context, textViewResourceId, objects);
        idMap = new HashMap<>();
        for (int i = 0; i < objects.size(); ++i) {
            // A repeated item keeps the index of its last occurrence.
            idMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(final int position) {
        // Positions are checked against the number of mapped items, not the adapter's current
        // count.
        if (position < 0 || position >= idMap.size()) {
            return INVALID_ID;
        }
        T item = getItem(position);
        return idMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
