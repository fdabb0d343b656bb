/*
 * Holds one response's vehicle data as public fields, each a Data subclass that wraps a BaseItem
 * carrying a value, a timestamp, a unit and an error code. The typed item classes (FloatItem,
 * LongItem and the rest) fix the Java type of the value. The Data wrappers expose that value in
 * different ways: BatteryVoltage and Odometer read it as a Float through floatValue, and
 * GpsLocation reads a two-element list. The door, lock, window and tire classes instead keep
 * per-position states that are filled separately through their setters. Items without a named
 * field are added to the generic list, and toString chains each field's own toString.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicle data of one request, merged item by item. Items the vehicle did not give stay null.
 */
public class VehicleDataResponse {
    /**
     * The fields are public and mutable and are written directly, with no setters, so every reader
     * must null-check each field before using it.
     */
    public IgnitionStatus ignitionStatus;
    public FuelLevel fuelLevel;
    public GasLevel gasLevel;
    public StateOfCharge stateOfCharge;
    public TransmissionPosition transmissionPosition;
    public BatteryVoltage batteryVoltage;
    public BatteryCapacity batteryCapacity;
    public RemainingEngineOilLife remainingEngineOilLife;
    public CoolantTemperature coolantTemperature;
    public EngineSpeed engineSpeed;
    public VehicleSpeed vehicleSpeed;
    public GpsLocation gpsLocation;
    public Odometer odometer;
    public TirePressure tirePressure;
    public DoorsCloseStatus doorsCloseStatus;
    public DoorsLockStatus doorsLockStatus;
    public WindowsCloseStatus windowsStatus;
    /**
     * This list is final and created empty along with the response, so items are appended to it
     * rather than the list being replaced; its raw BaseItem elements can hold values of any type.
     */
    public final List<BaseItem> generic = new ArrayList<>();

    /**
     * Leaves every named field null and the generic list empty.
     */
    public VehicleDataResponse() {
    }

    @Override
    public String toString() {
        // String concatenation calls each field's toString, so Data subclasses print either their
        // wrapped item or their own per-position states, and unset fields print as null.
        return "VehicleDataResponse{ignitionStatus=" + ignitionStatus + ", fuelLevel=" + fuelLevel
                + ", gasLevel=" + gasLevel + ", stateOfCharge=" + stateOfCharge
                + ", transmissionPosition=" + transmissionPosition + ", batteryVoltage=" + batteryVoltage
                + ", batteryCapacity=" + batteryCapacity + ", remainingEngineOilLife=" + remainingEngineOilLife
                + ", coolantTemperature=" + coolantTemperature + ", engineSpeed=" + engineSpeed
                + ", vehicleSpeed=" + vehicleSpeed + ", gpsLocation=" + gpsLocation + ", odometer=" + odometer
                + ", tirePressure=" + tirePressure + ", doorsCloseStatus=" + doorsCloseStatus
                + ", doorsLockStatus=" + doorsLockStatus + ", windowsStatus=" + windowsStatus
                + ", generic=" + generic + "}";
    }

    /**
     * NOT_AVAILABLE is a third value besides OPEN and CLOSED, and it is distinct from a null
     * position that no setter has filled.
     */
    public enum DoorCloseState {OPEN, CLOSED, NOT_AVAILABLE}

    public enum DoorLockState {UNLOCKED, LOCKED, NOT_AVAILABLE}

    public enum WindowCloseState {OPEN, CLOSED, NOT_AVAILABLE}

    /**
     * One value with its time, unit and error code.
     */
    public static class BaseItem<T> {
        /**
         * All four fields are final and are set once in the constructor, so an item never changes
         * after it is built; the value itself can still be a mutable object, such as the list in a
         * FloatArrayItem.
         */
        private final T value;
        private final DateTime time;
        private final Unit unit;
        /**
         * A plain int code, kept exactly as given; nothing here interprets it or checks its range.
         */
        private final int error;

        /**
         * No argument is checked, so value, time and unit may each be null.
         */
        public BaseItem(T value, DateTime time, Unit unit, int error) {
            this.value = value;
            this.time = time;
            this.unit = unit;
            this.error = error;
        }

        public T getValue() {
            return value;
        }

        public DateTime getTime() {
            return time;
        }

        public Unit getUnit() {
            return unit;
        }

        public int getError() {
            return error;
        }

        @Override
        public String toString() {
            // The value prints through its own toString, so a list value appears as its elements
            // in brackets.
            return "{value=" + value + ", time=" + time + ", unit=" + unit + ", error=" + error + "}";
        }
    }

