/*
 * Holds off handing a WorkSpec to the GreedyScheduler until its next run time, and keeps at most
 * one pending Runnable per work id in a map. schedule cancels any earlier pending runnable for the
 * same id before posting a new one, and cancel removes and cancels it.
 */
package u0;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;
import androidx.work.impl.model.WorkSpec;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    final GreedyScheduler greedyScheduler;
    private final RunnableScheduler runnableScheduler;
    private final Map<String, Runnable> runnables;

    public DelayedWorkTracker(@NonNull GreedyScheduler scheduler,@NonNull RunnableScheduler runnableScheduler) {
        this.greedyScheduler = scheduler;
        this.runnableScheduler = runnableScheduler;
        this.runnables = new HashMap<>();
    }

    public void schedule(@NonNull final WorkSpec workSpec) {
        // Replacing the old runnable means scheduling the same id twice leaves only one pending
        // hand-off.
        Runnable remove = this.runnables.remove(workSpec.id);
        if (remove != null) {
            this.runnableScheduler.cancel(remove);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(DelayedWorkTracker.TAG, "Scheduling work " + workSpec.id);
                DelayedWorkTracker.this.greedyScheduler.schedule(workSpec);
            }
        };
        // The entry stays in the map after it runs, and is removed only by a later schedule or
        // cancel for that id.
        this.runnables.put(workSpec.id, runnable);
        long currentTimeMillis = System.currentTimeMillis();
        // The delay is the next run time minus now; for example, a run time 5000 ms ahead gives a
        // delay of 5000, and a past run time gives a negative delay.
        this.runnableScheduler.scheduleWithDelay(workSpec.calculateNextRunTime() - currentTimeMillis, runnable);
    }

    public void cancel(@NonNull String str) {
        // An unknown id does nothing.
        Runnable remove = this.runnables.remove(str);
        if (remove != null) {
            this.runnableScheduler.cancel(remove);
        }
    }
}
