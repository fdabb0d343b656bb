/*
 * Maps each vehicle-data item to its numeric id, 0x0001 through 0x0015 in declaration order, and
 * finds an item again from its id.
 */
package com.solraria.kaas.library.external;

/**
 * A vehicle-data item and its id on the vehicle-data service.
 */
public enum Item {
    ITEM_IGNITIONSTATUS(0x0001),
    ITEM_FUELLEVEL(0x0002),
    ITEM_GAS_LEVEL(0x0003),
    ITEM_STATEOFCHARGE(0x0004),
    ITEM_ANON0(0x0005),
    ITEM_TRANSMISSION(0x0006),
    ITEM_BATTERYVOLTAGE(0x0007),
    ITEM_BATTERYCAPACITY(0x0008),
    ITEM_ENGINEOIL_REMAININGLIFE(0x0009),
    ITEM_COOLANTTEMPERATURE(0x000A),
    ITEM_ENGINESPEED(0x000B),
    ITEM_VEHICLESPEED(0x000C),
    ITEM_GNSS_POSITION(0x000D),
    ITEM_ODOMETER(0x000E),
    ITEM_TYREPRESSUREFRONTLEFT(0x000F),
    ITEM_TYREPRESSUREFRONTRIGHT(0x0010),
    ITEM_TYREPRESSUREREARLEFT(0x0011),
    ITEM_TYREPRESSUREREARRIGHT(0x0012),
    ITEM_DOORS_CLOSE_STATUS(0x0013),
    ITEM_DOORS_LOCK_STATUS(0x0014),
    ITEM_WINDOWS_CLOSE_STATUS(0x0015);

    private final long value;

    Item(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    /**
     * The item with this id; an unknown id throws IllegalArgumentException.
     */
    public static Item valueOf(long id) {
        // Linear scan over all constants: valueOf(0x000E) returns ITEM_ODOMETER, while
        // valueOf(0x0016) matches none and falls through to the throw. This long overload sits
        // beside the enum's built-in valueOf(String), which still looks up a constant by name.
        for (Item item : values()) {
            if (item.value == id) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unknown item " + id);
    }
}
