/*
 * Plain mutable holder grouping a byte array with integer and timestamp fields.
 */
package app.audio.bluetooth;

public class AudioBuffer {
    public byte[] data;
    public int offset;
    public int length;
    public int state;
    public long timestamp;
    public int flags;
}
