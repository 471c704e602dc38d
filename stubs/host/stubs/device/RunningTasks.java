/*
 * Stand-in for the phone's task list under Robolectric, whose ActivityManager reports no running
 * task: it keeps the app's task with the activity in front as its top activity, as the system
 * would, so that getRunningTasks(1).get(0).topActivity answers.
 */
package stubs.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public final class RunningTasks implements Application.ActivityLifecycleCallbacks {

    private RunningTasks() {
    }

    public static void track(Application app) {
        app.registerActivityLifecycleCallbacks(new RunningTasks());
        ComponentName launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();
        setTop(app, launcher);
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
