// Stand-in for com.flurry.android.FlurryConfigListener (Flurry Config, not served as a jar).
package com.flurry.android;

public interface FlurryConfigListener {
    void onFetchSuccess();

    void onFetchNoChange();

    void onFetchError(boolean isRetrying);

    void onActivateComplete(boolean isCache);
}
