// Velocity API stand-in.
package com.velocitypowered.api.util;

public record ProxyVersion(String name, String vendor, String version) {
    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }
}
