// Stand-in for Firebase Remote Config (not served here): no remote values reach this machine, so
// the values are the defaults that setDefaultsAsync was given.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig mInstance = new FirebaseRemoteConfig();
    private final Map<String, Object> mValues = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return mInstance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        mValues.putAll(defaults);
        return new Task<>(true);
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(true);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value == null ? "" : value.toString();
    }
}
