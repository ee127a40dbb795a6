// Stand-in for IjkPlayer's "rtmj:" player: reads MjBuffer, takes the size from the SPS, decodes I_PCM pictures and shows them.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.xiaomi.smarthome.mjbuffer.MjBuffer;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Unlike IjkPlayer, which opens its source and decodes it through a native FFmpeg core, this stub
 * plays only the MjBuffer frames for the URI's did. It reads the picture size from each SPS and
 * turns I_PCM IDR slices into bitmaps. These go to the Surface and to that did's picture listener.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_VERBOSE = 2;
    public static final int IJK_LOG_WARN = 5;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;
    /** What the player put on screen per did, for the video view that shows that did. */
    private static final Map<String, Consumer<Bitmap>> pictureListeners = new ConcurrentHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Surface surface;
    private volatile OnVideoSizeChangedListener sizeListener;
    private volatile OnPreparedListener preparedListener;
    private String did;
    private volatile boolean running;
    private Thread thread;

    public static void native_setLogLevel(int level) {
    }

    public static void setPictureListener(String did, Consumer<Bitmap> listener) {
        if (listener == null) pictureListeners.remove(did);
        else pictureListeners.put(did, listener);
    }

    /**
     * IjkPlayer passes each option to its native player, but this stub drops every option.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * IjkPlayer hands the whole URI to its native demuxer, but this stub keeps only the did query
     * value. A URI without "did=" leaves did null, so start does nothing.
     */
    public void setDataSource(Context context, Uri uri) {
        String s = uri.toString();
        int at = s.indexOf("did=");
        int end = s.indexOf('&', at);
        did = at < 0 ? null : s.substring(at + 4, end < 0 ? s.length() : end);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * IjkPlayer reports prepared only after opening the stream natively, but this stub posts
     * onPrepared to the main thread at once, without reading any source.
     */
    public void prepareAsync() {
        main.post(() -> {
            OnPreparedListener l = preparedListener;
            if (l != null) l.onPrepared(this);
        });
    }

    public synchronized void start() {
        if (running || did == null) return;
        running = true;
        thread = new Thread(this::play, "ijk-" + did);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) thread.interrupt();
    }

    /** A released player calls no listener any more. */
    public void release() {
        stop();
        surface = null;
        preparedListener = null;
        sizeListener = null;
    }

    public void setVolume(float left, float right) {
    }

    private void play() {
        int width = 0, height = 0;
        while (running) {
            try {
                MjBuffer.Frame frame = MjBuffer.take(did, 200);
                if (frame == null) continue;
                Picture p = decode(frame.data);
                if (p == null) continue;
                if (p.width != width || p.height != height) {
                    width = p.width;
                    height = p.height;
                    final int w = width, h = height;
                    main.post(() -> {
                        OnVideoSizeChangedListener l = sizeListener;
                        if (running && l != null) l.onVideoSizeChanged(this, w, h, 1, 1);
                    });
                }
                if (p.bitmap != null) show(p.bitmap);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void show(Bitmap bitmap) {
        Surface s = surface;
        if (s != null && s.isValid()) {
            try {
                Canvas c = s.lockCanvas(null);
                c.drawBitmap(bitmap, null, new Rect(0, 0, c.getWidth(), c.getHeight()), null);
                s.unlockCanvasAndPost(c);
            } catch (RuntimeException ignored) {
                // no buffer behind the Surface on this host
            }
        }
        Consumer<Bitmap> l = pictureListeners.get(did);
        if (l != null) l.accept(bitmap);
    }

    static final class Picture {
        int width, height;
        Bitmap bitmap;
    }

    /** Decodes one Annex-B access unit: the SPS gives the size, an IDR slice of I_PCM macroblocks the picture. */
    static Picture decode(byte[] au) {
        Picture p = null;
        int log2FrameNum = 4, pocType = 0, log2PocLsb = 4;
        int i = 0;
        while (i < au.length) {
            int start = nextStart(au, i);
            if (start < 0) break;
            int end = nextStart(au, start);
            int nalEnd = end < 0 ? au.length : end - 3;
            while (nalEnd > start && au[nalEnd - 1] == 0) nalEnd--;
            int type = au[start] & 0x1f;
            Bits b = new Bits(unescape(au, start + 1, nalEnd));
            if (type == 7) {
                b.u(8); b.u(8); b.u(8); b.ue();
                log2FrameNum = b.ue() + 4;
                pocType = b.ue();
                if (pocType == 0) log2PocLsb = b.ue() + 4;
                b.ue(); b.u(1);
                p = new Picture();
                p.width = (b.ue() + 1) * 16;
                p.height = (b.ue() + 1) * 16;
            } else if (type == 5 && p != null) {
                b.ue(); b.ue(); b.ue(); b.u(log2FrameNum); b.ue();
                if (pocType == 0) b.u(log2PocLsb);
                b.u(1); b.u(1); b.se();
                if (b.ue() != 1) { b.se(); b.se(); }
                p.bitmap = pcmPicture(b, p.width, p.height);
            }
            i = end < 0 ? au.length : end;
        }
        return p;
    }

    private static Bitmap pcmPicture(Bits b, int width, int height) {
        int[] argb = new int[width * height];
        for (int my = 0; my < height / 16; my++) {
            for (int mx = 0; mx < width / 16; mx++) {
                // IjkPlayer's FFmpeg decoder handles every macroblock type, but here one non-I_PCM
                // macroblock makes the whole bitmap null. The frame then only updates the reported
                // size.
                if (b.ue() != 25) return null; // only I_PCM macroblocks are decoded
                b.align();
                int[] luma = new int[256];
                for (int k = 0; k < 256; k++) luma[k] = b.u(8);
                int[] cb = new int[64], cr = new int[64];
                for (int k = 0; k < 64; k++) cb[k] = b.u(8);
                for (int k = 0; k < 64; k++) cr[k] = b.u(8);
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        int c = (y / 2) * 8 + x / 2;
                        argb[(my * 16 + y) * width + mx * 16 + x] = rgb(luma[y * 16 + x], cb[c], cr[c]);
                    }
                }
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int rgb(int y, int u, int v) {
        double c = 1.164 * (y - 16);
        int r = clamp(c + 1.596 * (v - 128)), g = clamp(c - 0.392 * (u - 128) - 0.813 * (v - 128)),
                bl = clamp(c + 2.017 * (u - 128));
        return 0xff000000 | r << 16 | g << 8 | bl;
    }

    private static int clamp(double d) {
        return (int) Math.max(0, Math.min(255, d));
    }

    private static int nextStart(byte[] a, int from) {
        for (int k = from; k + 2 < a.length; k++) {
            if (a[k] == 0 && a[k + 1] == 0 && a[k + 2] == 1) return k + 3;
        }
        return -1;
    }

    private static byte[] unescape(byte[] a, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int zeros = 0;
        for (int k = from; k < to; k++) {
            if (zeros >= 2 && a[k] == 3) {
                zeros = 0;
                continue;
            }
            out.write(a[k]);
            zeros = a[k] == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    static final class Bits {
        final byte[] d;
        int pos;

        Bits(byte[] d) {
            this.d = d;
        }

        int u(int n) {
            int v = 0;
            for (int k = 0; k < n; k++, pos++) {
                int bit = pos / 8 < d.length ? (d[pos / 8] >> (7 - pos % 8)) & 1 : 0;
                v = v << 1 | bit;
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0 && zeros < 32) zeros++;
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }

        void align() {
            pos = (pos + 7) / 8 * 8;
        }
    }
}
