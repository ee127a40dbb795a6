/*
 * A single scheduler thread and the mScheduled flag merge upload requests. StatReporter calls
 * uploadLater after each stored report, and while a run is pending, further calls add nothing.
 * upload takes one batch with peekForUpload, wraps it as a JSON array and sends it RC4-encrypted
 * as the data query. Only a successful reply or an unparsable batch calls clearAfterUploaded, so a
 * failed request leaves the batch in place for a later run.
 */
package com.xiaomi.smarthome.stat.report;

import android.util.Log;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.frame.AsyncCallback;
import com.xiaomi.smarthome.frame.Error;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the stored reports through the cloud client (POST /v2/stat/upload, data
 * {"stats":[...]}). A report batch is cleared from the storage only after the upload succeeds.
 * Posting a report schedules an upload UPLOAD_DELAY_MS later.
 */
public class StatLogUploader {
    private static final String TAG = "StatLogUploader";
    public static final String PATH_UPLOAD = "/v2/stat/upload";
    static final long UPLOAD_DELAY_MS = 3000;
    private static final StatLogUploader sInstance = new StatLogUploader();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * True from scheduling until the delayed task starts; guarded by this object's lock.
     */
    private boolean mScheduled;

    public static StatLogUploader getInstance() {
        return sInstance;
    }

    public static void LOG(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    synchronized void uploadLater() {
        // A run is already pending, so no second one is queued.
        if (mScheduled) {
            return;
        }
        mScheduled = true;
        mExecutor.schedule(() -> {
            synchronized (StatLogUploader.this) {
                // Cleared before uploading, so a report posted during the upload schedules a fresh
                // run.
                mScheduled = false;
            }
            upload();
        }, UPLOAD_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** Sends one batch of the stored reports, if there are any. */
    public void upload() {
        final ReportStorage storage = StatReporter.storage();
        // Nothing is sent until both the storage and the network client exist; stored reports wait
        // for a later call.
        if (storage == null || SmartHomeClient.getNetworkClient() == null) {
            return;
        }
        String batch = storage.peekForUpload();
        if (batch == null || batch.isEmpty()) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // Wrapping the batch in brackets expects it to be comma-separated JSON values; for
            // example, {"a":1},{"b":2} becomes [{"a":1},{"b":2}].
            data.put("stats", new JSONArray("[" + batch + "]"));
        } catch (JSONException e) {
            LOG("STAT-ERR-UPLOAD", e.getMessage());
            // A batch that cannot be parsed would fail on every attempt, so it is dropped to let
            // later reports through.
            storage.clearAfterUploaded();
            return;
        }
        NetRequest request = new NetRequest.Builder().method("POST").path(PATH_UPLOAD)
                .addQueries(Collections.singletonList(new KeyValuePair("data", data.toString()))).build();
        // The response is passed through unchanged and its content is not inspected.
        SmartHomeClient.getNetworkClient().sendSmartHomeRequest(null, request, result -> result, Crypto.RC4,
                new AsyncCallback<JSONObject, Error>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Because clearing happens only here, a failed or lost request keeps its
                        // batch for a later upload.
                        storage.clearAfterUploaded();
                    }

                    @Override
                    public void onFailure(Error error) {
                        // Failures are only logged and no retry is scheduled, so the batch waits
                        // for the next posted report or for startSendStatLogs.
                        LOG("STAT-ERR-UPLOAD", String.valueOf(error));
                    }
                });
    }
}
