package com.xiaomi.smarthome.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.smarthome.core.network.LoopbackCloud;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.stat.report.ReportFile;
import com.xiaomi.smarthome.stat.report.StatLogUploader;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A STAT event goes to the local report storage and is uploaded; a failed upload keeps it. */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {
    @Rule
    public final LoopbackCloud cloud = new LoopbackCloud();

    /** Uploads, and waits until the cloud has had that many calls. */
    private void upload(int calls) throws InterruptedException {
        StatLogUploader.getInstance().upload();
        LoopbackCloud.await(() -> cloud.paths.size() >= calls);
        LoopbackCloud.settle();
    }

    @Test
    public void eventIsStoredThenUploadedAndAFailureKeepsIt() throws Exception {
        STAT.mjtv.enter_app("app_privacy");
        upload(1);
        assertEquals(1, cloud.paths.size());
        assertEquals(StatLogUploader.PATH_UPLOAD, cloud.paths.get(0));

        cloud.ok(StatLogUploader.PATH_UPLOAD, "{}");
        upload(2);
        JSONObject stat = new JSONObject(cloud.data.get(1)).getJSONArray("stats").getJSONObject(0);
        assertEquals("mjtv", stat.getString("category"));
        assertEquals("app_privacy", stat.getJSONObject("params").getString("source"));

        upload(2); // nothing is left to send
        assertEquals(2, cloud.paths.size());
    }

    @Test
    public void manyEventsFitOneReportFile() throws Exception {
        cloud.ok(StatLogUploader.PATH_UPLOAD, "{}");
        for (int i = 0; i < 3; i++) {
            STAT.mjtv.enter_app("source" + i);
        }
        upload(1);
        upload(1); // what the first left, if anything
        StringBuilder all = new StringBuilder();
        for (String d : cloud.data) {
            all.append(d);
        }
        for (int i = 0; i < 3; i++) {
            assertTrue(all.toString(), all.toString().contains("source" + i));
        }
    }

    /** Uploads until two calls in a row send nothing (one call may only switch to the other cache). */
    private void uploadAll() throws InterruptedException {
        for (int idle = 0; idle < 2; ) {
            int before = cloud.paths.size();
            upload(before + 1);
            idle = cloud.paths.size() > before ? 0 : idle + 1;
        }
    }

    @Test
    public void eventsBeyondOneReportFileAreEachUploadedOnce() throws Exception {
        cloud.ok(StatLogUploader.PATH_UPLOAD, "{}");
        for (int i = 0; i <= ReportFile.MAX_COUNT; i++) {
            STAT.mjtv.enter_app("source" + i);
        }
        uploadAll();
        STAT.mjtv.enter_app("source" + (ReportFile.MAX_COUNT + 1)); // into the emptied storage
        STAT.mjtv.enter_app("source" + (ReportFile.MAX_COUNT + 2));
        uploadAll();
        String all = String.join("", cloud.data);
        for (int i = 0; i <= ReportFile.MAX_COUNT + 2; i++) {
            assertEquals("source" + i, 2, all.split("\"source" + i + "\"", -1).length);
        }
    }
}
