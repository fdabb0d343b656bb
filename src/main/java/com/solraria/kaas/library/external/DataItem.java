package com.solraria.kaas.library.external;

/**
 * A group of items the user asks for, each with the bytes its value takes in a vehicle-data reply
 * (item id, error, type, value, timestamp and unit, as the vehicle-data codec writes them).
 */
public enum DataItem {
    /**
     * BATTERY_VOLTAGE reserves 13 bytes, GPS_LOCATION and ODOMETER 18 each, so asking for all
     * three takes 49.
     */
    BATTERY_VOLTAGE(new SizedItem(Item.ITEM_BATTERYVOLTAGE, 13)),
    GPS_LOCATION(new SizedItem(Item.ITEM_GNSS_POSITION, 18)),
    ODOMETER(new SizedItem(Item.ITEM_ODOMETER, 18));

    public final SizedItem[] dataItems;

    /**
     * A group may hold several items; each one adds its own size.
     */
    DataItem(SizedItem... dataItems) {
        this.dataItems = dataItems;
    }

    public static final class SizedItem {
        public final Item item;
        public final int size;

        SizedItem(Item item, int size) {
            this.item = item;
            this.size = size;
        }
    }
}
