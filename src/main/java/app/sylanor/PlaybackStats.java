/*
 * Tracks one playback session per device id and reports it to the host through postStat.
 * onStartPlay opens a session and onFirstFrame stamps its first render. The reported flag allows
 * at most one play result per session, from onPlaySuccess, onPlayFailed or onPlayStop, while block
 * and frame-loss stats may be posted repeatedly. AVHostHolder must hold a host before any post.
 */
package app.sylanor;

import android.text.TextUtils;

import com.xiaomi.smarthome.camera.MissNetworkType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackStats {

    private static final PlaybackStats instance = new PlaybackStats();

    private final Map<String, Session> sessions;

    /**
     * Filled by the first fillSession and then reused, so a later network change does not appear
     * in reports.
     */
    private MissNetworkType network;

    private String platform;

    class Session {

        String did;

        String model;

        long startTime;

        /**
         * 0 until onFirstFrame; a positive value means the session has rendered and lets
         * onStartPlay replace it.
         */
        long renderStartTime;

        /**
         * Set once a result is posted or the session stops; it blocks further results but not
         * block or frame-loss stats.
         */
        boolean reported;

        boolean playback;

        /**
         * 0 before the first frame, then 1 or 2 from onFirstFrame's isRmtq flag.
         */
        int missType = 0;

        String source;

        public Session(String did, String model, String source, boolean playback) {
            this.did = did;
            this.model = model;
            this.source = source;
            this.startTime = System.currentTimeMillis();
            this.playback = playback;
        }
    }

    private PlaybackStats() {
        sessions = new ConcurrentHashMap<>();
    }

    public static PlaybackStats getInstance() {
        return instance;
    }

    public void onPlaySuccess(String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        Session session = sessions.get(did);
        if (session == null) {
            return;
        }
        if (session.reported) {
            return;
        }
        session.reported = true;
        JSONObject data = buildResult(session, 0);
        AVLog.debugFormat("AVStat", "onPlaySuccess %s", did);
        AVHostHolder.getHost().postStat("camera_app_play_result", data);
    }

    public void setPlatform(String platform) {
        // Only the first non-empty platform sticks; later calls are ignored.
        if (TextUtils.isEmpty(this.platform)) {
            this.platform = platform;
        }
    }

    public void statBlockTime(String did, int blockCount, int totalFrameCount) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        Session session = sessions.get(did);
        // Block stats need a rendered first frame. A totalFrameCount of 0 makes the float division
        // give NaN or Infinity, not an exception. For example, 3 blocks in 150 frames give 0.02,
        // logged as 2.000000%.
        if (session == null || session.renderStartTime <= 0) {
            return;
        }
        float blockRate = (float) blockCount / totalFrameCount;
        JSONObject data = new JSONObject();
        try {
            fillSession(session, data);
            data.put("blockPercent", blockRate);
            data.put("frameCount", totalFrameCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AVLog.debugFormat("AVStat", "statBlockTime %s %f%%  total:%d", did, blockRate * 100, totalFrameCount);
        AVHostHolder.getHost().postStat("camera_app_play_block", data);
    }

    /**
     * 统计跳帧和丢帧
     *
     * @param fdc         跳帧数
     * @param flc         丢帧数
     */
    public void statFrameLost(String did, int fdc, int flc, int totalCount) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        Session session = sessions.get(did);
        // Here a zero total is rejected; for example, fdc 6, flc 3 and total 300 post fdr 0.02 and
        // flr 0.01.
        if (session == null || totalCount <= 0) {
            return;
        }
        JSONObject data = new JSONObject();
        float fdr = (float) fdc / (float) totalCount;
        float flr = (float) flc / (float) totalCount;
        try {
            fillSession(session, data);
            data.put("fdr", fdr);
            data.put("flr", flr);
            data.put("frameCount", totalCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AVLog.debugFormat("AVStat", "statFrameLost %s fdr:%f flr:%f %d", did, fdr, flr, totalCount);
        AVHostHolder.getHost().postStat("camera_app_play_flr", data);
    }

    public void onPlayStop(String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        AVLog.debugFormat("AVStat", "onPlayStop %s", did);
        Session session = sessions.get(did);
        if (session != null) {
            if (!session.reported) {
                // A stop counts as failure code -1001 only when nothing rendered and more than
                // 5000 ms passed since start. A stop after 3000 ms without frames posts nothing
                // but still marks the session reported.
                if (session.renderStartTime == 0 && System.currentTimeMillis() - session.startTime > 5000) {
                    JSONObject data = buildResult(session, -1001);
                    AVHostHolder.getHost().postStat("camera_app_play_result", data);
                    AVLog.debugFormat("AVStat", "onPlayStop %s", did);
                }
            }
            session.reported = true;
        }
    }

    public void onStartPlay(String did, String model, String source, boolean playback) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        Session session = sessions.get(did);
        // A session that has not rendered is kept, so repeated starts before the first frame keep
        // the original startTime and source. Once a session has rendered, a start opens a fresh
        // one.
        if (session == null || session.renderStartTime > 0) {
            session = new Session(did, model, source, playback);
            sessions.put(did, session);
            AVLog.debugFormat("AVStat", "onStartPlay did %s model %s source %s", did, model, source);
        }
    }

    public void onFirstFrame(String did, boolean playback, boolean isRmtq) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        Session session = sessions.get(did);
        if (session == null) {
            return;
        }
        // A frame from the other mode, live or playback, does not count, and only the first
        // matching frame is stamped.
        if (playback != session.playback) {
            return;
        }
        if (session.renderStartTime != 0) {
            return;
        }
        AVLog.debugFormat("AVStat", "onFirstFrame did", did);
        session.renderStartTime = System.currentTimeMillis();
        session.missType = isRmtq ? 1 : 2;
    }

    public void onPlayFailed(String did, int errCode) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        Session session = sessions.get(did);
        if (session == null || session.reported) {
            return;
        }
        session.reported = true;
        JSONObject data = buildResult(session, errCode);
        AVLog.debugFormat("AVStat", "onPlayFailed %s", did);
        AVHostHolder.getHost().postStat("camera_app_play_result", data);
    }

    private JSONObject buildResult(Session session, int errCode) {
        JSONObject data = new JSONObject();
        try {
            fillSession(session, data);
            data.put("totalTime", System.currentTimeMillis() - session.startTime);
            // renderTime is the time since the first frame, or 0 if none rendered; totalTime runs
            // from onStartPlay.
            data.put("renderTime", session.renderStartTime == 0 ? 0 : (System.currentTimeMillis() - session.renderStartTime));
            data.put("code", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void fillSession(Session session, JSONObject result) throws JSONException {
        result.put("did", session.did);
        result.put("model", session.model);
        result.put("source", session.source);
        result.put("isPlayback", session.playback);
        result.put("missType", session.missType);
        if (network == null) {
            network = NetworkUtils2.getNetworkType();
        }
        result.put("network", network.getValue());
        result.put("platform", platform);
    }
}
