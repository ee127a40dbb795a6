package com.xiaomi.smarthome.fastvideo;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int h265Decoder = 0x7f040109;
        public static final int hardDecoder = 0x7f04010a;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int videoDecoder_h265Decoder = 0;
        public static final int videoDecoder_hardDecoder = 1;
        public static final int[] videoDecoder = {0x7f040109, 0x7f04010a};

        private styleable() {
        }
    }
}
