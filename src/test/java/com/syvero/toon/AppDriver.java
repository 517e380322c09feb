package com.syvero.toon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvero.toon.bean.UserBean;
import com.syvero.toon.service.PerpareDataService;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.UserPrefs;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * Plays the host's part for the app under Robolectric: starts the server stand-in on 127.0.0.1,
 * points the app's server setting at it, creates the service the app asked for, launches the
 * activities the app starts and idles the main looper while the socket thread works.
 */
public class AppDriver {

    public final StandInServer server = new StandInServer();
    public final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PerpareDataService> service;
    private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

    /** Starts the stand-in and points the app at it; the app's start asked for the service. */
    public AppDriver start() throws Exception {
        freshProcess();
        System.setProperty("standin.log", System.getProperty("standin.log", "false"));
        // a device has an ANDROID_ID; the login sends it as the device and the reply is checked against it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        server.start(0, 0);
        UserPrefs.getInstance(app).setServerAddress(StandInServer.HOST, server.getSocketPort(), server.getHttpPort());
        startRequestedService();
        return this;
    }

    /**
     * A new process on a device starts with fresh statics; Robolectric keeps them from test to
     * test, so the ones that hold the last run's context or user are cleared here.
     */
    private static void freshProcess() {
        // the last run's process is gone: its service, if a test left it running, stops here
        PerpareDataService left = PerpareDataService.instance;
        if (left != null) {
            left.onDestroy();
        }
        for (Class<?> type : new Class<?>[] {UserPrefs.class, com.syvero.toon.common.FileUploader.class,
                PerpareDataService.class, com.syvero.toon.activity.MainTabActivity.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        AppConfig.currentUserId = null;
        AppConfig.currentUserName = null;
        AppConfig.currentUserAvatar = null;
        AppConfig.currentOrgId = null;
        AppConfig.pwdConfirmRequired = false;
        AppConfig.guideShown = true;
        AppConfig.forceRelogin = false;
        AppConfig.userInfoChanged = false;
        AppConfig.contactsUpdated = false;
        AppConfig.loginPageShown = false;
        TitleActivity.receiveEnabled = true;
        TitleActivity.rongbaoPwdEnabled = false;
        com.syvero.toon.app.YuanXinApplication.eventListener = null;
        com.syvero.toon.app.YuanXinApplication.dataListener = null;
        com.syvero.toon.activity.LoginNewActivity.skipNextResponse = false;
        // FileProvider keeps the roots it resolved (the last test's app directories) in a static cache
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** Creates the service the app asked for (Robolectric only records startService). */
    public void startRequestedService() {
        Intent requested = shadowOf(app).getNextStartedService();
        if (requested == null) {
            requested = new Intent(app, PerpareDataService.class);
        }
        if (service == null) {
            service = Robolectric.buildService(PerpareDataService.class, requested).create().startCommand(0, 1);
        }
    }

    public void stop() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                activities.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            // finish() in onCreate: Android goes straight to onDestroy (no start/resume)
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            activities.add(controller);
            inFront();
        }
        idle();
        return controller.get();
    }

    /** Pauses and stops every launched screen, as the host does when a full screen comes in front of them. */
    public void coverAll() {
        for (ActivityController<?> controller : activities) {
            controller.pause().stop();
        }
    }

    /** Brings a launched activity back to the front, as when the screen over it closes: pause, then resume. */
    public void backTo(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        idle();
    }

    /** Takes down a launched activity that finished (or that a screen over it hides for good), as the host would: pause, stop, destroy. */
    public void close(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get() == activity) {
                activities.remove(i).pause().stop().destroy();
            }
        }
        inFront();
        idle();
    }

    /** The controller of an activity this driver launched (to pause, resume or finish it as the host would). */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> c : activities) {
            if (c.get() == activity) {
                return (ActivityController<T>) c;
            }
        }
        throw new IllegalArgumentException("not launched here: " + activity);
    }

    /** Launches the activity that the app started last, as the host would. */
    @SuppressWarnings("unchecked")
    public Activity follow(Intent started) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            return launch(type, started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (idling the main looper) for the app to start an activity, and launches it. */
    public Activity followNext(long timeoutMillis) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(timeoutMillis, new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return follow(started[0]);
    }

    /**
     * Hands the result a finished activity set (setResult) to the activity that started it for a
     * result, as the host would; `from` must have been launched with the intent `to` started.
     */
    public void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /**
     * followNext for an intent with FLAG_ACTIVITY_CLEAR_TOP, as Android runs it: the running
     * activity of that class and every one launched after it are destroyed first.
     */
    public Activity followClearingTop(long timeoutMillis) throws Exception {
        waitFor(timeoutMillis, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        String name = shadowOf(app).peekNextStartedActivity().getComponent().getClassName();
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().getClass().getName().equals(name)) {
                while (activities.size() > i) {
                    ActivityController<?> gone = activities.remove(activities.size() - 1);
                    try {
                        gone.pause().stop().destroy();
                    } catch (RuntimeException e) {
                        // already finished
                    }
                }
                break;
            }
        }
        return followNext(0);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        destroyFinished();
    }

    public void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        destroyFinished();
    }

    /** A screen that has finished is destroyed, as the host does: pause, stop, destroy. */
    private void destroyFinished() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                activities.remove(i).pause().stop().destroy();
                inFront();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The device's running task: this app's, with the screen launched last in front. */
    private void inFront() {
        if (!activities.isEmpty()) {
            inFront(activities.get(activities.size() - 1).get().getComponentName());
        }
    }

    /** The host's running-task list names this screen as the one in front (some screens ask). */
    public static void inFront(ComponentName screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** In the people picker (tab_type 6): taps the people with these ids, then 确定. */
    public void pick(Activity picker, String... ids) {
        ListView people = (ListView) picker.findViewById(R.id.lvContact);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            Object o = people.getAdapter().getItem(i);
            if (o instanceof UserBean && Arrays.asList(ids).contains(((UserBean) o).userId)) {
                people.performItemClick(null, i, i);
            }
        }
        click(picker, R.id.btn_checkcontacts_ok);
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public void waitFor(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Like waitFor, but the main looper's clock runs with real time (waitFor's idle() does not move
     * it), so the app's own delays (postDelayed, sendMessageDelayed) pass as on a device.
     */
    public void waitInTime(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        while (true) {
            long now = System.currentTimeMillis();
            idleFor(now - last);
            last = now;
            if (condition.call()) {
                return;
            }
            if (now > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Logs in through the program's own screens: LoginPreActivity, then LoginNewActivity. */
    public Activity login(String account, String password) throws Exception {
        Activity pre = launch(com.syvero.toon.activity.LoginPreActivity.class);
        type(pre, R.id.et_username, account);
        click(pre, R.id.btn_nextstep);
        Activity login = followNext(10000);
        type(login, R.id.et_oldpassword, password);
        click(login, R.id.btn_oldlogin);
        return followNext(10000);
    }

    /** The texts a screen shows: every visible TextView (buttons and fields included). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen to a PNG (needs @GraphicsMode(NATIVE) to show real pixels). */
    public static void shot(Activity activity, String file) throws Exception {
        View v = activity.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream o = new FileOutputStream(file);
        try {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } finally {
            o.close();
        }
    }
}
