// Stand-in for androidx.work.Worker (WorkManager, an AAR not served as a jar): a worker whose doWork the
// stand-in WorkManager calls on its own thread.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    Result runWork() {
        return doWork();
    }
}
