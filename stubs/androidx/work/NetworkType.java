// Stand-in for androidx.work.NetworkType (WorkManager, an AAR not served as a jar): only the member called.
package androidx.work;

public enum NetworkType {
    CONNECTED
}
