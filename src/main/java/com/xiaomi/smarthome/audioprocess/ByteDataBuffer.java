/*
 * Queues byte chunks in arrival order under a lock on the list and lets a consumer pull fixed-size
 * frames or everything at once. put appends, take fills a caller's array or ByteBuffer exactly and
 * splits the last chunk it touches, pushing the rest back to the head, and takeAll concatenates
 * and empties the queue. length counts chunks, not bytes.
 */
package com.xiaomi.smarthome.audioprocess;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteDataBuffer {
    final ArrayList<byte[]> dataList = new ArrayList<>();

    public void clear() {
        synchronized (this.dataList) {
            this.dataList.clear();
        }
    }

    public int length() {
        int size;
        synchronized (this.dataList) {
            size = this.dataList.size();
        }
        return size;
    }

    public void put(byte[] data) {
        synchronized (this.dataList) {
            this.dataList.add(data);
        }
    }

    // Fills dataTo completely from the queued chunks; any unused tail of the last chunk is put back at the head.
    public boolean take(byte[] dataTo) {
        synchronized (this.dataList) {
            if (this.dataList.size() == 0) {
                return false;
            }

            // Finds the chunk that makes the running total reach the target size, and i ends as
            // its index. Example: with chunks of 3, 4 and 5 bytes and a 6-byte target, the loop
            // stops at i = 1 with a total of 7.
            int totalLen = 0;
            int i = 0;
            while (i < this.dataList.size()) {
                totalLen += this.dataList.get(i).length;
                if (totalLen >= dataTo.length) {
                    break;
                }
                i++;
            }
            // If there is too little data, it returns false with nothing removed, so the caller
            // can retry after more puts.
            if (totalLen < dataTo.length) {
                return false;
            }
            int index = 0;
            for (int n = i; n > 0; n--) {
                byte[] data = this.dataList.remove(0);
                System.arraycopy(data, 0, dataTo, index, data.length);
                index += data.length;
            }
            // Continuing the example, the 3-byte chunk was copied whole, so left is 3; three bytes
            // come from the 4-byte chunk and its last byte is pushed back as a new head chunk.
            int left = dataTo.length - index;
            byte[] last = this.dataList.remove(0);
            if (last.length > left) {
                System.arraycopy(last, 0, dataTo, index, left);
                byte[] more = new byte[(last.length - left)];
                System.arraycopy(last, left, more, 0, more.length);
                this.dataList.add(0, more);
            } else {
                System.arraycopy(last, 0, dataTo, index, left);
            }
            return true;
        }
    }

    /**
     * Returns null when empty, the stored array itself when there is one chunk, and otherwise a
     * new concatenated array; the queue is emptied whenever the result is not null.
     */
    public byte[] takeAll() {
        synchronized (this.dataList) {
            if (this.dataList.size() == 0) {
                return null;
            } else if (this.dataList.size() == 1) {
                return this.dataList.remove(0);
            } else {
                int length = 0;
                for (int i = 0; i < this.dataList.size(); i++) {
                    length += this.dataList.get(i).length;
                }
                byte[] result = new byte[length];
                int curLen = 0;
                for (int i2 = 0; i2 < this.dataList.size(); i2++) {
                    System.arraycopy(this.dataList.get(i2), 0, result, curLen, this.dataList.get(i2).length);
                    curLen += this.dataList.get(i2).length;
                }
                this.dataList.clear();
                return result;
            }
        }
    }

    public boolean take(ByteBuffer buf) {
        ((Buffer) buf).clear();
        // Uses the same steps as the array version, with the buffer's capacity as the target
        // because clear reset it; on success it rewinds so reading starts at position 0.
        synchronized (this.dataList) {
            if (this.dataList.size() == 0) {
                return false;
            }

            int totalLen = 0;
            int i = 0;
            while (i < this.dataList.size()) {
                totalLen += this.dataList.get(i).length;
                if (totalLen >= buf.remaining()) {
                    break;
                }
                i++;
            }
            if (totalLen < buf.remaining()) {
                return false;
            }

            for (int n = i; n > 0; n--) {
                buf.put(this.dataList.remove(0));
            }
            int left = buf.remaining();
            byte[] last = this.dataList.remove(0);
            buf.put(last, 0, left);
            if (last.length > left) {
                byte[] more = new byte[(last.length - left)];
                System.arraycopy(last, left, more, 0, more.length);
                this.dataList.add(0, more);
            }
        }
        ((Buffer) buf).rewind();
        return true;
    }
}
