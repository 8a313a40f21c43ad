package com.games.gp.sdks.aab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.games.gp.sdks.Host;
import com.games.gp.sdks.SDKMainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AabResControlerTest {
    private ActivityController<SDKMainActivity> controller;
    private File installed;

    /** Puts a pack with one file under assetpack/ into the stand-in store's folder. */
    private static void serve(Application app, String pack, String file) throws Exception {
        // Fetch copies the whole pack folder to assetpacks/<pack>/assets, so level1's a.txt ends
        // up at assetpacks/level1/assets/assetpack/a.txt, the path the tests expect.
        File asset = new File(app.getFilesDir(), "assetpack_store/" + pack + "/assetpack/" + file);
        asset.getParentFile().mkdirs();
        // Ten bytes, which is why an installed a.txt reports size 10 and offset 0.
        Files.write(asset.toPath(), "0123456789".getBytes("UTF-8"));
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        // Each Robolectric test has its own files folder: drop the manager of the previous test.
        Field manager = AabResControler.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        serve(app, "maps_demand", "maps_demand.bundle");
        serve(app, "level1", "a.txt");
        installed = new File(app.getFilesDir(), "assetpacks");
        controller = Robolectric.buildActivity(SDKMainActivity.class).setup();
        AabResControler.init("Assets", "OnPackState");
    }

    private static List<String> states() {
        return Host.unityMessages();
    }

    /**
     * For example state("level1", 2, "1.0000") gives Assets.OnPackState
     * {"packName":"level1","code":2,"msg":"1.0000"}, where the prefix comes from the names passed
     * to init.
     */
    private static String state(String pack, int code, String msg) {
        return "Assets.OnPackState {\"packName\":\"" + pack + "\",\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    @Test
    public void installTimePacksAreFetchedAsTheirDemandPack() throws Exception {
        // No pack named maps is served, only maps_demand, yet the download installs maps_demand,
        // the last state names maps with code 4, and a lookup of maps' level.bundle answers the
        // demand pack's bundle.
        AabResControler.downloadAssets("maps");
        assertTrue(new File(installed, "maps_demand/assets/assetpack/maps_demand.bundle").isFile());
        assertEquals(state("maps", 4, ""), states().get(states().size() - 1));
        JSONObject location = new JSONObject(AabResControler.getAssetsPath("maps", "level.bundle"));
        assertTrue(location.getString("path").endsWith("maps_demand/assets/assetpack/maps_demand.bundle"));
    }

    @Test
    public void downloadReportsEachStateAndFailsForAPackNotServed() throws Exception {
        AabResControler.downloadAssets("level1");
        AabResControler.downloadAssets("nope");
        assertEquals(5, states().size());
        assertEquals(state("level1", 1, ""), states().get(0));
        assertEquals(state("level1", 2, "1.0000"), states().get(1));
        assertEquals(state("level1", 3, ""), states().get(2));
        assertEquals(state("level1", 4, ""), states().get(3));
        assertEquals(state("nope", 5, "failure"), states().get(4));
    }

    @Test
    public void assetsPathOfAnInstalledFile() throws Exception {
        // Nothing is installed before the download, so the lookup gives an empty string.
        assertEquals("", AabResControler.getAssetsPath("level1", "a.txt"));
        AabResControler.downloadAssets("level1");
        JSONObject location = new JSONObject(AabResControler.getAssetsPath("level1", "a.txt"));
        assertEquals(new File(installed, "level1/assets/assetpack/a.txt").getPath(), location.getString("path"));
        assertEquals(0, location.getLong("offset"));
        assertEquals(10, location.getLong("size"));
        assertEquals("", AabResControler.getAssetsPath("level1", "b.txt"));
    }

    @Test
    public void cancelAndRemove() throws Exception {
        AabResControler.cancelDownload("maps");
        // Cancelling a pack that has no installed folder is reported with code 6.
        assertEquals(state("maps", 6, ""), states().get(0));
        AabResControler.downloadAssets("level1");
        AabResControler.removeDownloadedAssets("level1");
        assertFalse(new File(installed, "level1").exists());
        assertEquals("", AabResControler.getAssetsPath("level1", "a.txt"));
    }

    @Test
    public void noStateReachesUnityWhilePaused() throws Exception {
        controller.pause();
        AabResControler.downloadAssets("level1");
        // States raised while the activity is paused are dropped, not held: after resume only the
        // second download's four states are there.
        assertTrue(states().isEmpty());
        controller.resume();
        AabResControler.downloadAssets("level1");
        assertEquals(4, states().size());
    }
}
