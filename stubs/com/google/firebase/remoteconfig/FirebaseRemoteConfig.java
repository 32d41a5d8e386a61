// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, not served):
// only the members called. There is no Firebase backend here: the config is empty, a fetch
// completes unsuccessfully, and getString answers "" as Firebase does for a key it does not have.
package com.google.firebase.remoteconfig;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Set;

public class FirebaseRemoteConfig {
    static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> reset() {
        return new CompletedTask<>(true, null);
    }

    /**
     * The resource is ignored. Firebase loads these defaults for getString and getKeysByPrefix to
     * answer, while here neither of them ever sees them.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        return new CompletedTask<>(true, null);
    }

    public Task<Boolean> fetchAndActivate() {
        return new CompletedTask<>(false, false);
    }

    public String getString(String key) {
        return "";
    }

    public Set<String> getKeysByPrefix(String prefix) {
        return Collections.emptySet();
    }

    /**
     * A task that has already finished, so a listener added to it runs at once.
     */
    static final class CompletedTask<T> extends Task<T> {
        final boolean successful;
        final T result;

        CompletedTask(boolean successful, T result) {
            this.successful = successful;
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return successful;
        }

        @Override
        public T getResult() {
            return result;
        }

        @Override
        public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
            listener.onComplete(this);
            return this;
        }
    }
}
