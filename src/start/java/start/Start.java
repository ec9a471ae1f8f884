/*
 * Runs the app under Robolectric inside JUnit and drives it like a device. It launches the chosen
 * activity, then loops on the main looper in 50 ms steps, tapping the requested texts, starting
 * the activities and services the app asks for and tearing down finished ones. The activity stack
 * is a list of controllers with the top at the end, and services are kept one per class name. When
 * time runs out or no activity is left, it prints the top window's texts and draws all windows to
 * a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * The start example: plays Android's part for the app under Robolectric. Robolectric creates
 * MainApplication; this starts the manifest's launcher activity (or -Dstart.activity, with
 * -Dstart.extras "k=v,k2=v2" and -Dstart.data), and the stand-in server, then runs the main looper
 * for -Dstart.seconds (tapping each text of -Dstart.click "a,b" in turn once it shows), starting the
 * activities and services the app asks for and ending the ones it finishes. At the end it prints the
 * visible texts of the top window and writes a PNG of the screen to target/start.png.
 */
public class Start {

    /**
     * Runs the Run test through JUnitCore so the program can be started with a plain main;
     * failures print their stack traces.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers give a 360 by 640 dp screen at xhdpi, which Robolectric renders as 720 by
     * 1280 pixels; native graphics mode lets the views really draw into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        /**
         * Created services by class name, so a second start reuses the same instance.
         */
        final Map<String, Service> services = new HashMap<>();

