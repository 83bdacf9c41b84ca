/*
 * Wraps a ParkingHistoryItem so it can travel through an Android Parcel. writeToParcel writes four
 * strings and then the price, start time and end time. The Parcel constructor, reached through
 * CREATOR, reads them back in exactly the same order, so the two sequences must change together.
 * Price and dates may be null, so each is written as a presence byte (1 or 0), followed by its
 * value only when present.
 */
package no.evralia.parko.domain.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import no.evralia.parko.domain.ParkingHistoryItem;

public class ParkingHistoryItemParcel implements Parcelable {

    private ParkingHistoryItem item;

    public ParkingHistoryItemParcel(ParkingHistoryItem item) {
        this.item = item;
    }

    /**
     * The read order must match writeToParcel exactly; any reordering would shift every later
     * field.
     */
    public ParkingHistoryItemParcel(Parcel parcel) {
        item = new ParkingHistoryItem();
        item.serviceId = parcel.readString();
        item.parkingId = parcel.readString();
        item.regNo = parcel.readString();
        item.zoneId = parcel.readString();
        item.price = readDouble(parcel);
        item.startTime = readDate(parcel);
        item.endTime = readDate(parcel);
    }

    public ParkingHistoryItem getItem() {
        return item;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item.serviceId);
        dest.writeString(item.parkingId);
        dest.writeString(item.regNo);
        dest.writeString(item.zoneId);
        writeDouble(dest, item.price);
        writeDate(dest, item.startTime);
        writeDate(dest, item.endTime);
    }

    /**
     * The Android framework uses CREATOR to rebuild instances and typed arrays on the receiving
     * side.
     */
    public static final Parcelable.Creator<ParkingHistoryItemParcel> CREATOR = new Parcelable.Creator<ParkingHistoryItemParcel>() {
        public ParkingHistoryItemParcel createFromParcel(Parcel parcel) {
            return new ParkingHistoryItemParcel(parcel);
        }

        public ParkingHistoryItemParcel[] newArray(int size) {
            return new ParkingHistoryItemParcel[size];
        }
    };

    private Date readDate(Parcel parcel) {
        // Dates travel as epoch milliseconds; a 0 byte gives null without consuming a long.
        return parcel.readByte() == (byte) 1 ? new Date(parcel.readLong()) : null;
    }

    private void writeDate(Parcel dest, Date date) {
        if (date != null) {
            dest.writeByte((byte) 1);
            dest.writeLong(date.getTime());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    private Double readDouble(Parcel parcel) {
        // The primitive double read here is boxed into the Double result; a 0 byte gives null.
        return parcel.readByte() == (byte) 1 ? parcel.readDouble() : null;
    }

    private void writeDouble(Parcel dest, Double aDouble) {
        if (aDouble != null) {
            dest.writeByte((byte) 1);
            dest.writeDouble(aDouble);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
