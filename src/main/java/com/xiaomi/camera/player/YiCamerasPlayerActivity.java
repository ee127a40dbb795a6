/*
 * onCreate registers the application and a smart-home API with CameraUtils, then builds one
 * CameraPlayer per device in "deviceList", skipping any whose constructor throws. With no players
 * left the activity finishes. One player is shown directly in a play fragment, and several go into
 * a list fragment. Key presses are offered to the listener set by setProxyKeyEventListener before
 * default handling. onDestroy stops every player.
 */
package com.xiaomi.camera.player;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.network.CameraCallSmartHome;
import com.yicamera.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The older camera player, started by CameraHelper with action com.yicamera.ACTION_CAMERA_PLAYER
 * and the cameras in "deviceList": one camera plays full screen, several in a grid.
 */
public class YiCamerasPlayerActivity extends FragmentActivity {
    private final List<CameraPlayer> players = new ArrayList<>();
    private ProxyKeyEventListener keyEventListener;

    public interface ProxyKeyEventListener {
        boolean onDirectionKeyDown(int keyCode, KeyEvent event);

        boolean onMenuKeyPressed(int keyCode, KeyEvent event);

        boolean onXiaobaiKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraUtils.setApplication(getApplication());
        CameraUtils.setSmartHomeApi(new CameraCallSmartHome());
        FrameLayout container = new FrameLayout(this);
        // The container needs this id because the fragment transactions below replace into
        // R.id.container.
        container.setId(R.id.container);
        setContentView(container);
        ArrayList<AbstractDevice> devices = getIntent().getParcelableArrayListExtra("deviceList");
        if (devices != null) {
            for (AbstractDevice device : devices) {
                try {
                    // Only a RuntimeException from the constructor is caught, so one unsupported
                    // camera is logged and skipped while the rest still play.
                    players.add(new CameraPlayer(device));
                } catch (RuntimeException e) {
                    Log.e("YiCamerasPlayerActivity", "unsupported camera " + device.getDeviceModel(), e);
                }
            }
        }
        // Finishes when the list is missing or no camera could be built.
        if (players.isEmpty()) {
            finish();
        } else if (savedInstanceState == null) {
            if (players.size() == 1) {
                showPlayer(players.get(0), false);
            } else {
                CameraListFragment list = CameraListFragment.newInstance();
                list.setPlayers(players);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commit();
            }
        }
    }

    /**
     * Matches by device id, not by object identity; returns null when no player has that id.
     */
    public CameraPlayer getPlayer(AbstractDevice device) {
        for (CameraPlayer player : players) {
            if (player.getDevice().getDevice().getDeviceId().equals(device.getDeviceId())) {
                return player;
            }
        }
        return null;
    }

    /** Shows one player full screen; from the grid it goes on the back stack. */
    public void showPlayer(CameraPlayer player, boolean fromList) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CameraPlayFragment.newInstance(player.getDevice().getDevice()));
        // Only a player opened from the list goes on the back stack, so Back returns to the list;
        // a single camera has none to return to.
        if (fromList) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void setProxyKeyEventListener(ProxyKeyEventListener listener) {
        keyEventListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyEventListener != null) {
            // The menu check runs first; direction handling is tried only if the listener did not
            // take the menu key.
            if (keyEventListener.onMenuKeyPressed(keyCode, event)) {
                return true;
            }
            // A held arrow key moves Xiaobai cameras to the edge; a press moves one step.
            if (event.getRepeatCount() > 0 ? keyEventListener.onXiaobaiKeyDown(keyCode, event)
                    : keyEventListener.onDirectionKeyDown(keyCode, event)) {
                return true;
            }
        }
        // Keys the listener does not claim, and every key when no listener is set, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every player built in onCreate is stopped, including any never shown.
        for (CameraPlayer player : players) {
            player.stop();
            // CameraDevice.connect() stops the stream and releases the decoder.
            player.getDevice().connect();
        }
    }
}
