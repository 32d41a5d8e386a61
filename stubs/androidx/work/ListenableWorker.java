// Stand-in for androidx.work.ListenableWorker and ListenableWorker.Result (WorkManager, an AAR not served
// as a jar): only the members called.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    final Context appContext;
    final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return workerParams.inputData;
    }

    /**
     * Firebase's own implementation skips the abstract startWork, which answers a ListenableFuture
     * of Result; this stub's package-private runWork returns the Result directly instead.
     */
    abstract Result runWork();

    public abstract static class Result {
        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        public static final class Success extends Result {
        }

        public static final class Failure extends Result {
        }
    }
}
