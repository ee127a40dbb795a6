// Stand-in for the TUTK SDK's AVIOCTRLDEFs: builders of the little-endian ioctrl payloads.
package com.tutk.IOTC;

public class AVIOCTRLDEFs {
    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlAVStream {
        /** channel as a 4-byte little-endian int, then 4 reserved bytes. */
        public static byte[] parseContent(int channel, boolean reserved) {
            byte[] b = new byte[8];
            for (int i = 0; i < 4; i++) b[i] = (byte) (channel >> (8 * i));
            return b;
        }
    }

    public static class SMsgAVIoctrlSetStreamCtrlReq {
        /** channel as a 4-byte little-endian int, then the quality byte and 3 reserved bytes. */
        public static byte[] parseContent(int channel, byte quality, boolean reserved) {
            byte[] b = SMsgAVIoctrlAVStream.parseContent(channel, reserved);
            b[4] = quality;
            return b;
        }
    }
}
