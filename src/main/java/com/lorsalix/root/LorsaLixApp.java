/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * hands that context and a client label to UtilBase at startup. It also tracks open activities
 * through weak references, so exit() can finish each one still alive before ending the process.
 * The list is static and shared by every caller, and addActivity and removeActivity are meant to
 * be paired over an activity's lifetime.
 */
package com.lorsalix.root;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.umeng.analytics.MobclickAgent;
import com.altevia.phone.util.UtilBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LorsaLixApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // This must run before any class that reads getContext() while loading, such as
        // UserSettings, is first used.
        mContext = getApplicationContext();
        UtilBase.setClientName("202_root_android");
        UtilBase.setContext(mContext);
    }

    private static List<WeakReference<Activity>> wmsActivityList = new ArrayList<WeakReference<Activity>>();

    public static void addActivity(Activity _activity) {
        // Entries whose activity has been collected are skipped, not pruned, so a live activity is
        // added at most once.
        boolean add = true;
        for (WeakReference<Activity> ref : wmsActivityList) {
            if (null == ref || null == ref.get())
                continue;
            if (ref.get() == _activity) {
                add = false;
                break;
            }
        }
        if (add)
            wmsActivityList.add(new WeakReference<Activity>(_activity));
    }

    public static void removeActivity(Activity _activity) {
        for (WeakReference<Activity> ref : wmsActivityList) {
            if (null == ref || null == ref.get())
                continue;
            if (ref.get() == _activity) {
                wmsActivityList.remove(ref);
                // Leaving right after the removal stops the loop from going on over the changed
                // list.
                break;
            }
        }
    }

    public static void exit() {
        // Analytics are told about the kill first, while the process is still alive, and then live
        // activities are finished before the process ends.
        MobclickAgent.onKillProcess(LorsaLixApp.getContext());
        for (WeakReference<Activity> activity : wmsActivityList) {
            if (null == activity || null == activity.get())
                continue;
            activity.get().finish();
        }
        wmsActivityList.clear();
        System.exit(0);
        Process.killProcess(Process.myPid());

    }


    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }
}
