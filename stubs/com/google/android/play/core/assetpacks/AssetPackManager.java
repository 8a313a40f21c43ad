// Stand-in for Play Asset Delivery's pack manager (not served here). The packs that "Play" serves
// are folders under <filesDir>/assetpack_store/<pack>/; fetch copies one to
// <filesDir>/assetpacks/<pack>/assets/ and tells the listeners each state on the way.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetPackManager {
    private final File mStore;
    private final File mInstalled;
    private final List<AssetPackStateUpdateListener> mListeners = new CopyOnWriteArrayList<>();

    AssetPackManager(Context context) {
        mStore = new File(context.getFilesDir(), "assetpack_store");
        mInstalled = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        mListeners.remove(listener);
    }

    private AssetPackState tell(String pack, int status, long downloaded, long total) {
        AssetPackState state = new AssetPackState(pack, status, downloaded, total);
        for (AssetPackStateUpdateListener listener : mListeners) {
            listener.onStateUpdate(state);
        }
        return state;
    }

    /**
     * Each state reaches the listeners synchronously on the calling thread, and the returned task
     * is already complete, whereas Play delivers states asynchronously. A pack missing from the
     * store folder ends the loop with a failed task holding an IOException, after earlier packs in
     * the list have already been copied.
     */
    public Task<AssetPackStates> fetch(List<String> packs) {
        Map<String, AssetPackState> states = new HashMap<>();
        try {
            for (String pack : packs) {
                File source = new File(mStore, pack);
                if (!source.isDirectory()) {
                    throw new IOException("asset pack not served: " + pack);
                }
                long total = size(source);
                tell(pack, AssetPackStatus.PENDING, 0, total);
                tell(pack, AssetPackStatus.DOWNLOADING, total, total);
                tell(pack, AssetPackStatus.TRANSFERRING, total, total);
                copy(source, new File(mInstalled, pack + "/assets"));
                states.put(pack, tell(pack, AssetPackStatus.COMPLETED, total, total));
            }
        } catch (IOException e) {
            return new Task<>(null, e);
        }
        return new Task<>(new AssetPackStates(states), null);
    }

    public AssetPackStates cancel(List<String> packs) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String pack : packs) {
            if (!new File(mInstalled, pack).isDirectory()) {
                states.put(pack, tell(pack, AssetPackStatus.CANCELED, 0, 0));
            }
        }
        return new AssetPackStates(states);
    }

    public Task<Void> removePack(String pack) {
        delete(new File(mInstalled, pack));
        return new Task<>(null, null);
    }

    public AssetLocation getAssetLocation(String pack, String assetPath) {
        File file = new File(mInstalled, pack + "/assets/" + assetPath);
        return file.isFile() ? new AssetLocation(file.getPath(), file.length()) : null;
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        File[] packs = mInstalled.listFiles();
        for (int i = 0; packs != null && i < packs.length; i++) {
            locations.put(packs[i].getName(), new AssetPackLocation(packs[i]));
        }
        return locations;
    }

    /** No cellular download happens here: the user's answer is taken as yes. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return new Task<>(Activity.RESULT_OK, null);
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    private static void copy(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        to.mkdirs();
        for (File child : children) {
            copy(child, new File(to, child.getName()));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
