// Stand-in for androidx.work.Constraints (WorkManager, an AAR not served as a jar): only the members called.
// The stand-in WorkManager runs work on this machine, where the network is taken as present.
package androidx.work;

public final class Constraints {
    public final NetworkType requiredNetworkType;

    Constraints(NetworkType requiredNetworkType) {
        this.requiredNetworkType = requiredNetworkType;
    }

    public static final class Builder {
        /**
         * Left null when never set, whereas WorkManager's own builder starts at
         * NetworkType.NOT_REQUIRED.
         */
        NetworkType requiredNetworkType;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            requiredNetworkType = networkType;
            return this;
        }

        public Constraints build() {
            return new Constraints(requiredNetworkType);
        }
    }
}
