/*
 * Builds the reactive request that reads vehicle data for the currently selected virtual key, and
 * holds the bit-decoding helpers that VehicleDataFunction uses to turn packed door, lock and
 * window values into per-position states. buildSingle first checks the session flag in
 * preferences. It then takes the selected key and passes it, with the BLE client, both synthesis
 * controllers and the requested data items, to a new VehicleDataFunction through flatMap. Callers
 * wrap their items in Params, and VehicleDataFunction calls toBinaryChars, firstHalf, secondHalf
 * and applyState in that order for each packed status value.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

public class GetVehicleDataUseCase extends UseCase {

    private final KaasPreferences sessionManager;
    private final KaasBleClient bleClient;
    private final SelectedVirtualKeyProvider virtualKeySource;
    private final SynthesisService rabbitController;
    private final SynthesisService mouseController;

    @Inject
    GetVehicleDataUseCase(ThreadExecutor threadExecutor,
                          PostExecutionThread postExecutionThread,
                          KaasPreferences sessionManager,
                          KaasBleClient bleClient,
                          SelectedVirtualKeyProvider virtualKeySource,
                          @Named("RabbitVehicleDataController") SynthesisService rabbitController,
                          @Named("MouseVehicleDataController") SynthesisService mouseController) {
        super(threadExecutor, postExecutionThread);
        this.sessionManager = sessionManager;
        this.bleClient = bleClient;
        this.virtualKeySource = virtualKeySource;
        this.rabbitController = rabbitController;
        this.mouseController = mouseController;
    }

    @Override
    public final Single<VehicleDataResponse> buildSingle(Object o) {
        // The argument must be a Params built with Params.of; anything else fails here with a
        // ClassCastException before the session check runs.
        Params params = (Params) o;

        // The flag is read when the Single is built, not when it is subscribed, so an error Single
        // built while the session was closed stays an error even if the session opens later.
        if (!sessionManager.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // flatMap runs VehicleDataFunction.apply with the key once it arrives. The controllers are
        // listed rabbit first, then mouse, and apply returns on the first one that matches, so
        // this order decides the winner if both match.
        return virtualKeySource.getSelectedVirtualKey()
                .flatMap(new VehicleDataFunction(bleClient, Arrays.asList(rabbitController, mouseController), params.dataItems));
    }

    /**
     * single and flowable delegate to UseCase unchanged; the overrides only mark them final so
     * subclasses cannot change them.
     */
    @Override
    public final Callable single(Object params) {
        return super.single(params);
    }

    @Override
    public final Callable flowable(Object params) {
        return super.flowable(params);
    }

    @Override
    protected final String getName() {
        return "GetVehicleData";
    }

    // Bits of the value, least significant first, padded with '0' to 16 characters
    static char[] toBinaryChars(VehicleDataResponse.BaseItem item) {
        int value;
        // Float values are truncated toward zero by intValue, so 3.9f gives 3; any other value
        // goes through an int cast on an Object and therefore has to be an Integer.
        if (item.getValue() instanceof Float) {
            value = ((Float) item.getValue()).intValue();
        } else {
            value = (int) item.getValue();
        }
        String binaryString = Integer.toBinaryString(value);
        String reverse = new StringBuilder(binaryString).reverse().toString();
        // Worked example: 259 has bits 0, 1 and 8 set, giving 1100000010000000. A value needing
        // more than 16 bits, such as a negative one with 32, is not cut by the format and gives a
        // longer array, of which the halves read only the first 16 characters.
        return String.format("%-16s", reverse).replace(' ', '0').toCharArray();
    }

    /**
     * Characters 0 to 7, that is bits 0 to 7 of the value; VehicleDataFunction reads them as a
     * mask of which positions carry data.
     */
    static char[] firstHalf(char[] charArray) {
        return Arrays.copyOfRange(charArray, 0, 8);
    }

    /**
     * Characters 8 to 15, that is bits 8 to 15; for each position the mask marks present, the
     * character at the same offset here gives its state. toBinaryChars always returns at least 16
     * characters, so this range never runs off the end.
     */
    static char[] secondHalf(char[] charArray) {
        return Arrays.copyOfRange(charArray, 8, 16);
    }

    /**
     * Sets one position on a status object and returns that same object, so callers can reassign
     * the result. Windows map indices 0 to 5 and doors 0 to 6 in case order; a higher index, or a
     * state whose type does not match the object, leaves it unchanged.
     */
    static Object applyState(Object object, Object state, int index) {
        if (object instanceof VehicleDataResponse.WindowsCloseStatus && state instanceof VehicleDataResponse.WindowCloseState) {
            switch (index) {
                case 0:
                    ((VehicleDataResponse.WindowsCloseStatus) object).setOneWindow((VehicleDataResponse.WindowCloseState) state);
                    break;
                case 1:
                    ((VehicleDataResponse.WindowsCloseStatus) object).setWindowFrontLeft((VehicleDataResponse.WindowCloseState) state);
                    break;
                case 2:
                    ((VehicleDataResponse.WindowsCloseStatus) object).setWindowFrontRight((VehicleDataResponse.WindowCloseState) state);
                    break;
                case 3:
                    ((VehicleDataResponse.WindowsCloseStatus) object).setWindowRearLeft((VehicleDataResponse.WindowCloseState) state);
                    break;
                case 4:
                    ((VehicleDataResponse.WindowsCloseStatus) object).setWindowRearRight((VehicleDataResponse.WindowCloseState) state);
                    break;
                case 5:
                    ((VehicleDataResponse.WindowsCloseStatus) object).setRoofOpen((VehicleDataResponse.WindowCloseState) state);
                    break;
            }
        }

        if (object instanceof VehicleDataResponse.DoorsCloseStatus && state instanceof VehicleDataResponse.DoorCloseState) {
            switch (index) {
                case 0:
                    ((VehicleDataResponse.DoorsCloseStatus) object).setOneDoor((VehicleDataResponse.DoorCloseState) state);
                    break;
                case 1:
                    ((VehicleDataResponse.DoorsCloseStatus) object).setDoorFrontLeft((VehicleDataResponse.DoorCloseState) state);
                    break;
                case 2:
                    ((VehicleDataResponse.DoorsCloseStatus) object).setDoorFrontRight((VehicleDataResponse.DoorCloseState) state);
                    break;
                case 3:
                    ((VehicleDataResponse.DoorsCloseStatus) object).setDoorRearLeft((VehicleDataResponse.DoorCloseState) state);
                    break;
                case 4:
                    ((VehicleDataResponse.DoorsCloseStatus) object).setDoorRearRight((VehicleDataResponse.DoorCloseState) state);
                    break;
                case 5:
                    ((VehicleDataResponse.DoorsCloseStatus) object).setRearLid((VehicleDataResponse.DoorCloseState) state);
                    break;
                case 6:
                    ((VehicleDataResponse.DoorsCloseStatus) object).setFrontLid((VehicleDataResponse.DoorCloseState) state);
                    break;
            }
        }

        if (object instanceof VehicleDataResponse.DoorsLockStatus && state instanceof VehicleDataResponse.DoorLockState) {
            switch (index) {
                case 0:
                    ((VehicleDataResponse.DoorsLockStatus) object).setOneDoor((VehicleDataResponse.DoorLockState) state);
                    break;
                case 1:
                    ((VehicleDataResponse.DoorsLockStatus) object).setDoorFrontLeft((VehicleDataResponse.DoorLockState) state);
                    break;
                case 2:
                    ((VehicleDataResponse.DoorsLockStatus) object).setDoorFrontRight((VehicleDataResponse.DoorLockState) state);
                    break;
                case 3:
                    ((VehicleDataResponse.DoorsLockStatus) object).setDoorRearLeft((VehicleDataResponse.DoorLockState) state);
                    break;
                case 4:
                    ((VehicleDataResponse.DoorsLockStatus) object).setDoorRearRight((VehicleDataResponse.DoorLockState) state);
                    break;
                case 5:
                    ((VehicleDataResponse.DoorsLockStatus) object).setRearLid((VehicleDataResponse.DoorLockState) state);
                    break;
                case 6:
                    ((VehicleDataResponse.DoorsLockStatus) object).setFrontLid((VehicleDataResponse.DoorLockState) state);
                    break;
            }
        }
        return object;
    }


    public static final class Params {
        /**
         * Keeps the caller's varargs array as given; buildSingle hands it to VehicleDataFunction,
         * which walks it in order.
         */
        private final DataItem[] dataItems;

        private Params(DataItem... dataItems) {
            this.dataItems = dataItems;
        }

        public static Params of(DataItem... dataItems) {
            return new Params(dataItems);
        }

        @Override
        public final String toString() {
            return "Params{" +
                    "dataItems=" + Arrays.asList(dataItems).toString() +
                    '}';
        }
    }
}
