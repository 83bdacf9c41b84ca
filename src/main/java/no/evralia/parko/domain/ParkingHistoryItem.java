/*
 * A past parking with its price, built field by field through the nested builder.
 */
package no.evralia.parko.domain;

import java.util.Date;

public class ParkingHistoryItem extends BaseParking {
    public Double price;

    public static class Builder {
        /**
         * Each builder wraps one item, and get returns that same instance every time, so setter
         * calls after get change an item already handed out.
         */
        private ParkingHistoryItem item = new ParkingHistoryItem();

        public Builder parkingServiceId(String parkingServiceId) {
            // Writes serviceId; the builder method name differs from the field name.
            item.serviceId = parkingServiceId;
            return this;
        }

        public Builder parkingId(String parkingId) {
            item.parkingId = parkingId;
            return this;
        }

        public Builder zoneId(String zoneId) {
            item.zoneId = zoneId;
            return this;
        }

        public Builder regNo(String regNo) {
            item.regNo = regNo;
            return this;
        }

        public Builder startTime(Date startTime) {
            item.startTime = startTime;
            return this;
        }

        /**
         * Can replace the default end time with null, because no validation happens.
         */
        public Builder endTime(Date endTime) {
            item.endTime = endTime;
            return this;
        }

        public Builder price(Double price) {
            item.price = price;
            return this;
        }

        public ParkingHistoryItem get() {
            return item;
        }
    }
}
