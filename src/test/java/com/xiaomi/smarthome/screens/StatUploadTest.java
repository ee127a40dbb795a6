package com.xiaomi.smarthome.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.stat.report.StatLogUploader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A STAT event goes to the local report storage and is uploaded; a failed upload keeps it. */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {

    @After
    public void restoreCloud() throws Exception {
        RecordingCloud.restore();
    }

    @Test
    public void eventIsStoredThenUploadedAndAFailureKeepsIt() throws Exception {
        RecordingCloud cloud = RecordingCloud.install(RuntimeEnvironment.getApplication());
        STAT.mjtv.enter_app("app_privacy");
        StatLogUploader.getInstance().upload();
        assertEquals(1, cloud.paths.size());
        assertEquals(StatLogUploader.PATH_UPLOAD, cloud.paths.get(0));

        cloud.results.put(StatLogUploader.PATH_UPLOAD, "{}");
        StatLogUploader.getInstance().upload();
        JSONObject stat = new JSONObject(cloud.data.get(1)).getJSONArray("stats").getJSONObject(0);
        assertEquals("mjtv", stat.getString("category"));
        assertEquals("app_privacy", stat.getJSONObject("params").getString("source"));

        StatLogUploader.getInstance().upload();
        assertEquals(2, cloud.paths.size());
    }

    @Test
    public void manyEventsFitOneReportFile() throws Exception {
        RecordingCloud cloud = RecordingCloud.install(RuntimeEnvironment.getApplication());
        cloud.results.put(StatLogUploader.PATH_UPLOAD, "{}");
        for (int i = 0; i < 3; i++) {
            STAT.mjtv.enter_app("source" + i);
        }
        StatLogUploader.getInstance().upload();
        StatLogUploader.getInstance().upload();
        StringBuilder all = new StringBuilder();
        for (String d : cloud.data) {
            all.append(d);
        }
        for (int i = 0; i < 3; i++) {
            assertTrue(all.toString(), all.toString().contains("source" + i));
        }
    }
}
