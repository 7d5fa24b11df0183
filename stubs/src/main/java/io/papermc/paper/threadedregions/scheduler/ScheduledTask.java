// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package io.papermc.paper.threadedregions.scheduler;

/** A task handed to one of the schedulers. */
public interface ScheduledTask {

    /** What a call to {@link #cancel()} did. */
    enum CancelledState {
        /** The task will not run. */
        CANCELLED_BY_CALLER,
        /** The task had been cancelled before. */
        CANCELLED_ALREADY,
        /** The one-shot task is running right now and will finish. */
        RUNNING,
        /** The one-shot task has already run. */
        ALREADY_EXECUTED,
        /** The repeating task is running right now; it will not run again. */
        NEXT_RUNS_CANCELLED
    }

    /** Stops the task from running (again). */
    CancelledState cancel();
}
