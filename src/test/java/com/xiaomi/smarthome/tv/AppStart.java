package com.xiaomi.smarthome.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import com.xiaomi.smarthome.cloudstub.CloudStandIn;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start command (README): starts the app under Robolectric as the Android host would. Not a test;
 * surefire runs it only when named with -Dtest=AppStart.
 * -Dcomponent=CLASS starts that Activity, Service or BroadcastReceiver instead of the launcher Activity;
 * -Daction=ACTION and -Dextras=key=value,key=value go into its Intent (a value may hold commas); -Dseconds=N runs the main looper
 * that long. -Dsteps=STEP,STEP,... then acts as the user on the Activity on top, one second between steps:
 * click:ID, type:ID=TEXT (TEXT @code: the last code the sign-in stand-in sent), key:NAME (a KeyEvent.KEYCODE_ name:
 * DPAD_RIGHT, ENTER, BACK, MENU), hold:NAME (held a second), wait:SECONDS and launch (the app opened again from the
 * launcher). A shown dialog or popup of the Activity has the keys and clicks, as the focused window.
 * Started Activities go on a back stack as the host keeps it: one that finishes hands its result to the one below,
 * which resumes; Services the app starts are started. A Service or BroadcastReceiver given with steps starts after them
 * (the steps act on the launcher). An extra key:int=N is an int. -Dlog=true prints the app's log. It prints the texts
 * the window on top shows (for a Service or BroadcastReceiver, the last window added through the WindowManager) and
 * writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "xlarge-land-xhdpi", shadows = {XiaomiAccountService.class, HostSurface.class, HostTvResources.class}, application = AppStart.NetworkUp.class)
public class AppStart {
    /** App on a TV whose network is up before the app starts: App.onCreate already fetches from the cloud. */
    public static class NetworkUp extends App {
        @Override
        public void onCreate() {
            if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
            try {
                CloudStandIn.start(18081);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindOwnServices(app);
        String name = System.getProperty("component", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setComponent(new ComponentName(app, name));
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) intent.setAction(action);
        // split only before the next key=, so a value (a push's JSON content) may hold commas
        for (String kv : System.getProperty("extras", "").split(",(?=[\\w:]+=)")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).endsWith(":int")) {
                intent.putExtra(kv.substring(0, eq - 4), Integer.parseInt(kv.substring(eq + 1)));
            } else if (eq > 0) {
                intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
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
        // A Service or BroadcastReceiver given with steps is started after them; the steps act on the launcher Activity.
        boolean later = !Activity.class.isAssignableFrom(cls) && !System.getProperty("steps", "").isEmpty();
        if (Activity.class.isAssignableFrom(cls)) {
            launch(intent, -1);
        } else if (later) {
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        } else {
            deliver(cls, intent);
        }
        // The TV lets its system apps draw over other apps (the camera's float windows).
        ShadowSettings.setCanDrawOverlays(true);
        run(1);
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            System.out.println("STEP " + step);
            if (step.startsWith("wait:")) {
                run(Long.parseLong(step.substring(5)));
            } else if (step.equals("launch")) {
                // the user opens the app again from the TV's launcher
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
                run(1);
            } else {
                act(step);
                run(1);
            }
        }
        if (later) deliver(cls, intent);
        run(seconds);
        View window = stack.isEmpty() ? null : stack.peek().c.get().getWindow().getDecorView();
        // for a Service or BroadcastReceiver, the last window the app added through the WindowManager (a float window, a toast);
        // given with steps, its windows are over the Activity
        List<View> added = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        if (!Activity.class.isAssignableFrom(cls) && !added.isEmpty() && (window == null || !later)) window = added.get(added.size() - 1);
        if (window == null) {
            System.out.println("(no window shown)");
            return;
        }
        StringBuilder texts = new StringBuilder();
        collect(window, texts);
        int w = Math.max(1, window.getWidth());
        int h = Math.max(1, window.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        // over an Activity, its dialogs in the middle (their texts listed with its own), the app's overlay windows
        // (the camera's float windows, toasts) and popups at the top right
        StringBuilder over = new StringBuilder();
        for (View v : added) {
            int type = v.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) v.getLayoutParams()).type : 0;
            boolean dialog = !stack.isEmpty() && isDialogOf(stack.peek().c.get(), v);
            if (v != window && v.isShown() && (dialog || type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    || type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW)) {
                if (dialog) { // the host dims behind a dialog and gives its window the height of its content
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                    if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                    v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                }
                canvas.save();
                canvas.translate(dialog ? (w - v.getWidth()) / 2f : w - v.getWidth(), dialog ? (h - v.getHeight()) / 2f : 0);
                v.draw(canvas);
                canvas.restore();
                collect(v, dialog ? texts : over);
            }
        }
        System.out.println("TEXTS SHOWN:" + texts);
        if (over.length() > 0) System.out.println("WINDOWS OVER IT:" + over);
        File out = new File("target/screenshot.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("SCREENSHOT " + out.getAbsolutePath() + " " + w + "x" + h);
    }

    private static void deliver(Class<?> cls, Intent intent) {
        if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
    }

