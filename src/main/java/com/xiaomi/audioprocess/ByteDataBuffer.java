package com.xiaomi.audioprocess;

import java.util.ArrayList;

/**
 * To save byte data.
 */
public class ByteDataBuffer {
    final ArrayList<byte[]> chunks = new ArrayList<>();

    /**
     * Fill the buffer with saved data. Only if enough data is saved to fill the whole buffer it will return true.
     * @param buffer The buffer to be filled.
     * @return It will return true if the saved data is at least as long as the buffer.
     * */
    public boolean fillBuffer(byte [] buffer){
        int writeOffset = 0;
        // Shares the lock with append and clear, so another thread can add data while this one
        // reads.
        synchronized (chunks ) {
            if (chunks.size() != 0) {
                int length = 0;
                int i = 0;
                for (; i < chunks.size(); i++) {
                    length += chunks.get(i).length;
                    if (length >= buffer.length) {
                        break;
                    }
                }
                if(length<buffer.length){
                    return false;
                }else {
                    // The i chunks before the one that reaches buffer.length fit into the buffer
                    // whole.
                    for (; i > 0; i--) {
                        byte []src=chunks.remove(0);
                        System.arraycopy(src, 0, buffer, writeOffset, src.length);
                        writeOffset += src.length;
                    }
                    int needCopyLength=buffer.length-writeOffset;
                    byte []src=chunks.remove(0);
                    if(src.length>needCopyLength){
                        System.arraycopy(src, 0, buffer, writeOffset, needCopyLength);
                        byte []dst=new byte[src.length-needCopyLength];
                        System.arraycopy(src, needCopyLength, dst, 0, dst.length);
                        chunks.add(0, dst);
                    }else {

                        System.arraycopy(src, 0, buffer, writeOffset, needCopyLength);
                    }
                    return true;
                }
            }
        }
        return false;
    }
    public void append(byte []newData){
        synchronized (chunks) {
            chunks.add(newData);
        }
    }
    public void clear(){
        synchronized (chunks) {
            chunks.clear();
        }
    }
}
