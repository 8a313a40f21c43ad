/*
 * Connects Play Asset Delivery to a Unity callback. init stores the Unity object and method, loads
 * the list of install-time pack names from the "install_modules" asset and creates the shared
 * AssetPackManager. Any pack name found in that list is redirected to the same name plus "_demand"
 * for downloading, cancelling and removing, and as a fallback when looking up file paths. Status
 * changes reach Unity only while the listener is registered, which onResume does and onPause
 * undoes. Each change becomes a JSON message with packName, code and msg fields. init should run
 * first, because the lookup and download methods use manager and the callback target without null
 * checks.
 */
package com.games.gp.sdks.aab;

import android.app.Activity;
import android.text.TextUtils;

import com.games.gp.sdks.FileUtil;
import com.games.gp.sdks.GlobalHelper;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AabResControler {
    /**
     * Target of every UnitySendMessage call in reportMsg; set only by init, so it stays null if
     * only onResume has run.
     */
    private static String CBObjName;
    private static String CBMethodName;
    /**
     * Shared by all methods and created lazily by init or onResume; getAssetsPath, downloadAssets,
     * cancelDownload and removeDownloadedAssets dereference it directly.
     */
    private static AssetPackManager manager;
    /**
     * Static and never reset in this class, so the cellular-data dialog is requested at most once
     * per process.
     */
    private static boolean waitForWifiConfirmationShown = false;
    /**
     * Forwards each status update to Unity through reportMsg, using the status code as code; only
     * some statuses also send an analytics event.
     */
    private static AssetPackStateUpdateListener listener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(final AssetPackState state) {
            Logger.i("onStateUpdate: " + state.status());
            switch (state.status()) {
                case AssetPackStatus.PENDING:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("Pending");
                    break;

                case AssetPackStatus.DOWNLOADING: {
                    long downloaded = state.bytesDownloaded();
                    long totalSize = state.totalBytesToDownload();
                    // Fraction between 0 and 1, not a percentage: 2500 of 10000 bytes gives 0.25,
                    // sent as "0.2500"; a zero total yields NaN or Infinity from double division
                    // instead of an exception.
                    double percent = 1.0 * downloaded / totalSize;
                    String downStr = String.format("%.4f", percent);
                    Logger.i("PercentDone=" + downStr);
                    reportMsg(state.name(), state.status(), downStr);
                    break;
                }
                case AssetPackStatus.TRANSFERRING:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("TRANSFERRING");
                    break;

                case AssetPackStatus.COMPLETED:
                {
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("COMPLETED");
                    FirebaseAnalystics.Send("AABDownCompleted", state.name());
                    break;
                }
                case AssetPackStatus.FAILED:
                    // Here msg carries the numeric error code as text, while the other statuses
                    // send a fixed string or an empty one.
                    reportMsg(state.name(), state.status(), state.errorCode() + "");
                    Logger.e("FAILED:" + state.errorCode());
                    FirebaseAnalystics.Send("AABDownFail", state.name());
                    break;

                case AssetPackStatus.CANCELED:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("CANCELED");
                    break;

                case AssetPackStatus.WAITING_FOR_WIFI:
                    // The first time, Unity receives "0" and the dialog is shown; later
                    // WAITING_FOR_WIFI updates only send the analytics event.
                    if (!waitForWifiConfirmationShown) {
                        reportMsg(state.name(), state.status(), "0");
                        manager.showCellularDataConfirmation(GlobalHelper.getmCurrentActivity())
                                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                    @Override
                                    public void onSuccess(Integer resultCode) {
                                        // Accepting sends "1" and denying sends "2" under the same
                                        // WAITING_FOR_WIFI code; any other result code sends
                                        // nothing.
                                        if (resultCode == Activity.RESULT_OK) {
                                            reportMsg(state.name(), state.status(), "1");
                                            Logger.d("Confirmation dialog has been accepted.");
                                        } else if (resultCode == Activity.RESULT_CANCELED) {
                                            reportMsg(state.name(), state.status(), "2");
                                            Logger.d("Confirmation dialog has been denied by the user.");
                                        }
                                    }
                                });
                        // Set as soon as the dialog is requested rather than when it is answered,
                        // so a dialog that fails to show is not retried.
                        waitForWifiConfirmationShown = true;
                    }
                    FirebaseAnalystics.Send("AABDownWaitWifi", state.name());
                    break;
                case AssetPackStatus.NOT_INSTALLED:
                    reportMsg(state.name(), state.status(), "");
                    Logger.i("NOT_INSTALLED");
                    FirebaseAnalystics.Send("AABDownNotInstall", state.name());
                    break;
                case AssetPackStatus.UNKNOWN:
                    reportMsg(state.name(), state.status(), "unknown code");
                    FirebaseAnalystics.Send("AABDownUnKown", state.name());
                    break;
            }
        }
    };
    /**
     * The install-time list is reloaded on every call; the manager is created only once.
     */
    public static void init(String cbObjName, String cbMethodName) {
        Activity activity = GlobalHelper.getmCurrentActivity();
        loadInstallTimesConfig();
        CBObjName = cbObjName;
        CBMethodName = cbMethodName;
        if(manager == null) {
            manager = AssetPackManagerFactory.getInstance(activity.getApplicationContext());
        }
    }

    /**
     * Strips the suffix so Unity sees the name it asked for: "level1_demand" becomes "level1". If
     * put throws a JSONException, only the stack trace is printed and nothing is sent.
     */
    private static void reportMsg(String packName, int code, String msg) {
        JSONObject jsonMsg = new JSONObject();
        try {
            if(packName.endsWith("_demand")) {
                packName = packName.substring(0, packName.length() - "_demand".length());
            }
            jsonMsg.put("packName", packName);
            jsonMsg.put("code", code);
            jsonMsg.put("msg", msg);
            UnityHelper.UnitySendMessage(CBObjName, CBMethodName, jsonMsg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    static private String getDemandPackName(String packName) {
        return packName + "_demand";
    }
    static private String getDemandName(String name) {
        boolean hit = name.contains(".");
        String sname = hit? name.substring(0, name.indexOf(".")) : name;
        String ext = hit? name.substring(name.indexOf(".") + 1) : "";
        return getDemandPackName(sname) + "." + ext;
    }

    /**
     * If the fallback applies, the file's base name is replaced by the demand pack name and its
     * extension is kept: pack "ui" with file "ui.ab" becomes pack "ui_demand" with file
     * "ui_demand.ab". A file without a dot becomes just "ui_demand".
     */
    public static String getAssetsPath(String packName, String fileName) {
        String assetPath = _getAssetsPath(packName, fileName);
        //若无此_demand包，自动切换成安装时下载的demand包，此处处于兼容处理
        if(TextUtils.isEmpty(assetPath) && isInstallTimePack(packName)) {
            String demandPackName = getDemandPackName(packName);
            boolean hit = fileName.contains(".");
            // The extension is everything after the first dot, so "a.b.c" keeps "b.c".
            String demandName = hit ? demandPackName + "." + fileName.substring(fileName.indexOf(".") + 1) : demandPackName;
            assetPath = _getAssetsPath(demandPackName, demandName);
        }
        return assetPath;
    }

    private static String _getAssetsPath(String packName, String fileName) {
        Logger.i("getAssetsPath:" + packName + "," + fileName);
        // Files are looked up under the "assetpack/" folder inside the pack; a null result, for
        // example when the pack is not present, becomes the empty string that triggers the
        // fallback above.
        AssetLocation assetLocation = manager.getAssetLocation(packName, "assetpack/" + fileName);
        if (assetLocation == null) {
            return "";
        }
        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("path", assetLocation.path());
            jsonMsg.put("offset", assetLocation.offset());
            jsonMsg.put("size", assetLocation.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i("getAssetsPath:" + packName + "," + fileName + " => " + jsonMsg.toString());
        // Returns a JSON string with the file path plus the offset and size of the asset within
        // that file; callers must parse it, and an empty string means not found.
        return jsonMsg.toString();
    }

    private static void printPacks() {
        try {
            Map<String, AssetPackLocation> packLocations = manager.getPackLocations();
            if (packLocations == null) {
                Logger.i("getAssetsPath printPacks null");
            } else {
                Iterator<String> iterator = packLocations.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    AssetPackLocation apl = packLocations.get(key);
                    Logger.i("getAssetsPath printPacks: " + key + ", " + apl.assetsPath() + ", " + apl.path());
                }
            }
        } catch (Exception ex) {
            Logger.i("getAssetsPath printPacks ex: " + ex.getMessage());
        }
    }

    /**
     * Progress and completion reach Unity through the listener, not here; the success callback
     * only logs the returned states.
     */
    public static void downloadAssets(String packName) {
        if(isInstallTimePack(packName)) {
            packName = getDemandPackName(packName);
        }
        Logger.i("downloadAssets : " + packName);
        final String assetName = packName;
        manager.fetch(Collections.singletonList(assetName))
                .addOnSuccessListener(new OnSuccessListener<AssetPackStates>() {
                    @Override
                    public void onSuccess(AssetPackStates result) {
                        Logger.i("downloadAssets[" + assetName + "] > onSuccess > ");
                        if(result == null) {
                            return;
                        }
                        try {
                            Map<String, AssetPackState> assetPackStateMap = result.packStates();
                            if(assetPackStateMap == null) {
                                return;
                            }
                            Iterator<String> iterator = assetPackStateMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                AssetPackState as = assetPackStateMap.get(key);
                                if(as == null) {
                                    continue;
                                }
                                Logger.i("downloadAssets[" + assetName + "] > onSuccess > AssetPackState > "
                                        + as.name() + " > " + as.status() + " > " + as.bytesDownloaded() + " > "
                                        + as.totalBytesToDownload() + " > " + as.transferProgressPercentage() + " > "
                                        + as.errorCode());
                            }
                        } catch (Exception ex) {}
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.i("downloadAssets[" + assetName + "] > onFailure > " + e.getMessage());
                // assetName may end in "_demand"; reportMsg strips the suffix, so Unity gets a
                // FAILED code with msg "failure" for its own pack name.
                reportMsg(assetName, AssetPackStatus.FAILED, "failure");
                FirebaseAnalystics.Send("AABDownFailure", assetName);
            }
        }).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                if (task.isSuccessful()) {
                    Logger.i("downloadAssets[" + assetName + "] > onComplete > isSuccessful");
                }
                if (task.isComplete()) {
                    Logger.i("downloadAssets[" + assetName + "] > onComplete > isComplete");
                }
                if (task.getException() != null) {
                    Logger.i("downloadAssets[" + assetName + "] > onComplete > getException > " + task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Uses the same redirect as downloadAssets; the returned task is ignored, so Unity learns
     * about the cancel only if the listener reports CANCELED.
     */
    public static void cancelDownload(String packName) {
        if(isInstallTimePack(packName)) {
            packName = getDemandPackName(packName);
        }
        Logger.i("cancelDownload : " + packName);
        manager.cancel(Collections.singletonList(packName));
    }

    /**
     * The public overload always redirects install-time names to their demand pack, so outside
     * callers cannot remove an install-time pack itself.
     */
    public static void removeDownloadedAssets(String packName) {
        removeDownloadedAssets(packName, true);
    }

    /**
     * Outcomes are only logged; Unity receives no message about removal.
     */
    private static void removeDownloadedAssets(String packName, boolean withoutDemand) {
        if(withoutDemand && isInstallTimePack(packName)) {
            packName = getDemandPackName(packName);
        }
        Logger.i("removeDownloadedAssets : " + packName);
        final String assetName = packName;
        manager.removePack(packName).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Logger.i("removeDownloadedAssets[" + assetName + "] > onComplete > isSuccessful");
                }
                if (task.isComplete()) {
                    Logger.i("removeDownloadedAssets[" + assetName + "] > onComplete > isComplete");
                }
                if (task.getException() != null) {
                    Logger.i("removeDownloadedAssets[" + assetName + "] > onComplete > getException > " + task.getException().getMessage());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.i("removeDownloadedAssets[" + assetName + "] > onFailure > " + e.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Logger.i("removeDownloadedAssets[" + assetName + "] > onSuccess");
            }
        });
    }

    /**
     * Pairs with onResume; while unregistered, status changes are not forwarded to Unity.
     */
    public static void onPause() {
        if(manager != null) {
            manager.unregisterListener(listener);
        }
    }

    /**
     * Creates the manager if init has not, but the callback target stays null until init runs.
     */
    public static void onResume() {
        if(manager == null) {
            manager = AssetPackManagerFactory.getInstance(GlobalHelper.getmCurrentActivity().getApplicationContext());
        }
        manager.registerListener(listener);
    }

    /**
     * Filled by init and read by isInstallTimePack; empty before init, so no redirect happens
     * then.
     */
    private static final List<String> mInstallPacks = new ArrayList<>();
    private static void loadInstallTimesConfig() {
        mInstallPacks.clear();
        try {
            // The asset must be a JSON array of strings, and each entry is trimmed. A missing file
            // or bad JSON is silently ignored, leaving the list empty or holding the entries read
            // before the error.
            InputStream is = GlobalHelper.getmCurrentActivity().getAssets().open("install_modules");
            String data = FileUtil.read(is);
            JSONArray values = new JSONArray(data);
            for (int i = 0; i < values.length(); i++) {
                mInstallPacks.add(values.getString(i).trim());
            }
        } catch (Throwable e) {}
    }
    /**
     * Exact, case-sensitive match against the trimmed entries.
     */
    private static boolean isInstallTimePack(String packName) {
        return mInstallPacks.contains(packName);
    }
}
