package com.syvero.toon;

import android.app.Activity;

import com.syvero.toon.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the server stand-in, launches WelcomeActivity under
 * Robolectric and prints what each screen it reaches shows, with a PNG of each in target/.
 * With -Dstart.login=ACCOUNT:PASSWORD it goes on from the guide through the login screens to the
 * main tabs. Not a test: surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private int screen;

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver().start();
        try {
            Activity welcome = driver.launch(WelcomeActivity.class);
            show(welcome);
            driver.idleFor(2000);
            Activity guide = driver.followNext(5000);
            show(guide);
            String login = System.getProperty("start.login", "");
            if (login.contains(":")) {
                driver.click(guide, R.id.btn_start);
                Activity pre = driver.followNext(5000);
                show(pre);
                String[] account = login.split(":", 2);
                AppDriver.type(pre, R.id.et_username, account[0]);
                driver.click(pre, R.id.btn_nextstep);
                Activity loginScreen = driver.followNext(10000);
                show(loginScreen);
                AppDriver.type(loginScreen, R.id.et_oldpassword, account[1]);
                driver.click(loginScreen, R.id.btn_oldlogin);
                Activity main = driver.followNext(15000);
                driver.idleFor(1000);
                show(main);
            }
        } finally {
            try {
                driver.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void show(Activity activity) throws Exception {
        screen++;
        String file = "target/start-" + screen + "-" + activity.getClass().getSimpleName() + ".png";
        AppDriver.shot(activity, file);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        for (String text : AppDriver.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
