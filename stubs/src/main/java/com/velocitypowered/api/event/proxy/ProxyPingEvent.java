// Velocity API stand-in.
package com.velocitypowered.api.event.proxy;

import com.velocitypowered.api.proxy.server.ServerPing;

public final class ProxyPingEvent {
    private ServerPing ping;

    public ProxyPingEvent(ServerPing ping) {
        this.ping = ping;
    }

    public ServerPing getPing() {
        return ping;
    }

    /**
     * Accepts null; Velocity's setPing rejects it.
     */
    public void setPing(ServerPing ping) {
        this.ping = ping;
    }
}
