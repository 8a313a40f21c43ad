package com.games.gp.sdks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches SDKMainActivity on Robolectric, its Android host here, runs its start-up to
 * the end, then pauses and resumes it. Run with `mvn -B test -Dtest=StartSDK`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSDK {
    @Test
    public void start() throws Exception {
        Host.start();
        // setup() takes the activity through create, start, resume and visible, so it is running
        // before the pause below.
        ActivityController<SDKMainActivity> controller = Robolectric.buildActivity(SDKMainActivity.class).setup();
        Host.settle();
        // Prints the implementations GlobalHelper holds after start-up; nothing is asserted.
        System.out.println("IUser: " + GlobalHelper.getUserImpl() + ", IConnect: " + GlobalHelper.getConnectImpl());
        controller.pause();
        Host.settle();
        controller.resume();
        Host.settle();
    }
}
