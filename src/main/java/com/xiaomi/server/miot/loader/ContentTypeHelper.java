/*
 * Maps a file path's extension to a MIME type using a fixed table, matched without regard to case.
 * Anything unknown gets application/octet-stream.
 */
package com.xiaomi.server.miot.loader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME type of a served file, by its extension.
 */
public class ContentTypeHelper {

    private static final String DEFAULT = "application/octet-stream";

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("html", "text/html");
        TYPES.put("htm", "text/html");
        TYPES.put("js", "application/javascript");
        TYPES.put("css", "text/css");
        TYPES.put("json", "application/json");
        TYPES.put("txt", "text/plain");
        TYPES.put("xml", "text/xml");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif");
        TYPES.put("svg", "image/svg+xml");
        TYPES.put("ico", "image/x-icon");
        TYPES.put("webp", "image/webp");
        TYPES.put("woff", "font/woff");
        TYPES.put("woff2", "font/woff2");
        TYPES.put("ttf", "font/ttf");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("mp4", "video/mp4");
    }

    public static String getContentType(String path) {
        // Null paths and paths without a dot get the default. Only the last dot counts, so
        // "a.min.js" looks up "js", while "dir.v2/readme" looks up "v2/readme" and falls to the
        // default.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return DEFAULT;
        }
        // Locale.ROOT keeps the lowering stable across locales, so "PNG" finds "png".
        String type = TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : DEFAULT;
    }
}
