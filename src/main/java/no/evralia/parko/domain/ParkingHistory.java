/*
 * Read-only wrapper over a list of history items.
 */
package no.evralia.parko.domain;

import java.util.List;

public class ParkingHistory {
    private final List<ParkingHistoryItem> items;

    public ParkingHistory(List<ParkingHistoryItem> items) {
        // Stores the given list reference, so later changes to that list show through here.
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public ParkingHistoryItem getItem(int position) {
        return items.get(position);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
