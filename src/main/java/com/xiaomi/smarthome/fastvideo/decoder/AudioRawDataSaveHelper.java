/*
 * Builds an audio debug file name from the current time, "_audio" and the tag, under the app's
 * external debug_mijia directory, then runs base setup.
 */
package com.xiaomi.smarthome.fastvideo.decoder;

import app.sylanor.AVConfig;

import java.io.File;

public class AudioRawDataSaveHelper extends RawDataSaveHelper {
    public void init(String tag) {
        mFileName = AVConfig.getContext().getExternalFilesDir("debug_mijia").getPath() + File.separatorChar + System
                .currentTimeMillis() + "_audio" + tag;
        super.init();
    }
}
