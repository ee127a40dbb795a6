package com.xiaomi.smarthome.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start command (README): starts the app under Robolectric as the Android host would. Not a test;
 * surefire runs it only when named with -Dtest=AppStart.
 * -Dcomponent=CLASS starts that Activity, Service or BroadcastReceiver instead of the launcher Activity;
 * -Daction=ACTION and -Dextras=key=value,key=value go into its Intent; -Dseconds=N runs the main looper
 * that long. It prints the texts the window shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "xlarge-land-xhdpi", shadows = XiaomiAccountService.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudStandIn.start(18081);
        Application app = RuntimeEnvironment.getApplication();
        bindOwnServices(app);
        String name = System.getProperty("component", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, name));
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) intent.setAction(action);
        for (String kv : System.getProperty("extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        long seconds = Long.getLong("seconds", 3);
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("NOT IN THE BUILD YET: " + e.getMessage() + " (README: files kept out of the build)");
            return;
        }
        System.out.println("START " + cls.getName() + " " + intent.getExtras());
        View window = null;
        if (Activity.class.isAssignableFrom(cls)) {
            window = launch(intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            app.sendBroadcast(intent);
        }
        for (long t = 0; t < seconds * 10; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                window = launch(next);
            }
        }
        if (window == null) {
            System.out.println("(no window shown)");
            return;
        }
        StringBuilder texts = new StringBuilder();
        collect(window, texts);
        System.out.println("TEXTS SHOWN:" + texts);
        int w = Math.max(1, window.getWidth());
        int h = Math.max(1, window.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        window.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("SCREENSHOT " + out.getAbsolutePath() + " " + w + "x" + h);
    }

    /** As the Android host does: bindService reaches each service of the manifest that is in the build. */
    public static void bindOwnServices(Application app) throws Exception {
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            try {
                Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
                IBinder binder = Robolectric.buildService(cls).create().get().onBind(new Intent().setClassName(app, s.name));
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, s.name), binder);
            } catch (ClassNotFoundException e) {
                System.out.println("NOT IN THE BUILD YET: " + s.name);
            }
        }
    }

    private static View launch(Intent intent) throws Exception {
        System.out.println("ACTIVITY " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
        return c.get().getWindow().getDecorView();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
