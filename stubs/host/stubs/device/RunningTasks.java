/*
 * Stand-in for the phone's task list under Robolectric, whose ActivityManager reports no running
 * task: it keeps the app's task with the activity in front as its top activity, as the system
 * would, so that getRunningTasks(1).get(0).topActivity answers. It also runs the task's screens
 * as the system does: a screen started over another pauses it, and stops it once in front; a
 * screen that finishes leaves, and the one below is restarted and resumed.
 */
package stubs.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class RunningTasks implements Application.ActivityLifecycleCallbacks {
    /** The app's task, bottom to top, and those of its screens that are stopped. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    private static final Set<Activity> stopped = new HashSet<>();

    private RunningTasks() {
    }

    public static void track(Application app) {
        task.clear();
        stopped.clear();
        app.registerActivityLifecycleCallbacks(new RunningTasks());
        ComponentName launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();
        setTop(app, launcher);
    }

    /**
     * Starts the screen of an intent over the task's top one, which is paused and, once the new
     * screen is in front, saves its state and is stopped.
     */
    public static Activity start(Intent intent) {
        ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null && !stopped.contains(below.get())) {
            below.pause();
        }
        ActivityController<? extends Activity> screen;
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        task.add(screen);
        if (below != null && stopped.add(below.get())) {
            below.saveInstanceState(new Bundle()).stop();
        }
        settle();
        return screen.get();
    }

    /**
     * Screens that finished leave the task. When the top one leaves, the screen below is
     * restarted and resumed, unless the app has started another screen to come in front.
     */
    public static void settle() {
        for (int i = task.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = task.get(i);
            if (!screen.get().isFinishing()) {
                continue;
            }
            task.remove(i);
            boolean wasTop = i == task.size();
            boolean wasStopped = stopped.remove(screen.get());
            if (!wasStopped) {
                screen.pause();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (wasTop && !task.isEmpty() && (next == null || next.getComponent() == null)) {
                ActivityController<? extends Activity> below = task.get(task.size() - 1);
                if (stopped.remove(below.get())) {
                    below.restart();
                }
                below.resume();
            }
            if (!wasStopped) {
                screen.stop();
            }
            screen.destroy();
        }
    }

    /** The screen in front, null when the task has none. */
    public static Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).get();
    }

    /** The person leaves the app for the home screen: its top screen is paused and stopped. */
    public static void home() {
        ActivityController<? extends Activity> top = task.get(task.size() - 1);
        top.pause().saveInstanceState(new Bundle()).stop();
        stopped.add(top.get());
    }

    /** The person comes back to the app: its top screen is restarted and resumed. */
    public static void reopen() {
        ActivityController<? extends Activity> top = task.get(task.size() - 1);
        stopped.remove(top.get());
        top.restart().resume();
    }

    private static void setTop(Context context, ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.baseActivity = top;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTop(activity, activity.getComponentName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setTop(activity, activity.getComponentName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
