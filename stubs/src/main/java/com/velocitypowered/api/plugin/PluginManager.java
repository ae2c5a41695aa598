// Velocity API stand-in.
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginManager {
    Optional<PluginContainer> fromInstance(Object instance);
}
