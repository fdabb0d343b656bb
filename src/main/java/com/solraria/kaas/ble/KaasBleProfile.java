package com.solraria.kaas.ble;

import java.util.UUID;

/**
 * The GATT services and characteristics of a KaaS vehicle box. TX characteristics are written by
 * the phone, RX characteristics notify it. An RCK 2.0 box uses the same transfer and auth
 * characteristics under its own service.
 */
public final class KaasBleProfile {
    private KaasBleProfile() {
    }

    public static final class Rabbit {
        /**
         * A box offering this service is treated as Type.Rabbit by KaasDevice.typeOf.
         */
        public static final UUID SERVICE_UUID = UUID.fromString("6b6a0001-5e8d-4c1a-9d6e-6b6161730001");

        private Rabbit() {
        }

        public static final class TransferService {
            public static final UUID TRANSFER_TX_CHARACTERISTIC_UUID = UUID.fromString("6b6a0011-5e8d-4c1a-9d6e-6b6161730001");
            public static final UUID TRANSFER_RX_CHARACTERISTIC_UUID = UUID.fromString("6b6a0012-5e8d-4c1a-9d6e-6b6161730001");

            private TransferService() {
            }
        }

        public static final class AuthService {
            public static final UUID AUTH_TX_CHARACTERISTIC_UUID = UUID.fromString("6b6a0021-5e8d-4c1a-9d6e-6b6161730001");
            public static final UUID AUTH_RX_CHARACTERISTIC_UUID = UUID.fromString("6b6a0022-5e8d-4c1a-9d6e-6b6161730001");

            private AuthService() {
            }
        }

        /**
         * Only Rabbit connections get a vehicle data service. ConnectionFactory builds none for
         * RckTwo.
         */
        public static final class VehicleDataService {
            public static final UUID VDS_TX_CHARACTERISTIC_UUID = UUID.fromString("6b6a0031-5e8d-4c1a-9d6e-6b6161730001");
            public static final UUID VDS_RX_CHARACTERISTIC_UUID = UUID.fromString("6b6a0032-5e8d-4c1a-9d6e-6b6161730001");

            private VehicleDataService() {
            }
        }
    }

    public static final class RckTwo {
        /**
         * Only the service differs. An RCK 2.0 box uses the characteristics of
         * Rabbit.TransferService and Rabbit.AuthService.
         */
        public static final UUID SERVICE_UUID = UUID.fromString("6b6a0001-5e8d-4c1a-9d6e-6b6161730002");

        private RckTwo() {
        }
    }
}