    /** As the Android host does: bindService reaches each service of the manifest that is in the build. */
    public static void bindOwnServices(Application app) throws Exception {
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            try {
                Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
                Intent intent = new Intent().setClassName(app, s.name);
                IBinder binder = Robolectric.buildService(cls).create().get().onBind(intent);
                // one binder per service (the shadow's plain setter would give every bind the last one)
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name), binder);
            } catch (ClassNotFoundException e) {
                System.out.println("NOT IN THE BUILD YET: " + s.name);
            }
        }
    }

    /** An Activity of the back stack, with the request code it was started for. */
    private static class Entry {
        final ActivityController<? extends Activity> c;
        final Intent intent;
        final int requestCode;
        boolean shown;

        Entry(ActivityController<? extends Activity> c, Intent intent, int requestCode) {
            this.c = c;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();

    private void launch(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r == null || !r.activityInfo.packageName.equals(app.getPackageName())) return;
            intent.setClassName(app, r.activityInfo.name);
        } else if (!intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return;
        }
        System.out.println("ACTIVITY " + intent.getComponent().getClassName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (Entry e : stack) {
                if (!e.c.get().getComponentName().equals(intent.getComponent()) || e.c.get().isFinishing()) continue;
                while (stack.peek() != e) {
                    hide(stack.peek());
                    stack.pop().c.destroy();
                }
                e.c.newIntent(intent);
                if (!e.shown) e.c.restart().resume();
                e.shown = true;
                return;
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            hide(stack.peek());
            if (stack.peek().c.get().isFinishing()) stack.pop().c.destroy();
        }
        // A TV has no touch screen: its windows are never in touch mode, so focus follows the D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        Entry e = new Entry(c, intent, requestCode);
        stack.push(e);
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
            e.shown = true;
        }
    }

    private static void hide(Entry e) {
        if (e.shown) e.c.pause().stop();
        e.shown = false;
    }

    /** Runs the main looper for that many seconds, as the host starting and finishing Activities. */
    private void run(long seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < seconds * 10; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100); // the app's wall clock goes on with the looper's, as on a device
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            // Each start stands in two lists of the host, the app's and the Activities'; both are taken in step.
            if (stack.isEmpty()) {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) launch(next, -1);
                if (next != null && !stack.isEmpty()) shadowOf(stack.peek().c.get()).getNextStartedActivityForResult();
                continue;
            }
            for (Iterator<Entry> i = stack.iterator(); i.hasNext(); ) {
                Entry e = i.next();
                if (e != stack.peek() && e.c.get().isFinishing()) {
                    i.remove();
                    e.c.destroy();
                }
            }
            ShadowActivity.IntentForResult next = shadowOf(stack.peek().c.get()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                launch(next.intent, next.requestCode);
            } else if (stack.peek().c.get().isFinishing()) {
                Entry done = stack.pop();
                ShadowActivity top = shadowOf(done.c.get());
                hide(done);
                done.c.destroy();
                if (stack.isEmpty()) continue;
                Entry back = stack.peek();
                if (done.requestCode >= 0) {
                    shadowOf(back.c.get()).receiveResult(done.intent, top.getResultCode(), top.getResultIntent());
                }
                if (!back.c.get().isFinishing()) {
                    back.c.restart().resume();
                    back.shown = true;
                }
            }
        }
    }

    /** A dialog's window of that Activity: an application window with the Activity's token. */
    private static boolean isDialogOf(Activity activity, View window) {
        return window.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION
                && ((WindowManager.LayoutParams) window.getLayoutParams()).token == activity.getWindow().getAttributes().token;
    }

    /** The window that has the keys, as the host gives focus: the top Activity's last shown dialog or popup, else its own. */
    private static View focusedWindow(Activity top) {
        View focused = top.getWindow().getDecorView();
        List<IBinder> windows = new ArrayList<>(Collections.singletonList(focused.getWindowToken()));
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(top.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (!(v.getLayoutParams() instanceof WindowManager.LayoutParams) || !v.isShown()) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue; // the host gives it no focus (a field's error popup)
            if (isDialogOf(top, v) || lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                    && windows.contains(lp.token)) {
                focused = v;
                windows.add(v.getWindowToken());
            }
        }
        return focused;
    }

    private void act(String step) {
        if (stack.isEmpty()) {
            System.out.println("NO ACTIVITY");
            return;
        }
        Activity top = stack.peek().c.get();
        View window = focusedWindow(top);
        String what = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("key:") || step.startsWith("hold:")) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + what);
            boolean used = window == top.getWindow().getDecorView() ? top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))
                    : window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            if (step.startsWith("hold:")) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (window == top.getWindow().getDecorView()) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else {
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
            // What the window does with a D-pad key no view takes: focus moves that way.
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = window.findFocus();
            View next = used || direction == 0 || focused == null ? null : focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        } else {
            String id = what.contains("=") ? what.substring(0, what.indexOf('=')) : what;
            View v = window.findViewById(top.getResources().getIdentifier(id, "id", top.getPackageName()));
            if (v == null) {
                System.out.println("NO VIEW " + id + " ON " + top.getClass().getName());
            } else if (step.startsWith("type:")) {
                String text = what.substring(id.length() + 1);
                ((TextView) v).setText(text.equals("@code") ? lastCode() : text);
            } else {
                v.performClick();
            }
        }
    }

    /** The last code the sign-in stand-in sent (SMS, step-2 or captcha), as a user reads it off the phone. */
    private static String lastCode() {
        String code = "";
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("PassportStandIn")) {
            if (log.msg.contains(": ")) code = log.msg.substring(log.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof TextView && ((TextView) v).getError() != null) {
            out.append("\n  (error) ").append(((TextView) v).getError());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
