/*
 * Double-buffers report strings between two ReportCache queues in one directory, with files
 * prefixed "a" and "b". Pushes go to b when writeTo is true and to a otherwise, while uploads read
 * the other side; a peek that reaches the last file of the read side swaps the roles. A stat
 * pushed into fully empty storage is also kept in firstStat so it can be uploaded straight away.
 * Each peekForUpload is paired with clearAfterUploaded, which deletes the file that peek came
 * from.
 */
package com.xiaomi.smarthome.stat.report;

import java.io.File;

public class ReportStorage {
    private final static boolean A = false;
    private final static boolean B = true;

    private String firstStat;

    private String pathBase = null;
    ReportCache ca = null;
    ReportCache cb = null;
    boolean writeTo = false;
    /** The cache the last peekForUpload read from; the one an upload's success clears. */
    private ReportCache peeked;

    public ReportStorage(String path) {
        pathBase = path;
        if (!pathBase.endsWith("/")) {
            pathBase += "/";
        }

        ca = new ReportCache(pathBase, "a");
        cb = new ReportCache(pathBase, "b");
        {
            File root = new File(path);
            String[] list = root.list();
            if (list != null) {
                for (String s : list) {
                    // Each directory entry is offered to cache a first; names a rejects are tried
                    // as b, and any others are ignored.
                    if (!ca.loadFileName(s)) {
                        cb.loadFileName(s);
                    }
                }
            }
        }

        // With no a files, pushes go to b, and the first peek reads the empty a, which counts as
        // its last file and swaps the sides.
        if (ca.isEmpty()) {
            writeTo = true;
        }

    }

    public synchronized void clearAfterUploaded() {
        if (peeked != null) {
            peeked.clear();
            peeked = null;
        }
    }

    public synchronized String peekForUpload() {
        String peek = firstStat;
        if (peek == null) {
            ReportCache tmpCache;
            if (writeTo) {
                tmpCache = ca;
            } else {
                tmpCache = cb;
            }
            peek = tmpCache.peek();
            peeked = tmpCache;
            // Stays on this side while older files remain; only reading its last file triggers the
            // swap below.
            if (!tmpCache.isLastOne()) {
                return peek;
            }
        } else {
            firstStat = null;
            // firstStat was also pushed into the write cache, so that cache's file is the one to
            // clear after upload.
            peeked = writeTo ? cb : ca;
        }

        writeTo = !writeTo;
        return peek;
    }

    public synchronized void pushToCache(String stat) {
        // The stat is kept aside only when it is the first into empty storage; any later push
        // discards it.
        if (firstStat == null && ca.isEmpty() && cb.isEmpty()) {
            firstStat = stat;
        } else {
            firstStat = null;
        }
        if (writeTo) {
            cb.push(stat);
        } else {
            ca.push(stat);
        }
    }
}