    /**
     * These subclasses only fix the value's type and add no behaviour; floatValue in Data accepts
     * any of the Number-valued ones.
     */
    public static class FloatItem extends BaseItem<Float> {
        public FloatItem(Float value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    public static class LongItem extends BaseItem<Long> {
        public LongItem(Long value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    public static class IntegerItem extends BaseItem<Integer> {
        public IntegerItem(Integer value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    public static class StringItem extends BaseItem<String> {
        public StringItem(String value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    public static class BooleanItem extends BaseItem<Boolean> {
        public BooleanItem(Boolean value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * A list value like this one is what GpsLocation's coordinate method reads; a value of any
     * other type fails its cast to List.
     */
    public static class FloatArrayItem extends BaseItem<List<Float>> {
        public FloatArrayItem(List<Float> value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * An item of the response, holding the merged value it was built from.
     */
    public static class Data {
        /**
         * Because the item is a raw BaseItem, getValue yields Object, so subclasses must check the
         * value's type; the field is protected so subclasses can reach the value and unit
         * directly.
         */
        protected final BaseItem item;

        /**
         * This constructor is package-private, so only the public subclass constructors and code
         * in this package can create a plain Data.
         */
        Data(BaseItem item) {
            this.item = item;
        }

        /**
         * The value as a Float, or null when it is not a number.
         */
        Float floatValue() {
            // The instanceof Number check covers Float, Long and Integer items, so a Long of
            // 123456 becomes 123456.0f, while a String or Boolean value gives null. A null item
            // throws NullPointerException here.
            return item.getValue() instanceof Number ? ((Number) item.getValue()).floatValue() : null;
        }

        @Override
        public String toString() {
            // String.valueOf prints "null" for a null item instead of throwing.
            return String.valueOf(item);
        }
    }

    /**
     * These subclasses add nothing to Data, so code outside the package can read their value only
     * through toString, because floatValue is package-private and item is protected.
     */
    public static class IgnitionStatus extends Data {
        public IgnitionStatus(BaseItem item) {
            super(item);
        }
    }

    public static class FuelLevel extends Data {
        public FuelLevel(BaseItem item) {
            super(item);
        }
    }

    public static class GasLevel extends Data {
        public GasLevel(BaseItem item) {
            super(item);
        }
    }

    public static class StateOfCharge extends Data {
        public StateOfCharge(BaseItem item) {
            super(item);
        }
    }

    public static class TransmissionPosition extends Data {
        public TransmissionPosition(BaseItem item) {
            super(item);
        }
    }

    public static class BatteryCapacity extends Data {
        public BatteryCapacity(BaseItem item) {
            super(item);
        }
    }

    public static class RemainingEngineOilLife extends Data {
        public RemainingEngineOilLife(BaseItem item) {
            super(item);
        }
    }

    public static class CoolantTemperature extends Data {
        public CoolantTemperature(BaseItem item) {
            super(item);
        }
    }

    public static class EngineSpeed extends Data {
        public EngineSpeed(BaseItem item) {
            super(item);
        }
    }

    public static class VehicleSpeed extends Data {
        public VehicleSpeed(BaseItem item) {
            super(item);
        }
    }

    public static class BatteryVoltage extends Data {
        public BatteryVoltage(BaseItem item) {
            super(item);
        }

        /**
         * Delegates to floatValue, so a non-numeric item reads as null.
         */
        public Float getValue() {
            return floatValue();
        }
    }

    public static class Odometer extends Data {
        public Odometer(BaseItem item) {
            super(item);
        }

        public Float getValue() {
            return floatValue();
        }

        /**
         * The unit comes straight from the wrapped item, while getValue returns only the number.
         */
        public Unit getUnit() {
            return item.getUnit();
        }
    }

    /**
     * The value is a list [latitude, longitude]; a shorter list gives null coordinates.
     */
    public static class GpsLocation extends Data {
        public GpsLocation(BaseItem item) {
            super(item);
        }

        public Float getLatitude() {
            return coordinate(0);
        }

        public Float getLongitude() {
            return coordinate(1);
        }

        /**
         * The size check comes first, so a one-element list gives a null latitude even though
         * index 0 exists; an element that is not a Number also gives null. A value that is not a
         * List throws ClassCastException.
         */
        private Float coordinate(int index) {
            List<?> values = (List<?>) item.getValue();
            // For example, [59.9, 10.7] gives 59.9 and 10.7, and [59.9, "x"] gives latitude 59.9
            // and a null longitude. A null list value throws NullPointerException at size().
            return values.size() > 1 && values.get(index) instanceof Number ? ((Number) values.get(index)).floatValue() : null;
        }
    }

    public static class TirePressure extends Data {
        /**
         * These four values are kept apart from the wrapped item; they start null and are filled
         * only by the setters.
         */
        private Float frontLeft;
        private Float frontRight;
        private Float rearLeft;
        private Float rearRight;

        public TirePressure(BaseItem item) {
            super(item);
        }

        public void setFrontLeft(Float frontLeft) {
            this.frontLeft = frontLeft;
        }

        public void setFrontRight(Float frontRight) {
            this.frontRight = frontRight;
        }

        public void setRearLeft(Float rearLeft) {
            this.rearLeft = rearLeft;
        }

        public void setRearRight(Float rearRight) {
            this.rearRight = rearRight;
        }

        @Override
        public String toString() {
            // Prints only the four positions and leaves out the wrapped item, unlike the toString
            // in Data.
            return "{frontLeft=" + frontLeft + ", frontRight=" + frontRight + ", rearLeft=" + rearLeft
                    + ", rearRight=" + rearRight + "}";
        }
    }

    public static class DoorsCloseStatus extends Data {
        /**
         * oneDoor sits alongside the per-door fields; each one is set on its own, and none is
         * derived from the others.
         */
        private DoorCloseState oneDoor;
        private DoorCloseState doorFrontLeft;
        private DoorCloseState doorFrontRight;
        private DoorCloseState doorRearLeft;
        private DoorCloseState doorRearRight;
        private DoorCloseState rearLid;
        private DoorCloseState frontLid;

        public DoorsCloseStatus(BaseItem item) {
            super(item);
        }

        public void setOneDoor(DoorCloseState state) {
            oneDoor = state;
        }

        public void setDoorFrontLeft(DoorCloseState state) {
            doorFrontLeft = state;
        }

        public void setDoorFrontRight(DoorCloseState state) {
            doorFrontRight = state;
        }

        public void setDoorRearLeft(DoorCloseState state) {
            doorRearLeft = state;
        }

        public void setDoorRearRight(DoorCloseState state) {
            doorRearRight = state;
        }

        public void setRearLid(DoorCloseState state) {
            rearLid = state;
        }

        public void setFrontLid(DoorCloseState state) {
            frontLid = state;
        }

        @Override
        public String toString() {
            // Like TirePressure, this prints the per-position states and leaves out the item;
            // positions that were never set print as null.
            return "{oneDoor=" + oneDoor + ", doorFrontLeft=" + doorFrontLeft + ", doorFrontRight=" + doorFrontRight
                    + ", doorRearLeft=" + doorRearLeft + ", doorRearRight=" + doorRearRight + ", rearLid=" + rearLid
                    + ", frontLid=" + frontLid + "}";
        }
    }

    public static class DoorsLockStatus extends Data {
        /**
         * Holds the same seven positions as DoorsCloseStatus but typed as DoorLockState, so a
         * close state cannot be stored here.
         */
        private DoorLockState oneDoor;
        private DoorLockState doorFrontLeft;
        private DoorLockState doorFrontRight;
        private DoorLockState doorRearLeft;
        private DoorLockState doorRearRight;
        private DoorLockState rearLid;
        private DoorLockState frontLid;

        public DoorsLockStatus(BaseItem item) {
            super(item);
        }

        public void setOneDoor(DoorLockState state) {
            oneDoor = state;
        }

        public void setDoorFrontLeft(DoorLockState state) {
            doorFrontLeft = state;
        }

        public void setDoorFrontRight(DoorLockState state) {
            doorFrontRight = state;
        }

        public void setDoorRearLeft(DoorLockState state) {
            doorRearLeft = state;
        }

        public void setDoorRearRight(DoorLockState state) {
            doorRearRight = state;
        }

        public void setRearLid(DoorLockState state) {
            rearLid = state;
        }

        public void setFrontLid(DoorLockState state) {
            frontLid = state;
        }

        @Override
        public String toString() {
            return "{oneDoor=" + oneDoor + ", doorFrontLeft=" + doorFrontLeft + ", doorFrontRight=" + doorFrontRight
                    + ", doorRearLeft=" + doorRearLeft + ", doorRearRight=" + doorRearRight + ", rearLid=" + rearLid
                    + ", frontLid=" + frontLid + "}";
        }
    }

    public static class WindowsCloseStatus extends Data {
        /**
         * Six positions, including roofOpen, which reuses WindowCloseState.
         */
        private WindowCloseState oneWindow;
        private WindowCloseState windowFrontLeft;
        private WindowCloseState windowFrontRight;
        private WindowCloseState windowRearLeft;
        private WindowCloseState windowRearRight;
        private WindowCloseState roofOpen;

        public WindowsCloseStatus(BaseItem item) {
            super(item);
        }

        public void setOneWindow(WindowCloseState state) {
            oneWindow = state;
        }

        public void setWindowFrontLeft(WindowCloseState state) {
            windowFrontLeft = state;
        }

        public void setWindowFrontRight(WindowCloseState state) {
            windowFrontRight = state;
        }

        public void setWindowRearLeft(WindowCloseState state) {
            windowRearLeft = state;
        }

        public void setWindowRearRight(WindowCloseState state) {
            windowRearRight = state;
        }

        public void setRoofOpen(WindowCloseState state) {
            roofOpen = state;
        }

        @Override
        public String toString() {
            // Prints the six states only and omits the wrapped item.
            return "{oneWindow=" + oneWindow + ", windowFrontLeft=" + windowFrontLeft + ", windowFrontRight="
                    + windowFrontRight + ", windowRearLeft=" + windowRearLeft + ", windowRearRight=" + windowRearRight
                    + ", roofOpen=" + roofOpen + "}";
        }
    }
}