        @Test
        public void start() throws Exception {
            StubServer.start();
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            String name = System.getProperty("start.activity", "");
            // A name beginning with a dot is taken as relative to the app's package; an empty name
            // uses the launcher intent.
            Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) {
                    // The value is everything after the first '=', so k=a=b gives key k and value
                    // a=b; pairs without '=' are skipped.
                    String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                    // Only the exact texts true and false become boolean extras; every other
                    // value, numbers included, stays a string.
                    if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
                    else intent.putExtra(key, value);
                }
            }
            String data = System.getProperty("start.data", "");
            if (!data.isEmpty()) intent.setData(Uri.parse(data));
            launch(intent);

            ShadowApplication shadowApp = shadowOf(app);
            // With start.click unset, the list holds one empty entry, which the loop drops without
            // tapping.
            List<String> clicks = new ArrayList<>(List.of(System.getProperty("start.click", "").split(",")));
            // Measured in wall-clock time, 15 seconds by default, while the looper's own clock
            // moves only by the idle steps.
            long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("start.seconds", "15"));
            while (System.currentTimeMillis() < end && !activities.isEmpty()) {
                // idleFor moves the paused looper's clock 50 ms ahead and runs what falls due; the
                // real sleep gives background threads time to post their results.
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                // Only the first pending text is tried each pass, and it stays until a shown view
                // has that text, so taps keep the given order.
                if (!clicks.isEmpty() && (clicks.get(0).isEmpty() || tap(clicks.get(0)))) clicks.remove(0);
                // Drains every activity start and every service start or stop that the app
                // requested during this step, in the order Robolectric recorded them.
                Intent next;
                while ((next = shadowApp.getNextStartedActivity()) != null) launch(next);
                while ((next = shadowApp.getNextStartedService()) != null) startService(app, next);
                while ((next = shadowApp.getNextStoppedService()) != null) {
                    Service service = services.remove(next.getComponent().getClassName());
                    if (service != null) service.onDestroy();
                }
                // Walks from the top down, so remove(i) never shifts an entry still to be checked.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    if (activities.get(i).get().isFinishing()) {
                        System.out.println("finished: " + activities.get(i).get().getClass().getName());
                        boolean wasTop = i == activities.size() - 1;
                        activities.remove(i).pause().stop().destroy();
                        // Only when the top one finished does the one below it come back, through
                        // restart and resume, as on a device.
                        if (wasTop && !activities.isEmpty()) activities.get(activities.size() - 1).restart().resume();
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (activities.isEmpty()) {
                System.out.println("no activity left: the app closed");
                return;
            }
            System.out.println("top activity: " + activities.get(activities.size() - 1).get().getClass().getName());
            printAndDraw();
        }

        /**
         * Resolves the intent to an activity class and pushes a new controller, pausing and
         * stopping the current top first; an implicit intent that no app activity answers is only
         * logged.
         */
        void launch(Intent intent) throws Exception {
            String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (className == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("started outside the app: " + intent);
                    return;
                }
                className = info.activityInfo.name;
            }
            System.out.println("start: " + className);
            if (!activities.isEmpty()) activities.get(activities.size() - 1).pause().stop();
            Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
            // setup() takes the new activity through create, start, post-create, resume and
            // visible.
            activities.add(Robolectric.buildActivity(type, intent).setup());
        }

        /**
         * Creates each service class once, then calls onStartCommand on every start with flags 0
         * and start id 1.
         */
        void startService(Application app, Intent intent) throws Exception {
            String className = intent.getComponent().getClassName();
            System.out.println("start service: " + className);
            Service service = services.get(className);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class), intent).create().get();
                services.put(className, service);
            }
            service.onStartCommand(intent, 0, 1);
        }

        /**
         * Prints the texts of the top window (and of any window over other apps), then draws every
         * window in its layer order, each placed as its layout asks, to the PNG.
         */
        void printAndDraw() throws Exception {
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            List<View> windows = new ArrayList<>();
            for (String root : global.getViewRootNames()) {
                View view = global.getRootView(root);
                // Windows not laid out yet (zero width) or hidden are left out of both the text
                // listing and the drawing.
                if (view != null && view.getVisibility() == View.VISIBLE && view.getWidth() > 0) windows.add(view);
            }
            // Sorted by window type ascending, so application windows come before system windows,
            // and later windows draw on top.
            windows.sort(Comparator.comparingInt(window -> params(window).type));
            View top = null;
            for (View window : windows) {
                // top ends as the last window below the system range after the sort; windows of
                // system type are listed separately.
                if (params(window).type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) top = window;
                else printTexts("visible texts of a window over other apps:", window);
            }
            printTexts("visible texts of the top window:", top);

            DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
            Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (View window : windows) {
                WindowManager.LayoutParams params = params(window);
                // A dim flag darkens everything drawn so far; a dimAmount of 0.6, for example,
                // gives black at alpha 153.
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
                }
                Rect frame = new Rect();
                // Gravity 0 is drawn centered; for a 600 by 400 window centered on a 720 by 1280
                // screen, the frame starts at 60, 440.
                Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, frame);
                canvas.save();
                canvas.translate(frame.left, frame.top);
                window.draw(canvas);
                canvas.restore();
            }
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        }

        /** Taps the middle of the first shown view of any window whose text is the given one, as a finger does. */
        boolean tap(String text) {
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            for (String root : global.getViewRootNames()) {
                View view = find(global.getRootView(root), text);
                if (view != null) {
                    System.out.println("tap: " + text);
                    int[] at = new int[2];
                    view.getLocationInWindow(at);
                    float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
                    long now = SystemClock.uptimeMillis();
                    // A down and an up at the same point and time, dispatched to the root, so
                    // normal touch routing reaches the view as a click.
                    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                    return true;
                }
            }
            return false;
        }

        View find(View view, String text) {
            // Depth-first, parent before children; a view not shown hides its whole subtree, and
            // contentEquals also matches styled text.
            if (view == null || !view.isShown()) return null;
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
            return null;
        }

        WindowManager.LayoutParams params(View window) {
            return (WindowManager.LayoutParams) window.getLayoutParams();
        }

        void printTexts(String heading, View window) {
            System.out.println(heading);
            printTexts(window);
        }

        void printTexts(View view) {
            // Stops at views not shown or with no part on screen, and skips their children too.
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
