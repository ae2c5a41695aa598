// Velocity API stand-in.
package com.velocitypowered.api.scheduler;

public interface Scheduler {
    TaskBuilder buildTask(Object plugin, Runnable task);

    interface TaskBuilder {
        ScheduledTask schedule();
    }
}
