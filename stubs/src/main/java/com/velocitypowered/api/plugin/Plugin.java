// Velocity API stand-in.
package com.velocitypowered.api.plugin;

public @interface Plugin {
    String id();

    String name();

    String version();

    String description();

    String url();

    String[] authors();
}
