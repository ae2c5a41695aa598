/*
 * Rewrites every proxy ping reply from the shared MotdManager. It sets the description, the
 * favicon when one is loaded, and either a maintenance reply or the real player counts with an
 * optional custom hover list. The manager is read on each ping, so a reload or maintenance toggle
 * shows on the next ping.
 */
package jn.willfrydev.xmotd.bungee;

import java.util.List;
import java.util.UUID;

import jn.willfrydev.xmotd.shared.ColorUtil;
import jn.willfrydev.xmotd.shared.MotdManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class BungeeMotdListener implements Listener {

    private final xMotdBungee plugin;
    private final MotdManager motdManager;

    public BungeeMotdListener(xMotdBungee plugin, MotdManager motdManager) {
        this.plugin = plugin;
        this.motdManager = motdManager;
    }

    @EventHandler
    public void onPing(ProxyPingEvent event) {
        ServerPing ping = event.getResponse();

        // MOTD description
        Component motd = motdManager.getMotdComponent();
        // The serializer yields an array, but the ping takes one component, so the parts are
        // attached as extras of an empty root in their original order.
        BaseComponent[] bungeeComponents = BungeeComponentSerializer.get().serialize(motd);
        TextComponent finalMotd = new TextComponent("");
        for (BaseComponent bc : bungeeComponents) {
            finalMotd.addExtra(bc);
        }
        ping.setDescriptionComponent(finalMotd);

        // Favicon
        // Without an icon the ping keeps whatever favicon it already had.
        motdManager.getIcon().ifPresent(img -> {
            // A favicon that Favicon.create rejects is dropped silently and the ping's existing
            // icon stays.
            try {
                ping.setFavicon(Favicon.create(img));
            } catch (Exception ignored) {
            }
        });

        // Version y mantenimiento
        if (motdManager.isMaintenanceEnabled()) {
            // The version text comes from the manager's legacy maintenance string with a fixed
            // protocol number of 2. The player block is blanked to zero online, zero max and no
            // sample.
            ping.setVersion(new ServerPing.Protocol(motdManager.getMaintenanceVersionLegacy(), 2));
            ping.setPlayers(new ServerPing.Players(0, 0, null));
        } else {
            int online = plugin.getProxy().getOnlineCount();
            // The max comes from the ping the proxy built, falling back to 0 when it has no player
            // block.
            int max = ping.getPlayers() != null ? ping.getPlayers().getMax() : 0;

            // Obtener sample de MotdManager y convertir a PlayerInfo
            List<Component> sampleComponents = motdManager.getSampleComponents(online, max);
            // Keeps the ping's own hover sample when the manager returns no lines.
            ServerPing.PlayerInfo[] sample = ping.getPlayers() != null ? ping.getPlayers().getSample() : null;
            if (!sampleComponents.isEmpty()) {
                // Each manager line becomes one hover entry, serialized to legacy text. Every
                // entry gets a fresh random UUID on each ping.
                sample = new ServerPing.PlayerInfo[sampleComponents.size()];
                for (int i = 0; i < sampleComponents.size(); i++) {
                    String legacyLine = ColorUtil.componentToLegacy(sampleComponents.get(i));
                    sample[i] = new ServerPing.PlayerInfo(legacyLine, UUID.randomUUID().toString());
                }
            }

            // The constructor order is max, then online, then sample.
            ping.setPlayers(new ServerPing.Players(max, online, sample));
        }

        event.setResponse(ping);
    }
}
