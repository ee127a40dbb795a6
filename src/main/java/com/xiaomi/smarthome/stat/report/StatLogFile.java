/*
 * Buffers stat lines in one shared queue per file path and appends them to that file on a
 * background task, one line per entry. If a write fails, the lines from that run go into a bounded
 * shared list that getLostStats drains. readStats reads the file back from a position kept by the
 * visitor and joins up to a maximum number of lines with commas. It stores the new position, or -1
 * once the end is reached.
 */
package com.xiaomi.smarthome.stat.report;

import android.content.Context;

import com.xiaomi.smarthome.core.server.internal.plugin.util.FileUtils;
import com.xiaomi.smarthome.stat.util.AsyncThreadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StatLogFile {
    /**
     * Holds one queue per file path, shared by every instance and created on first use by
     * getQueueOfFile.
     */
    private static final Map<String, ConcurrentLinkedQueue<String>> queueMap = new ConcurrentHashMap<>();
    /**
     * Lines from failed flushes, kept roughly within MAX_COUNT_LOST_STATS until getLostStats
     * drains them.
     */
    private static final ConcurrentLinkedQueue<String> lostStats = new ConcurrentLinkedQueue<>();
    private static int MAX_COUNT_LOST_STATS = 100;

    private StatLogVisitor visitor;
    private int index = 0;

    StatLogFile(StatLogVisitor visitor, int fileIndex) {
        this.visitor = visitor;
        this.index = fileIndex;
    }

    public synchronized boolean appendStatEx(Context context, String content) {
        return appendStatEx(context, visitor.getFilePath(index, false), content);
    }

    /**
     * Always returns true, because the write happens later on AsyncThreadTask. Several calls may
     * post tasks, and the lock makes the first one drain the whole queue while later ones find it
     * empty and return.
     */
    public static boolean appendStatEx(Context context, final String filePath, String content) {
        final ConcurrentLinkedQueue<String> queue = getQueueOfFile(filePath);
        queue.offer(content);
        AsyncThreadTask.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    File file = new File(filePath);
                    LinkedList<String> lost = new LinkedList<String>();
                    FileWriter writer = null;
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        writer = new FileWriter(file, true);
                        while (!queue.isEmpty()) {
                            String s = queue.poll();
                            if (s != null) {
                                writer.append(s);
                                writer.append('\n');
                                // Every line handed to the writer in this run is recorded, so on
                                // failure all of them, including ones already appended, go to
                                // lostStats.
                                lost.offer(s);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // keep the lost stats below the limit, dropping the oldest ones
                        int count = lostStats.size() + lost.size();
                        // Example: 95 stored plus 10 new gives count 105, so the 5 oldest are
                        // polled and the total ends at 100. If lost alone exceeds the limit,
                        // lostStats is emptied and the total can stay above it.
                        while (count-- > MAX_COUNT_LOST_STATS && !lostStats.isEmpty()) {
                            lostStats.poll();
                        }
                        lostStats.addAll(lost);
                        StatLogUploader.LOG("STAT-ERR-FILE", ex.getMessage());
                    } finally {
                        try {
                            writer.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
        return true;
    }

    /**
     * Returns null rather than an empty list when nothing is stored, and empties the shared list.
     */
    public static LinkedList<String> getLostStats() {
        if (lostStats.isEmpty()) {
            return null;
        }
        LinkedList<String> stats = new LinkedList<String>();
        while (!lostStats.isEmpty()) {
            String s = lostStats.poll();
            if (s != null) {
                stats.add(s);
            }
        }
        return stats;
    }

    /**
     * Synchronized so that two threads asking for the same new path share one queue.
     */
    private static synchronized ConcurrentLinkedQueue<String> getQueueOfFile(String filePath) {
        ConcurrentLinkedQueue<String> queue = queueMap.get(filePath);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<String>();
            queueMap.put(filePath, queue);
        }
        return queue;
    }

    public String readStats() {
        // A negative position means the file was already read to the end.
        int position = visitor.getReadingPosition(index);
        if (position < 0) {
            return null;
        }

        File file = new File(visitor.getFilePath(index, true));
        if (!file.canRead()) {
            return null;
        }

        FileInputStream fis = null;
        StringBuilder builder = null;
        try {
            fis = new FileInputStream(file);
            if (position > 0) {
                fis.skip(position);
            }
            int length;
            byte[] buffer = new byte[1024];
            int maxCount = visitor.getMaxCountForUpload();
            builder = new StringBuilder();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each newline becomes a comma until maxCount lines are seen. With maxCount 3 and
            // "a\nb\nc\nd\n", this returns "a,b,c" and saves the position just past the third
            // newline.
            while ((length = fis.read(buffer)) > 0) {
                // join lines with commas until the upload limit is reached
                for (int i = 0; i < length; i++) {
                    if (buffer[i] == '\n') {
                        if (maxCount == 1) {
                            position += i + 1;
                            visitor.setReadingPosition(index, position);
                            out.write(buffer, 0, i);
                            builder.append(new String(out.toByteArray()));
                            return builder.toString();
                        } else {
                            maxCount--;
                            buffer[i] = ',';
                        }
                    }
                }
                // The position moves past a whole chunk only when the cutoff line is not inside
                // it.
                position += length;
                out.write(buffer, 0, length);
            }

            // The end was reached before maxCount lines, so -1 makes the next call return null.
            // The trailing comma left from the final newline is then cut.
            visitor.setReadingPosition(index, -1);
            builder.append(new String(out.toByteArray()));
            builder.setLength(builder.length() - 1);
            // Each tab in the joined text is replaced by the character '0'.
            String result = builder.toString().replace('\t', '0');
            return result;
        } catch (Exception ex) {
        } finally {
            FileUtils.closeQuietly(fis);
        }

        return null;
    }
}
