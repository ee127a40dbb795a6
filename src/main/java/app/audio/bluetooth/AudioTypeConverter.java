package app.audio.bluetooth;

/**
 * Maps the audio_type of the cloud's camera config to the codec id the player uses: 1032 (Opus) stays,
 * G.711 (138 A-law, 137 mu-law), PCM (140) and AAC (136) stay, an unknown type falls back to G.711 A-law.
 */
public class AudioTypeConverter {
    public static int convertAudioType(int audioType) {
        switch (audioType) {
            case 1032:
            case 136:
            case 137:
            case 138:
            case 140:
                return audioType;
            default:
                return 138;
        }
    }
}
