// Stand-in for androidx.work.WorkInfo and WorkInfo.State (WorkManager, an AAR not served as a jar):
// only the members called.
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkInfo {
    final UUID id;
    final State state;
    final Set<String> tags;

    WorkInfo(UUID id, State state, Set<String> tags) {
        this.id = id;
        this.state = state;
        this.tags = tags;
    }

    public UUID getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, CANCELLED;

        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }
}
