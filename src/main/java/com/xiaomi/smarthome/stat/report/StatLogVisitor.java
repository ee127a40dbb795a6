/*
 * Tracks one day's upload logs in two slots, each a read file r<i>.log and a write file w<i>.log
 * in that day's directory. The constructor checks each slot's position saved in SharedPreferences
 * against the file sizes on disk and creates one StatLogFile per slot. New stats are appended
 * through slot 1. getReadableFile picks a slot to upload and moves its write file into its read
 * file, and setReadingStatsUploaded deletes a finished read file and saves the slot's new
 * position.
 */
package com.xiaomi.smarthome.stat.report;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class StatLogVisitor {
    /**
     * Slot positions: zero or above marks a readable slot, READ_OVER a slot whose read file is
     * removed once uploaded, and IS_EMPTY a slot with no data.
     */
    public static final int READABLE = 0;
    public static final int TEMP = 0;
    public static final int WORK = 1;
    public static final int READ_OVER = -1;
    public static final int IS_EMPTY = -2;
    /**
     * Second index into file_status; the same values also serve as slot numbers, so pushStat
     * writes to slot 1.
     */
    private static final int READ_FILE = 0;
    private static final int WRITE_FILE = 1; // 这两个也可以理解为类型的id

    public final String key;   // 构造函数中初始化
    public final String path;  // 构造函数中初始化
    public SharedPreferences sharedPreferences;
    public int maxStatsForUpload = 100;

    /**
     * Indexed by slot and saved under key plus the slot number, e.g. read_3_0 and read_3_1 for day
     * 3.
     */
    private int[] readingPosition = {IS_EMPTY, IS_EMPTY}; // 构造函数中初始化
    private StatLogFile[] logFiles = {null, null}; // 构造函数中初始化
    /**
     * file_status[slot][READ_FILE or WRITE_FILE] is true when that file is known to hold data;
     * isEmpty needs all four false.
     */
    private boolean[][] file_status = {{false, false}, {false, false}}; // [r,w]的2文件状态
    private int day;
    private static AtomicInteger atomicInteger;

    public StatLogVisitor(SharedPreferences sharedPreferences, String file_base, int day) {
        this.day = day;
        key = "read_" + day + "_";
        this.sharedPreferences = sharedPreferences;
        path = getLogFileDir(file_base, day);
        SharedPreferences.Editor editEdior = null;
        for (int i = 0; i < readingPosition.length; i++) {  // 初始化
            // A missing saved value counts as IS_EMPTY.
            readingPosition[i] = sharedPreferences.getInt(key + i, IS_EMPTY);
            File readFile = new File(getFilePath(i, true));
            File writeFile = new File(getFilePath(i, false));
            long sizeR = 0;
            if (readFile.exists()) {
                sizeR = readFile.length();
            }
            file_status[i][READ_FILE] = sizeR > 0L;
            long sizeW = 0;
            if (writeFile.exists()) {
                sizeW = writeFile.length();
            }
            file_status[i][WRITE_FILE] = sizeW > 0L;
            // A saved position with no bytes in either file is reset, so it does not point at data
            // that is gone.
            if (readingPosition[i] != IS_EMPTY && sizeR + sizeW < 1) { // 没文件，尝试标记为IS_EMPTY;
                readingPosition[i] = IS_EMPTY;
                if (editEdior == null) {
                    editEdior = sharedPreferences.edit();
                }
                editEdior.putInt(key + i, IS_EMPTY);
            }
            // Example: saved IS_EMPTY, r file 0 bytes, w file 120 bytes; the position becomes
            // READABLE and w is renamed over r, so the data is read from the r file.
            if (sizeR + sizeW > 0 && readingPosition[i] < 0) { // 有文件就初始化，但是标记exist状态
                readingPosition[i] = READABLE;
                if (editEdior == null) {
                    editEdior = sharedPreferences.edit();
                }
                editEdior.putInt(key + i, READABLE);
                if (sizeR < 1L) { // 尝试合并w文件到r文件
                    try {
                        if (readFile.exists()) {
                            readFile.delete();
                        }
                        if (sizeW > 0) {
                            writeFile.renameTo(readFile);
                        }
                        file_status[i][READ_FILE] = true;
                        file_status[i][WRITE_FILE] = false;
                    } catch (Exception e) {
                    }
                }
            }
            // Created only after the slot's files and position are settled.
            logFiles[i] = new StatLogFile(this, i);
        }
        // Changes from both slots are saved in a single apply.
        if (editEdior != null) {
            editEdior.apply();
        }
    }

    private final static String getLogFileDir(String fileBase, int day) {
        String path = fileBase + "d" + day + "/";
        StatLogCache.makeFileDirectories(path);
        return path;
    }

    /**
     * The counter is made on first call. After it returns a value above Integer.MAX_VALUE -
     * 0x7fff, it resets to 0, so later values stay non-negative.
     */
    private static int getNextInteger() {
        if (atomicInteger == null) {
            atomicInteger = new AtomicInteger(0);
        }
        Integer value = atomicInteger.getAndIncrement();
        if (value > Integer.MAX_VALUE - 0x7fff) {
            atomicInteger.set(0);
        }
        return value;
    }

    /**
     * Same path as getFilePath(0, false); for base /x/ and day 3 it is /x/d3/w0.log.
     */
    public final static String getTempFile(String fileBase, int day) {
        return getLogFileDir(fileBase, day) + "w" + TEMP + ".log";
    }

    /**
     * Only the saved positions are removed; the files on disk stay.
     */
    public void delete() {
        sharedPreferences.edit().remove(key + "0").remove(key + "1").apply();
    }

    String getFilePath(int index, boolean read) {
        return path + (read ? "r" : "w") + index + ".log";
    }

    public int getMaxCountForUpload() {
        return maxStatsForUpload;
    }

    /**
     * Slot 1 is checked before slot 0. A slot with a non-negative position wins at once. Otherwise
     * the disk is scanned: empty read files are deleted, and a non-empty write file is renamed to
     * the read file. Returns -1 when neither slot has data.
     */
    public synchronized int getReadableFile() {
        for (int i = WRITE_FILE; i >= READABLE; i--) {
            if (readingPosition[i] >= READABLE) {
                return i;
            }
        }
        for (int i = WRITE_FILE; i >= READABLE; i--) {
            File readFile = new File(getFilePath(i, true));
            if (readFile.exists()) {
                if (readFile.length() > 0L) {
                    readingPosition[i] = READABLE;
                    return i;
                } else {
                    readFile.delete();
                    file_status[i][READ_FILE] = false;
                }
            }
            File writeFile = new File(getFilePath(i, false));
            if (writeFile.exists() && writeFile.length() > 0L) {
                writeFile.renameTo(readFile);
                readingPosition[i] = READABLE;
                file_status[i][READ_FILE] = true;
                file_status[i][WRITE_FILE] = false;
                return i;
            }
        }
        return -1;  // 都没得读
    }

    synchronized int getReadingPosition(int index) {
        return readingPosition[index];
    }

    public boolean isEmpty() {
        return !file_status[0][0] && !file_status[0][1] &&
                !file_status[1][0] && !file_status[1][1];
    }

    /**
     * The append runs outside the lock; only the flag update is synchronized. Always returns true.
     */
    public boolean pushStat(Context context, String stat) { // 直接定向到 WRITE文件
        logFiles[WRITE_FILE].appendStatEx(context, stat);
        synchronized (this) {
            file_status[WRITE_FILE][WRITE_FILE] = true;
        }
        return true;
    }

    // 从数据文件里读出日志
    public String readStats(int fileIndex) {
        return logFiles[fileIndex].readStats();
    }

    /**
     * Changes memory only; the value is saved later by setReadingStatsUploaded. Calls are ignored
     * until slot 0's StatLogFile has been assigned.
     */
    synchronized void setReadingPosition(int index, int position) {
        if (logFiles[READ_FILE] == null) {
            return;
        }
        readingPosition[index] = position;
    }

    /**
     * Only a slot at READ_OVER has its read file removed and moves to IS_EMPTY; any other position
     * is just saved as it is.
     */
    synchronized void setReadingStatsUploaded(int index) {  // 标记为上传完毕
        if (readingPosition[index] == READ_OVER) {
            String r_path = getFilePath(index, true);
            try {
                new File(r_path).delete();
            } catch (Exception e) {
                // If delete throws, the file is renamed to its path plus a number from
                // getNextInteger, and that renamed file is deleted.
                try {
                    File file = new File(r_path + getNextInteger());
                    if (file.exists()) {
                        file.delete();
                    }
                    new File(r_path).renameTo(file);
                    file.delete();
                } catch (Exception e1) {
                }
            }
            readingPosition[index] = IS_EMPTY;
            file_status[index][READ_FILE] = false;
        }

        sharedPreferences.edit().putInt(key + index, readingPosition[index]).apply();
    }
}
