// Stand-in for androidx.work.WorkRequest (WorkManager, an AAR not served as a jar): what the stand-in
// WorkManager needs to run a request.
package androidx.work;

import java.util.Set;
import java.util.UUID;

public abstract class WorkRequest {
    public final UUID id = UUID.randomUUID();
    public final Class<? extends ListenableWorker> workerClass;
    public final Data inputData;
    public final Set<String> tags;
    public final Constraints constraints;
    public final long initialDelayMillis;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, Set<String> tags, Constraints constraints, long initialDelayMillis) {
        this.workerClass = workerClass;
        this.inputData = inputData;
        this.tags = tags;
        this.constraints = constraints;
        this.initialDelayMillis = initialDelayMillis;
    }

    public UUID getId() {
        return id;
    }
}
