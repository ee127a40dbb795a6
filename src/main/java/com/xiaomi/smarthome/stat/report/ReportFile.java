/*
 * Buffers report strings in a 1 MiB Android MemoryFile and mirrors every write to a disk file at
 * path, so that a later instance can reload them. Records are joined by commas and followed by one
 * trailing byte that holds the record count plus 0x20. Each push overwrites that byte with a
 * separator, appends the record and a new count byte, then persists only the changed range. The
 * constructor restores size and count from the disk file when one exists.
 */
package com.xiaomi.smarthome.stat.report;

import android.os.MemoryFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ReportFile {
    private static final byte[] SEP = new byte[]{','};
    private static final int BUF_SIZE = 1 << 20;
    public static final int MAX_COUNT = 100;
    public static final int CACHE_SIZE = BUF_SIZE;

    private int count = 0;
    /** Bytes written so far; MemoryFile.length() is the fixed allocation. */
    private int size = 0;

    private MemoryFile file = null;
    /**
     * One-byte scratch buffer for the count marker; its initial space, 0x20, stands for zero
     * records.
     */
    private byte[] cnt = new byte[]{' '};
    private String path = "";


    public ReportFile(String path) {
        this.path = path;
        try {
            // The name only labels the shared memory; a bare name is valid on every host.
            File src = new File(this.path);
            file = new MemoryFile(src.getName(), BUF_SIZE);
            if (src.isFile()) {
                // Reads at most BUF_SIZE bytes, so a longer disk file is cut short in memory.
                byte[] saved = new byte[(int) Math.min(src.length(), BUF_SIZE)];
                RandomAccessFile in = new RandomAccessFile(src, "r");
                try {
                    in.readFully(saved);
                } finally {
                    in.close();
                }
                file.writeBytes(saved, 0, 0, saved.length);
                size = saved.length;
            }

            if (size > 0) {
                // The last byte is the count marker, e.g. a stored 0x23 gives 3 records.
                file.readBytes(cnt, size - 1, 0, 1);
                count = cnt[0] - 0x20;

                //这个位置的字符可能不正确，这时候直接清零
                if (count < 0) {
                    count = 0;
                }
            }
        } catch (IOException e) {
            // On failure file is null, so peek returns "" and close does nothing.
            if (file != null) {
                file.close();
            }
            file = null;
        }
    }

    public synchronized void close() {
        if (file == null) {
            return;
        }
        file.close();
        file = null;
    }

    public boolean isValid() {
        return file != null;
    }

    //带锁，避免多线程操作的时候出错
    public synchronized String peek() {
        String ret = "";
        // A size below 2 means at most the count byte is stored and there is no record text.
        if (file == null || size < 2) {
            return ret;
        }

        // Reads size - 1 bytes to leave out the trailing count byte; e.g. after pushing "x", size
        // is 2 and peek returns "x".
        byte[] data = new byte[size - 1];
        try {
            file.readBytes(data, 0, 0, data.length);
            ret = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public synchronized boolean push(String data) {
        if (count >= MAX_COUNT) {
            return false;
        }
        try {
            int curSize = size;
            byte[] datab = data.getBytes();
            // Uses >= so that room stays for the count byte: with 10 bytes stored, a record may be
            // at most CACHE_SIZE - 11 bytes.
            if (datab.length + curSize >= CACHE_SIZE) {
                return false;
            }

            if (curSize > 0) {
                // The previous count byte becomes the comma between the old records and this one.
                file.writeBytes(SEP, 0, curSize - 1, 1);
            }
            file.writeBytes(datab, 0, curSize, datab.length);
            count++;
            cnt[0] = (byte) (count + 0x20);
            file.writeBytes(cnt, 0, curSize + datab.length, 1);
            size = curSize + datab.length + 1;
            // Writes from the replaced count byte through the new one, e.g. after "ab" (size 3),
            // pushing "cd" persists bytes 2 through 5: ",cd" plus the count.
            persist(Math.max(curSize - 1, 0), size);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void persist(int from, int to) throws IOException {
        byte[] b = new byte[to - from];
        file.readBytes(b, from, 0, b.length);
        // Opens the disk file for each write; "rw" creates it if it does not exist.
        RandomAccessFile out = new RandomAccessFile(path, "rw");
        try {
            out.seek(from);
            out.write(b);
        } finally {
            out.close();
        }
    }
}
