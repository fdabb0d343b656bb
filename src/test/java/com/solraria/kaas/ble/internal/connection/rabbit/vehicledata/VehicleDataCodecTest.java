/*
 * Checks the vehicle data byte codec under Robolectric. VehicleDataUtils frames get and subscribe
 * requests with the mapper and refuses an overlong get, and the mapper decodes get, discover and
 * subscription replies and rejects an unknown value type. The expected arrays fix the wire layout,
 * in which every multi-byte field is big-endian.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.exception.VehicleDataException;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper.VehicleDataMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VehicleDataCodecTest {
    private final VehicleDataMapper mapper = new VehicleDataMapper();

    @Test
    public void requestsAreFramedWithTheirOperation() {
        // The frame is 1, then operation 1 for get, then the 5 from the request, then each id as a
        // big-endian 16-bit word, so 0x10D becomes 1, 0x0D.
        byte[] get = VehicleDataUtils.buildGetRequest(mapper, new GetVehicleDataRequest(5, Arrays.asList(7L, 0x10DL)));
        assertArrayEquals(new byte[]{1, 1, 5, 0, 7, 1, 0x0D}, get);

        SubscriptionOptions options = SubscriptionOptions.buildOnChangeOption();
        options.setPeriod(2);
        SubscribeVehicleDataRequest subscribe = new SubscribeVehicleDataRequest();
        subscribe.addItemSubscription(14, options);
        // Subscribe uses operation 3 and has no such count: id 14 becomes 0, 14, followed by 13
        // option bytes in which period 2 is the big-endian 32-bit word in bytes two to five.
        assertArrayEquals(new byte[]{1, 3, 0, 14, 1, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0},
                VehicleDataUtils.buildSubscribeRequest(mapper, subscribe));
    }

    @Test(expected = VehicleDataException.class)
    public void aRequestLongerThanOneWriteIsRefused() {
        GetVehicleDataRequest request = new GetVehicleDataRequest(5);
        // 121 ids frame to 3 + 2 × 121 = 245 bytes, which the builder refuses.
        for (long id = 0; id < 121; id++) {
            request.addItem(id);
        }
        VehicleDataUtils.buildGetRequest(mapper, request);
    }

    @Test
    public void valuesOfEveryTypeAreDecodedPerItem() {
        // Each entry is a 16-bit id, an error byte, a type byte, the value, a 4-byte timestamp,
        // and a unit length byte followed by the unit's characters. Type 1 is a float, 2 an 8-byte
        // long, 6 a count followed by floats, and 3 a 4-byte int.
        byte[] payload = {
                0, 7, 0, 1, 0x41, 0x48, 0, 0, 0, 0, 0, 100, 0,                      // 12.5f at 100 s
                0, 14, 0, 2, 0, 0, 0, 0, 0, 0, 0, 42, 0, 0, 0, 0, 2, 'K', 'M',      // 42L km
                0, 13, 0, 6, 2, 0x42, 0x48, 0, 0, 0x41, 0x20, 0, 0, 0, 0, 0, 0, 0,  // [50, 10]
                0, 19, 0, 3, 0, 0, 1, 1, 0, 0, 0, 0, 0,                             // 0x0101
                0, 7, 5, 0, 0, 0, 0, 0, 0,                                          // error 5, no value
        };

        VehicleDataResponse response = mapper.transformGetVehicleDataResponse(payload);

        List<VehicleDataItemResponse> voltage = response.getVehicleDataItems().get(7);
        // Item 7 appears twice in the payload, so its list holds both entries in payload order.
        assertEquals(2, voltage.size());
        assertEquals(12.5f, voltage.get(0).getValue());
        assertEquals(Long.valueOf(100), voltage.get(0).getTimestamp());
        assertNull(voltage.get(0).getUnit());
        // The second entry for item 7 has error 5, type byte 0 and no value bytes, and its value
        // decodes to null.
        assertEquals(5, voltage.get(1).getError());
        assertNull(voltage.get(1).getValue());
        assertEquals(42L, response.getVehicleDataItems().get(14).get(0).getValue());
        assertEquals("KM", response.getVehicleDataItems().get(14).get(0).getUnit());
        assertEquals(Arrays.asList(50f, 10f), response.getVehicleDataItems().get(13).get(0).getValue());
        assertEquals(0x0101, response.getVehicleDataItems().get(19).get(0).getValue());
    }

    @Test
    public void discoverAndSubscriptionRepliesAreDecoded() {
        // A discover reply is a run of 16-bit ids. A subscription reply is a run of 3-byte
        // entries, each an id and then a result, here 14 → 0 and 7 → 3.
        assertEquals(Arrays.asList(7L, 13L, 14L),
                mapper.transformDiscoverVehicleDataResponse(new byte[]{0, 7, 0, 13, 0, 14}).getItemList());
        assertEquals(Integer.valueOf(3),
                mapper.transformVehicleDataSubscriptionResponse(new byte[]{0, 14, 0, 0, 7, 3}).getItemSubscriptionResponses().get(7));
    }

    @Test(expected = VehicleDataException.class)
    public void anUnknownValueTypeFailsTheReply() {
        // Type byte 9 is not a type the mapper decodes, so the whole reply fails.
        mapper.transformGetVehicleDataResponse(new byte[]{0, 7, 0, 9, 0, 0, 0, 0, 0});
    }
}
