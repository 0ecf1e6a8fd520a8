/*
 * STAND-IN for the phone (the host's part), on Robolectric: a mounted SD card whose path contains
 * "sdcard", a network, media the simulated platform player can open, the service stand-in behind
 * NetService.SERVER, and the activities and services the app asks for, built from the intents
 * it records (Robolectric starts none by itself).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.dalretra.book.c000000553203.SplashScreen;
import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.activity.TMBPlayer;
import com.dalretra.book.c000000553203.db.DBOpenHelper;
import com.dalretra.book.c000000553203.net.NetService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

public final class Host {

    /** What the simulated platform player reports for every source it can open. */
    public static final int MEDIA_DURATION_MS = 120000;

    private static final Deque<ActivityController<?>> activities = new ArrayDeque<>();
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private static int startId = 0;

    private Host() {
    }

    /** Starts the service stand-in and points the app at it. */
    public static ServiceStandIn startService(File catalogue) throws IOException {
        ServiceStandIn service = ServiceStandIn.start(0, catalogue);
        NetService.SERVER = service.serviceUrl();
        return service;
    }

    /** Gives the device a mounted SD card, a network and a platform player. */
    public static File preparePhone() throws IOException {
        File sdcard = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(true);
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        return sdcard;
    }

    /** Wifi connected, or no network at all. */
    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        shadow.clearAllNetworks();
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadow.setActiveNetworkInfo(connected ? wifi : null);
    }

    /** Launches SplashScreen, lets its thread run and follows it to the home page. */
    public static HomepageActivity startApp() {
        activities.push(Robolectric.buildActivity(SplashScreen.class).setup());
        return follow(HomepageActivity.class);
    }

    /**
     * Builds the activity the app asked for last, on top of the one that asked: that one is
     * paused, and stopped once the new one shows (destroyed if it had finished).
     */
    public static <T extends Activity> T follow(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException("the app started " + intent.getComponent());
        }
        ActivityController<?> below = activities.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                activities.pop().destroy();
            }
        }
        activities.push(started);
        return started.get();
    }

    /** Destroys the activities that have finished; the one below comes back to the front. */
    public static void closeFinished() {
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
        }
    }

    /** The Home key: the activity in front is paused and stopped. */
    public static void pressHome() {
        // Only pause and stop run here; on a device the platform also saves the activity's
        // instance state.
        activities.peek().pause().stop();
    }

    /**
     * Hands each intent the app sent with startService to its service, creating the service on
     * the first one, as the platform does; returns the service.
     */
    public static <T extends Service> T followService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!type.getName().equals(intent.getComponent().getClassName())) {
                throw new IllegalStateException("the app started " + intent.getComponent());
            }
            ServiceController<?> running = services.get(type);
            if (running == null) {
                running = Robolectric.buildService(type, intent).create();
                services.put(type, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        }
        ServiceController<?> running = services.get(type);
        if (running == null) {
            throw new IllegalStateException("the app started no " + type.getSimpleName());
        }
        return type.cast(running.get());
    }

    /**
     * Ends the app's process: the services stop, and the static state a new process would not
     * have (the shared database helper, the activities' instances) is dropped.
     */
    public static void endProcess() throws ReflectiveOperationException {
        activities.clear();
        for (ServiceController<?> running : services.values()) {
            // destroy calls each service's onDestroy, which a process the platform kills never
            // gets.
            running.destroy();
        }
        services.clear();
        DBOpenHelper.destoryInstance();
        clearStatic(DBOpenHelper.class, "helper");
        clearStatic(HomepageActivity.class, "instance");
        clearStatic(TMBPlayer.class, "instance");
    }

    /** Ends the app's process and starts a new one: the Application is created again. */
    public static void restartProcess() throws ReflectiveOperationException {
        endProcess();
        // The same Application object gets onCreate again, where a new process would build a new
        // one.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds (10 s at
     * most).
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
