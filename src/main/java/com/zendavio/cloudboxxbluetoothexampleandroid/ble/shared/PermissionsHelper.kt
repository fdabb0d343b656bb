/*
 * Checks device and app preconditions for Bluetooth work and throws CbBluetoothException for the
 * first one that fails, typed except in the not-connected case. The two public methods combine the
 * private checks, one before sending commands and one before scanning or connecting. Checks run in
 * a fixed order, so only the first failure is reported.
 */
package com.zendavio.cloudboxxbluetoothexampleandroid.ble.shared

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.CbBluetoothException
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.CbBluetoothExceptionType

object PermissionsHelper {
    @Throws(CbBluetoothException::class)
    fun assertCommandConditions(isConnected: Boolean) {
        // Connection is checked first, so a disconnected client with Bluetooth off gets "Not
        // connected" rather than NOT_ENABLED.
        assertConnected(isConnected)
        assertBluetoothEnabled()
    }

    @Throws(CbBluetoothException::class)
    fun assertScanAndConnectionConditions(context: Context) {
        // A device without an adapter fails as NOT_SUPPORTED before any permission or location
        // query.
        assertBluetoothEnabled()
        assertLocationPermission(context)
        assertGpsEnabled(context)
    }

    @Throws(CbBluetoothException::class)
    private fun assertConnected(isConnected: Boolean) {
        if (!isConnected) {
            throw CbBluetoothException("Not connected")
        }
    }

    @Throws(CbBluetoothException::class)
    private fun assertBluetoothEnabled() {
        // getDefaultAdapter returns null when the device has no Bluetooth hardware.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            ?: throw CbBluetoothException("Bluetooth not supported on this device", CbBluetoothExceptionType.NOT_SUPPORTED)

        if (!bluetoothAdapter.isEnabled) {
            throw CbBluetoothException("Bluetooth not enabled", CbBluetoothExceptionType.NOT_ENABLED)
        }
    }

    @Throws(CbBluetoothException::class)
    private fun assertLocationPermission(context: Context) {
        // Only fine location is accepted, so coarse permission alone fails.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw CbBluetoothException("Missing location permission", CbBluetoothExceptionType.MISSING_LOCATION_PERMISSION)
        }
    }

    @Throws(CbBluetoothException::class)
    private fun assertGpsEnabled(context: Context) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider counts, so network location alone does not pass.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            throw CbBluetoothException("Gps not enabled", CbBluetoothExceptionType.GPS_NOT_ENABLED)
        }
    }
}
