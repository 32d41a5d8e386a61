// Stand-in for androidx.work.WorkManager (an AAR not served as a jar): the members called. It really runs
// the work: each enqueued request's worker is built from its class and its doWork runs on one
// background thread, in the order the requests fall due (after their initial delay). Constraints
// are not checked: the network is taken as present.
package androidx.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    static WorkManager instance;

    final Context context;
    final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    final Map<UUID, WorkRequest> requests = new LinkedHashMap<>();
    final Map<UUID, WorkInfo.State> states = new LinkedHashMap<>();
    final Map<UUID, ScheduledFuture<?>> pending = new LinkedHashMap<>();

    WorkManager(Context context) {
        this.context = context;
    }

    // One per application (under Robolectric each test has its own).
    public static synchronized WorkManager getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application)
            instance = new WorkManager(application);
        return instance;
    }

    public synchronized void enqueue(WorkRequest request) {
        requests.put(request.id, request);
        states.put(request.id, WorkInfo.State.ENQUEUED);
        pending.put(request.id, executor.schedule(() -> run(request), request.initialDelayMillis, TimeUnit.MILLISECONDS));
    }

    void run(WorkRequest request) {
        synchronized (this) {
            if (states.get(request.id) != WorkInfo.State.ENQUEUED)
                return;
            states.put(request.id, WorkInfo.State.RUNNING);
        }
        WorkInfo.State end;
        try {
            ListenableWorker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.id, request.inputData, request.tags));
            end = worker.runWork() instanceof ListenableWorker.Result.Success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            end = WorkInfo.State.FAILED;
        }
        synchronized (this) {
            states.put(request.id, end);
            pending.remove(request.id);
        }
    }

    /**
     * Answers at once with a completed future, whereas WorkManager runs the query in the
     * background and returns a ListenableFuture.
     */
    public synchronized Future<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> infos = new ArrayList<>();
        for (WorkRequest request : requests.values()) {
            if (request.tags.contains(tag))
                infos.add(new WorkInfo(request.id, states.get(request.id), request.tags));
        }
        return CompletableFuture.completedFuture(infos);
    }

    /**
     * Work that has not started is dropped; running work is left to finish.
     */
    public synchronized void cancelWorkById(UUID id) {
        // Running work keeps its state here and ends as SUCCEEDED or FAILED, whereas WorkManager
        // marks it CANCELLED and stops the worker.
        if (states.get(id) != WorkInfo.State.ENQUEUED)
            return;
        states.put(id, WorkInfo.State.CANCELLED);
        ScheduledFuture<?> future = pending.remove(id);
        if (future != null)
            future.cancel(false);
    }
}
