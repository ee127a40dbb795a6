/*
 * Treats a run of numbered log files, named path + prefix + index + ".log", as a queue. min is the
 * oldest index still on disk and max the newest, and both are -1 when the queue is empty. push
 * appends to the newest file and starts the next index when that file refuses more data; peek
 * reads the oldest file and clear deletes it. Only the newest file is kept open between calls, in
 * the file field, while older files are opened temporarily.
 */
package com.xiaomi.smarthome.stat.report;

import java.io.File;

class ReportCache {

    private static final String SUFFIX = ".log";
    private String path = "";
    private String prefix;

    int min = -1;
    int max = -1;

    ReportCache(String path, String prefix) {
        this.path = path;
        this.prefix = prefix;
    }

    private String filePath(int idx) {
        StringBuilder sb = new StringBuilder();
        sb.append(path).append(prefix).append(idx).append(SUFFIX);
        return sb.toString();
    }

    ReportFile file = null;

    /**
     * Drops the oldest index and deletes its file.
     */
    void clear() {
        if (min < 0) {
            return;
        }

        String pathRemove = filePath(min);
        // Removing the only remaining index empties the cache, so the open writer is closed before
        // its file is deleted and both bounds reset to -1.
        if (min == max) {
            if (file != null) {
                file.close();
                file = null;
            }
            min = -1;
            max = -1;
        } else {
            this.min++;
        }

        File delF = new File(pathRemove);
        delF.delete();
    }

    boolean loadFileName(String name) {
        if (name.length() < 6) {
            return false;
        } else if (!name.startsWith(prefix)) {
            return false;
        } else if (!name.endsWith(SUFFIX)) {
            return false;
        }

        try {
            int pos = name.indexOf('.');
            // Takes the text between the first character and the first dot, e.g. "a12.log" gives
            // 12, so only a one-character prefix parses correctly; non-numeric text throws and the
            // name is rejected.
            int v = Integer.parseInt(name.substring(1, pos));
            if (min < 0 || min > v) {
                min = v;
            }
            if (max < v) {
                max = v;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    String peek() {
        if (min < 0) {
            return "";
        }

        if (min == max) {
            if (file == null) {
                file = new ReportFile(filePath(max));
            }
            return file.peek();
        }

        // Closing the writer here means the next push starts a new file at max + 1 instead of
        // appending to the current newest file.
        if (file != null) {
            file.close();
            file = null;
        }
        ReportFile tmp = null;
        try {
            tmp = new ReportFile(filePath(min));
            return tmp.peek();
        } catch (Exception e) {
        } finally {
            if (tmp != null) {
                tmp.close();
            }
        }
        // Reached only if opening or reading the oldest file throws, so callers can get null here
        // but "" when the cache is empty.
        return null;
    }

    void push(String s) {
        if (file != null) {
            if (file.push(s)) {
                return;
            } else {
                file.close();
            }
        }

        // On an empty cache max goes from -1 to 0, so the first file is index 0 and min follows
        // it.
        max++;
        if (min < 0) {
            min = max;
        }

        file = new ReportFile(filePath(max));
        file.push(s);
    }

    public boolean isEmpty() {
        return max < 0;
    }

    boolean isLastOne() {
        return min == max;
    }
}
