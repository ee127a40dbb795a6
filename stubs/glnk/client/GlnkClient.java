// Stand-in for the Glnk P2P native client: keeps its settings and started state only (no Glnk device is served).
package glnk.client;

import android.content.Context;

public class GlnkClient {
    private static final GlnkClient INSTANCE = new GlnkClient();
    private boolean started;
    private boolean autoUpdate = true;

    public static GlnkClient getInstance() {
        return INSTANCE;
    }

    public int init(Context context, String app, String date, String packageName, int a, int b) {
        return 0;
    }

    public void setStatusAutoUpdate(boolean on) {
        autoUpdate = on;
    }

    public int start() {
        started = true;
        return 0;
    }

    public String getGlnkCVersion() {
        return "stand-in";
    }

    public String getGlnkBuildDate() {
        return "";
    }

    public void release() {
        started = false;
    }
}
