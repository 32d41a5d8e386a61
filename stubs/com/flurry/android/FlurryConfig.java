// Stand-in for com.flurry.android.FlurryConfig (Flurry Config, not served as a jar): only the members
// called. There is no Flurry service here: a fetch reports an error to the listeners, and getString
// answers the caller's default.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

public class FlurryConfig {
    static final FlurryConfig instance = new FlurryConfig();
    final List<FlurryConfigListener> listeners = new ArrayList<>();

    public static FlurryConfig getInstance() {
        return instance;
    }

    public void resetState() {
        listeners.clear();
    }

    public void registerListener(FlurryConfigListener listener) {
        listeners.add(listener);
    }

    public void fetchConfig() {
        for (FlurryConfigListener listener : new ArrayList<>(listeners))
            listener.onFetchError(false);
    }

    public void activateConfig() {
        for (FlurryConfigListener listener : new ArrayList<>(listeners))
            listener.onActivateComplete(false);
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
