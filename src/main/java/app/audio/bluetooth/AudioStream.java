package app.audio.bluetooth;

/**
 * Audio passed between the call's capture, voice change and sender, in packets.
 */
public class AudioStream {
    /** One block of PCM16 audio. */
    public static class Packet {
        public byte[] data;

        public Packet(byte[] data) {
            this.data = data;
        }
    }
}
