// Velocity API stand-in.
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
}
