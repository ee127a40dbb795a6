package com.xiaomi.smarthome.camera_ctrl;

public final class R {

    public static final class attr {

        public static final int h265Decoder = 0x7f040109;
        public static final int hardDecoder = 0x7f04010a;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f120029;
        public static final int pcs_device_offline = 0x7f120272;
        public static final int pcs_max_client_exceed = 0x7f120273;
        public static final int pcs_connect_error = 0x7f120271;
        public static final int pcs_camera_power_off = 0x7f12026f;
        public static final int pcs_camera_power_off2 = 0x7f120270;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] videoDecoder = { 0x7f040109, 0x7f04010a };

        public static final int videoDecoder_h265Decoder = 0;
        public static final int videoDecoder_hardDecoder = 1;

        private styleable() {
        }
    }

    private R() {
    }
}
