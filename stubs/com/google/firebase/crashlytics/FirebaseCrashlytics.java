// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, an AAR): only the
// members called. There is no crash-report service here: the log line and the exception go to the
// system log (stderr) instead.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        System.err.println("Crashlytics: " + message);
    }

    public void recordException(Throwable throwable) {
        if (throwable != null)
            throwable.printStackTrace();
    }
}
