package com.xiaomi.smarthome.base_camera;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int h265Decoder = 2130968841;
        public static final int hardDecoder = 2130968842;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886121;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] videoDecoder = {R.attr.h265Decoder, R.attr.hardDecoder};
        public static final int videoDecoder_h265Decoder = 0;
        public static final int videoDecoder_hardDecoder = 1;

        private styleable() {
        }
    }
}
