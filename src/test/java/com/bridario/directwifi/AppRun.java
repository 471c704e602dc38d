package com.bridario.directwifi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.util.Utils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import stubs.device.MediaStoreProvider;
import stubs.device.RunningTasks;
import stubs.device.WifiDirectRadio;
import stubs.realtime.RealtimeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a person would in the tests: starts the stubs, starts the launcher and signs up
 * through the sign-in screen.
 */
public final class AppRun {
    private static int accounts;

    private AppRun() {
    }

    /** Starts the stubs and forgets the database of an earlier test (its files are gone). */
    public static void start() throws Exception {
        BackendServer.start();
        RealtimeServer.start();
        forgetDatabase();
        RunningTasks.track(RuntimeEnvironment.getApplication());
        WifiDirectRadio.reset();
        MediaStoreProvider.install();
        // Robolectric's native graphics set up their file-descriptor calls on first use and crash
        // when two threads do that at once (the main thread and an AsyncTask decoding a photo):
        // make the first use here, on the main thread.
        BitmapFactory.decodeFile(File.createTempFile("photo", ".jpg").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The app's process ends and a new one starts with no screen (as for a push): the database and
     * the application's state are made anew, as the application starts them.
     */
    public static void newProcess() throws Exception {
        forgetDatabase();
        Global global = new Global();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(global, RuntimeEnvironment.getApplication().getBaseContext());
        global.onCreate();
    }

    /** DatabaseManager's instance, kept in a static, is forgotten, as when a process ends. */
    private static void forgetDatabase() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Another person signs up on the back end (from their own phone). */
    public static void registerOther(String name, String email) throws Exception {
        String md5 = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest("pw".getBytes("UTF-8"))).toString(16);
        HttpURLConnection post = (HttpURLConnection) new URL(Utils.appURL + "/ALEALA/0/Employee/SignUp").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"employeeDetails\":[{\"emailId\":\"" + email + "\",\"password\":\""
                + md5 + "\",\"firstName\":\"" + name + "\"}]}").getBytes("UTF-8"));
        assertTrue(post.getResponseCode() < 300);
    }

    /** The main screen's contact rows, laid out as shown. */
    public static RecyclerView contacts(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.contact_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** A new e-mail for each account a test makes. */
    public static String newEmail(String name) {
        return name.toLowerCase() + (++accounts) + "x" + System.nanoTime() % 100000 + "@mail.example-1.com";
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        return activity.cast(RunningTasks.start(new Intent(RuntimeEnvironment.getApplication(), activity)));
    }

    /** The activity the app started last, shown over the screen below, which is stopped. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        return RunningTasks.start(intent);
    }

    /**
     * Idles the main looper until the condition holds, as the app's callbacks come in; the app's
     * clock runs meanwhile, so that delayed messages (as Picasso's batched results) arrive, and
     * finished screens leave.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RunningTasks.settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view is not shown", view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RunningTasks.settle();
    }

    /** The person presses back on the screen in front, which leaves; the one below shows again. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RunningTasks.settle();
    }

    /**
     * From the app's start: the launcher sends a new person to sign-in, who signs up and lands on
     * the main screen, which is returned.
     */
    public static MainActivity signUp(String name, String email, String password) {
        Activity launcher = launch(MainActivity.class);
        assertTrue(launcher.isFinishing());
        Activity login = next();
        click(login, R.id.switch_mode);
        type(login, R.id.name, name);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.sign_in);
        waitFor("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (MainActivity) next();
    }
}
