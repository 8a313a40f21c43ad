/*
 * Launches SDKMainActivity with Host's server and billing binding and drives it through lifecycle
 * calls, IConnect callbacks, broadcasts and GPHttp. It is judged only by what it leaves outside:
 * Unity messages, log lines per tag, requests GameServer received, shared preferences, dialogs,
 * toasts and started activities. Tests that change the pack-list parameters put them back in
 * finally, so later tests start from the defaults.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.games.gp.sdks.account.UserImpl;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SDKMainActivityTest {
    /**
     * Must match serverUrl's host and port in cha.chg, since Host starts GameServer on that port.
     */
    private static final String SERVER = "http://127.0.0.1:8765";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<SDKMainActivity> launch() throws Exception {
        ActivityController<SDKMainActivity> controller = Robolectric.buildActivity(SDKMainActivity.class).setup();
        Host.settle();
        return controller;
    }

    private static void setRemote(String key, String value) {
        // Values set as defaults are what FirebaseRemoteConfig returns for a key with no fetched
        // value, so no network fetch is needed.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap(key, value));
    }

    @Test
    public void startKeepsAHostsUserAndRunsEveryStartUpPart() throws Exception {
        // Seeds one kept entry under pay_logs and one under pay_checks. Startup should post each
        // of them, and the answered check should leave pay_checks empty.
        app.getSharedPreferences("gp_sdks", 0).edit()
                .putString("pay_logs", "[{\"name\":\"kept session\"}]")
                .putString("pay_checks", "[{\"purchaseData\":\"kept check\"}]").commit();
        // update_version 2 prompts the update dialog, while 1 in the next test prompts nothing.
        setRemote("update_version", "2");
        IUser hostUser = new UserImpl();
        GlobalHelper.setUserImpl(hostUser);

        SDKMainActivity activity = launch().get();

        // A user set before launch survives startup instead of being replaced.
        assertSame(hostUser, GlobalHelper.getUserImpl());
        assertNotNull(GlobalHelper.getConnectImpl());
        FrameLayout wrapper = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // UnityPlayer sits one level down, inside a FrameLayout wrapper, not directly in the
        // content view.
        assertTrue(wrapper.getChildAt(0) instanceof UnityPlayer);
        List<String> events = Host.logs("FirebaseAnalytics");
        // indexOf gives -1 for a missing line, so this also requires ReLogin to be logged after
        // FirstLogin on a first launch.
        assertTrue(events.indexOf("logEvent FirstLogin ") < events.indexOf("logEvent ReLogin "));
        assertTrue(events.contains("logEvent FirstLogin "));
        // With no channel set, /exitpush carries the package and the channel "none".
        assertEquals("[{\"package\":\"com.games.gp.sdks\",\"channel\":\"none\"}]", Host.requests("/exitpush").toString());
        assertTrue(Host.logs("UnitySDK").contains("billing service connected: ComponentInfo{com.android.vending/BillingService}"));
        assertEquals("[{\"logs\":[{\"name\":\"kept session\"}]}]", Host.requests("/paylog").toString());
        assertEquals("[{\"purchaseData\":\"kept check\"}]", Host.requests("/pay/check").toString());
        // The answered check is removed, leaving an empty JSON array under pay_checks.
        assertEquals("[]", app.getSharedPreferences("gp_sdks", 0).getString("pay_checks", "[]"));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        // Accepting the update opens a market: URI for this package.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("market://details?id=com.games.gp.sdks", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyTheFirstLaunchIsFirstAndNoUpdateIsAskedAtTheSameVersion() throws Exception {
        setRemote("update_version", "1");
        launch();
        launch();
        // Preferences persist across the two launches, so FirstLogin is logged once and ReLogin on
        // both.
        assertEquals(1, Collections.frequency(Host.logs("FirebaseAnalytics"), "logEvent FirstLogin "));
        assertEquals(2, Collections.frequency(Host.logs("FirebaseAnalytics"), "logEvent ReLogin "));
        // At the same version no update dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void permissionResultsReachUnity() throws Exception {
        SDKMainActivity activity = launch().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // WRITE was granted and CAMERA would show a rationale, READ neither. Unity gets 0 for
        // granted, -1 for a denial with a rationale and -2 for one without, plus a separate
        // RefuseStoragePermission message.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertTrue(Host.unityMessages().contains("SDKLinkUI.RefuseStoragePermission "));
        assertTrue(Host.unityMessages().contains("SDKLinkUI.onRequestPermissionsResult {\"android.permission.READ_EXTERNAL_STORAGE\":-2,"
                + "\"android.permission.WRITE_EXTERNAL_STORAGE\":0,\"android.permission.CAMERA\":-1}"));
    }

    @Test
    public void activityResultsGoToFacebookThenToPayment() throws Exception {
        SDKMainActivity activity = launch().get();
        activity.onActivityResult(77, 3, null);

        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            all.add(item.msg);
        }
        int facebook = all.indexOf("CallbackManager onActivityResult 77 3");
        assertTrue(facebook >= 0);
        // Facebook's CallbackManager must see the result before the later onActivityResult line is
        // logged.
        assertTrue(all.indexOf("onActivityResult(77,3,null") > facebook);
    }

    @Test
    public void loginAndRegisterResultsAreReportedAndPostedOnPause() throws Exception {
        ActivityController<SDKMainActivity> controller = launch();
        IConnect connect = GlobalHelper.getConnectImpl();
        connect.onRegResult(true);
        connect.onLoginResult(false);
        // Kept events are only posted to /log on pause, so the test pauses and settles before
        // reading the requests.
        controller.pause();
        Host.settle();

        assertTrue(Host.logs("FirebaseAnalytics").contains("logEvent Register_success null"));
        assertTrue(Host.logs("FirebaseAnalytics").contains("logEvent Login_fail null"));
        assertTrue(Host.logs("Facebook").contains("logEvent fb_mobile_complete_registration 0.0"));
        String posted = Host.requests("/log").toString();
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // occurrences. For example, a text containing "_install" once splits into two pieces,
        // giving one install record across all posted bodies.
        assertEquals(1, posted.split("\"_install\"", -1).length - 1);
        assertTrue(posted.contains("\"value\":\"reg\""));
        assertTrue(posted.contains("\"value\":\"fail\""));
    }

    @Test
    public void packsListSwitchesEventsHeartbeatAndLogSending() throws Exception {
        ActivityController<SDKMainActivity> controller = launch();
        IConnect connect = GlobalHelper.getConnectImpl();
        try {
            // heartRate 1 is expected to start a one-second heartbeat, disableAdLog 1 to stop /log
            // posting, and open 0 to switch off Login_success alone.
            connect.onGotPacksList("{\"param\":{\"heartRate\":1,\"disableAdLog\":1},"
                    + "\"events\":[{\"name\":\"Login_success\",\"open\":0}]}");
            connect.onLoginResult(true);
            controller.pause();
            Host.settle();
            // The heartbeat runs on HeartManager's Timer thread, outside what settle waits for, so
            // this polls up to 30 times at 100 ms, about three seconds.
            for (int i = 0; i < 30 && Host.requests("/heart").isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertFalse(Host.requests("/heart").isEmpty());
            assertTrue(Host.requests("/log").isEmpty());
            assertFalse(Host.logs("FirebaseAnalytics").contains("logEvent Login_success null"));
            // Other events keep flowing: ReLogin is still logged.
            assertTrue(Host.logs("FirebaseAnalytics").contains("logEvent ReLogin "));
        } finally {
            // heartRate 0 should stop the heartbeat, since startHeart with zero seconds only
            // cancels the timer, and disableAdLog 0 re-enables posting.
            connect.onGotPacksList("{\"param\":{\"heartRate\":0,\"disableAdLog\":0},\"events\":[]}");
        }
    }

    @Test
    public void sdkEventsSwitchedOffAreNotKeptAndANonNumericFieldSkipsTheRest() throws Exception {
        ActivityController<SDKMainActivity> controller = launch();
        IConnect connect = GlobalHelper.getConnectImpl();
        try {
            // sys_events 0 drops SDK events rather than holding them, so this login success is
            // never posted.
            connect.onGotPacksList("{\"param\":{\"sys_events\":0}}");
            connect.onLoginResult(true);
            connect.onGotPacksList("{\"param\":{\"sys_events\":1}}");
            connect.onLoginResult(false);
            // A non-numeric sys_events stops the rest of the param from being read, so
            // disableAdLog 1 here does not take effect and the kept failure still reaches /log.
            connect.onGotPacksList("{\"param\":{\"sys_events\":\"off\",\"disableAdLog\":1}}");
            controller.pause();
            Host.settle();
            String posted = Host.requests("/log").toString();
            assertFalse(posted.contains("\"value\":\"success\""));
            assertTrue(posted.contains("\"value\":\"fail\""));
        } finally {
            connect.onGotPacksList("{\"param\":{\"sys_events\":1,\"disableAdLog\":0}}");
        }
    }

    @Test
    public void homeKeyPostsKeptEventsOnceAnswered() throws Exception {
        launch();
        com.games.gp.sdks.applog.AppLog.reportSDKEvents("_home", "pressed");
        // A close-system-dialogs broadcast with reason homekey posts the kept events; the one with
        // reason recentapps adds no further /log request.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.settle();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        Host.settle();
        assertEquals(1, Host.requests("/log").size());
        assertTrue(Host.requests("/log").get(0).contains("\"event\":\"_home\""));
    }

    @Test
    public void logsAreKeptWhileTheServerDoesNotAnswer() throws Exception {
        ActivityController<SDKMainActivity> controller = launch();
        com.games.gp.sdks.applog.AppLog.reportSDKEvents("_kept", "1");
        // An empty /log reply counts as unanswered, so _kept stays kept through the first pause
        // and is posted again after the next resume and pause.
        GameServer.setReply("/log", "");
        controller.pause();
        Host.settle();
        GameServer.reset();
        controller.resume().pause();
        Host.settle();
        assertEquals(1, Host.requests("/log").size());
        assertTrue(Host.requests("/log").get(0).contains("\"event\":\"_kept\""));
    }

    @Test
    public void postStringPrefersKeywordDataThenRemoteConfigThenTheServersReply() throws Exception {
        launch();
        setRemote("config", "");
        // The empty remote value is ignored and the /config reply comes through; once the remote
        // value is non-empty, it replaces that reply.
        assertEquals("{\"status\":1}", GPHttp.postString(SERVER + "/config", "data", null));
        setRemote("config", "remote value");
        assertEquals("remote value", GPHttp.postString(SERVER + "/config", "data", null));
        GameServer.setReply("/packs", "{\"status\":1,\"data\":[1]}");
        // /packs has no remote value, so its reply passes through unchanged.
        assertEquals("{\"status\":1,\"data\":[1]}", GPHttp.postString(SERVER + "/packs", "data", null));
        // postLog takes no remote override: it returns the server's reply even though "config"
        // still has a remote value.
        assertEquals("{\"status\":1}", GPHttp.postLog(SERVER + "/config", new JSONObject()));
    }

    @Test
    public void rejectedOrBlacklistedUsersAreShownTheExitDialog() throws Exception {
        launch();
        // A status of -400 shows the exit dialog with error 40001; a successful status carrying
        // is_black 1 shows 40002.
        GameServer.setReply("/login", "{\"status\":-400}");
        GPHttp.postString(SERVER + "/login", "data", null);
        assertEquals("error: 40001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        GameServer.setReply("/login", "{\"status\":1,\"is_black\":1}");
        GPHttp.postString(SERVER + "/login", "data", null);
        assertEquals("error: 40002", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void channelValuesAndToasts() throws Exception {
        launch();
        // Channel fields that were never set read as "none"; setting utm_source makes it the
        // channel name.
        assertEquals("none", GlobalHelper.getChannelSource("utm_medium"));
        GlobalHelper.setChannelValue("utm_source", "google");
        assertEquals("google", GlobalHelper.getChannelName());
        // showToast called from a plain worker thread must still show the toast once settle runs
        // the main looper.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                GlobalHelper.showToast("hello");
            }
        });
        worker.start();
        worker.join();
        Host.settle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void senBoxConfigNeedsStoragePermissionAndTheFile() throws Exception {
        launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The box config is read from this path under external storage, and only while
        // WRITE_EXTERNAL_STORAGE is granted; deleting the file makes it null again.
        File file = new File(Environment.getExternalStorageDirectory(), ".aa/aa/aa/lttext.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "[\"box\"]".getBytes("UTF-8"));
        assertNull(Logger.getSenBoxConfig());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("[\"box\"]", Logger.getSenBoxConfig().toString());
        file.delete();
        assertNull(Logger.getSenBoxConfig());
    }
}
