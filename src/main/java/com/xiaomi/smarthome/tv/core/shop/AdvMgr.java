/*
 * Tracks the shop adverts sent by the TV advertise service and reports their shows and clicks back
 * to it. Connecting to the service triggers refresh, which asks for the default advert. The reply
 * arrives in onMessages, is stored under the requested id, and the listener is told. Screens then
 * read an Adv by id, call enable and disable as it appears and goes, and call openAdv when it is
 * chosen.
 */
package com.xiaomi.smarthome.tv.core.shop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.xiaomi.mitv.advertise.api.MiTVAdvertiseClient;
import com.xiaomi.smarthome.tv.core.CoreApi;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shop adverts of the TV's advertise service, read through MiTVAdvertiseClient: each advert is
 * the images and the intent of its row. Built on the main thread (the client's callback posts there).
 */
public class AdvMgr extends Singleton implements MiTVAdvertiseClient.OnAdvertiseListener {
    private static final String TAG = "AdvMgr";
    /** The default shop advert, the one MiShopHelper shows and opens. */
    private static final int DEFAULT_ADV_ID = 11;

    /**
     * Created and initialised in the constructor; its callbacks come back to this object as the
     * listener.
     */
    private final MiTVAdvertiseClient mClient;
    /**
     * Adverts by id, each replaced whole when a new reply is read. getAdv returns null before the
     * first reply.
     */
    private final Map<Integer, Adv> mAdvs = new ConcurrentHashMap<>();
    /**
     * Ids whose show has been reported and that have not been disabled since.
     */
    private final Set<Integer> mEnabled = ConcurrentHashMap.newKeySet();
    /**
     * The id under which the next reply is stored, since onMessages is given no id of its own.
     */
    private volatile int mRequestedId = DEFAULT_ADV_ID;
    private AdvListener mListener;

    public AdvMgr() {
        mClient = new MiTVAdvertiseClient(CoreApi.getAppContext(), this);
        mClient.init();
    }

    public void setAdvListener(AdvListener listener) {
        mListener = listener;
    }

    public Adv getAdv(int id) {
        return mAdvs.get(id);
    }

    /** Asks the advertise service for the default advert again; the listener hears when it is read. */
    public void refresh() {
        mRequestedId = DEFAULT_ADV_ID;
        mClient.pushMessages(DEFAULT_ADV_ID, null);
    }

    /**
     * doPurchase is tried first. Only when it returns false is the URI parsed and started
     * directly, and a bad URI or missing activity is logged, not thrown. The click is reported in
     * every case, even when nothing opened.
     */
    public void openAdv(Activity activity, int id, String intentUri) {
        if (!mClient.doPurchase(intentUri, activity)) {
            try {
                activity.startActivity(Intent.parseUri(intentUri, 0));
            } catch (URISyntaxException | ActivityNotFoundException e) {
                Log.e(TAG, "can not open adv " + id, e);
            }
        }
        mClient.reportClick(id, intentUri);
    }

    /** The advert is on screen: reported once as shown until it is disabled again. */
    public void enable(int id) {
        Adv adv = mAdvs.get(id);
        // Set.add returns false for an id already shown, so a second enable without a disable
        // reports nothing. An advert not yet read is neither reported nor marked.
        if (adv != null && mEnabled.add(id)) {
            mClient.reportShow(id, adv.getIntent().toUri(0));
        }
    }

    public void disable(int id) {
        mEnabled.remove(id);
    }

    @Override
    public void onMessages(List<MiTVAdvertiseClient.AdvertiseMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<Drawable> drawables = new ArrayList<>();
        Intent intent = null;
        for (MiTVAdvertiseClient.AdvertiseMessage message : messages) {
            Bitmap bitmap = message.payload == null ? null : BitmapFactory.decodeByteArray(message.payload, 0, message.payload.length);
            if (bitmap != null) {
                drawables.add(new BitmapDrawable(CoreApi.getAppContext().getResources(), bitmap));
            }
            if (intent == null) {
                try {
                    intent = Intent.parseUri(message.title, 0);
                } catch (URISyntaxException e) {
                    Log.e(TAG, "bad adv intent " + message.title);
                }
            }
        }
        // Without any usable intent nothing is stored and the listener is not told, so the earlier
        // advert stays.
        if (intent == null) {
            return;
        }
        mAdvs.put(mRequestedId, new Adv(mRequestedId, intent, drawables));
        if (mListener != null) {
            mListener.onAdvRefreshed();
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        Log.d(TAG, "advertise service connected: " + isConnected);
        // Each connection asks again, so the advert is read without a separate call.
        if (isConnected) {
            refresh();
        }
    }

    public static class Adv {
        private final int id;
        private final Intent intent;
        private final List<Drawable> drawables;

        Adv(int id, Intent intent, List<Drawable> drawables) {
            this.id = id;
            this.intent = intent;
            this.drawables = drawables;
        }

        public int getId() {
            return id;
        }

        public Intent getIntent() {
            return intent;
        }

        public List<Drawable> getDrawables() {
            return drawables;
        }
    }

    public interface AdvListener {
        void onAdvRefreshed();
    }
}
