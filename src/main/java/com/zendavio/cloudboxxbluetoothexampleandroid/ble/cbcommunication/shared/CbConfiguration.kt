/*
 * Holds the Bluetooth LE UUIDs as one descriptor and three nested objects, each with a service ID
 * and its characteristic IDs. Two services also group some characteristics into a
 * securedCloudBoxxCharacteristics list. The car-control service has no such list.
 */
package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.shared

import java.util.UUID

object CbConfiguration {

    /**
     * Standard Client Characteristic Configuration Descriptor (0x2902), which is written on a
     * characteristic to switch its notifications or indications on.
     */
    val CONFIG_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    object DeviceInformationService {
        val ID: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")

        val FIRMWARE_REVISION: UUID = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb")
        val SOFTWARE_REVISION: UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb")
        val MANUFACTURER_NAME: UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb")
    
        // Declared as a getter, so each access builds a new list.
        val securedCloudBoxxCharacteristics: List<UUID>
            get() = listOf<UUID>(FIRMWARE_REVISION, SOFTWARE_REVISION, MANUFACTURER_NAME)
    }
    
    object CarInformationService {
        val ID: UUID = UUID.fromString("869CEFA0-B058-11E4-AB27-00025B03E1F4")

        val COMMAND_CHALLENGE: UUID = UUID.fromString("869CEFA2-B058-11E4-AB27-00025B03E1F4")
        val DEBUG: UUID = UUID.fromString("869CEFB0-B058-11E4-AB27-00025B03E1F4")

        val DRIVING_INFORMATION_1: UUID = UUID.fromString("869CEFA3-B058-11E4-AB27-00025B03E1F4")
        val STATUS_1: UUID = UUID.fromString("869CEFA5-B058-11E4-AB27-00025B03E1F4")
        val GPS_1: UUID = UUID.fromString("869CEFA8-B058-11E4-AB27-00025B03E1F4")
        val MODEM_STATUS: UUID = UUID.fromString("869CEFAD-B058-11E4-AB27-00025B03E1F4")
        val CARD_MONITORING: UUID = UUID.fromString("869CEFAA-B058-11E4-AB27-00025B03E1F4")
    
        /**
         * Leaves out COMMAND_CHALLENGE and DEBUG, which are declared above but not grouped here.
         */
        val securedCloudBoxxCharacteristics: List<UUID>
            get() = listOf<UUID>(DRIVING_INFORMATION_1, STATUS_1, GPS_1, MODEM_STATUS, CARD_MONITORING)
    }
    
    object CarControlService {
        val ID: UUID = UUID.fromString("869CEF80-B058-11E4-AB27-00025B03E1F4")

        val AUTHORIZE_PHONE: UUID = UUID.fromString("869CEF82-B058-11E4-AB27-00025B03E1F4")
        val COMMAND_PHONE: UUID = UUID.fromString("869CEF84-B058-11E4-AB27-00025B03E1F4")
    }
}
