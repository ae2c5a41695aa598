/*
 * Rewrites each proxy ping response using MotdManager. The description always comes from the
 * manager, and the favicon is set only when the manager has an icon. The player section depends on
 * maintenance mode. In maintenance, the version text is replaced and the player counts are zeroed.
 * Otherwise the ping uses the real proxy player count, the incoming ping's maximum and the
 * manager's custom hover lines. The finished ping is written back to the event.
 */
package jn.willfrydev.xmotd.velocity;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyPingEvent;
import com.velocitypowered.api.proxy.server.ServerPing;
import com.velocitypowered.api.util.Favicon;

import java.util.List;
import java.util.UUID;

import jn.willfrydev.xmotd.shared.ColorUtil;
import jn.willfrydev.xmotd.shared.MotdManager;

import net.kyori.adventure.text.Component;

public class VelocityMotdListener {

    private final xMotdVelocity plugin;
    private final MotdManager motdManager;

    public VelocityMotdListener(xMotdVelocity plugin, MotdManager motdManager) {
        this.plugin = plugin;
        this.motdManager = motdManager;
    }

    @Subscribe
    public void onPing(ProxyPingEvent event) {
        // Building from the existing ping keeps every field that is not overwritten below.
        ServerPing.Builder builder = event.getPing().asBuilder();

        // ── MOTD usando Adventure Component directamente ─────────────────
        builder.description(motdManager.getMotdComponent());

        // ── Favicon ──────────────────────────────────────────────────────
        motdManager.getIcon().ifPresent(img -> {
            // If the image cannot be turned into a favicon, the error is swallowed and the ping
            // keeps its earlier favicon.
            try { builder.favicon(Favicon.create(img)); } catch (Exception ignored) {}
        });

        // ── Mantenimiento ────────────────────────────────────────────────
        if (motdManager.isMaintenanceEnabled()) {
            // Versión: se envía como texto legacy
            // Protocol 2 does not match any real client, so clients show this text as the version,
            // usually marked incompatible.
            builder.version(new ServerPing.Version(2, motdManager.getMaintenanceVersionLegacy()));
            builder.onlinePlayers(0).maximumPlayers(0).clearSamplePlayers();
        } else {
            int online = plugin.getServer().getPlayerCount();
            // The maximum is taken from the incoming ping and falls back to 0 when that ping has
            // no player section.
            int max    = event.getPing().getPlayers().map(ServerPing.Players::getMax).orElse(0);

            // Sample players: SamplePlayer solo acepta String, usamos legacy
            List<Component> sample = motdManager.getSampleComponents(online, max);
            // An empty list leaves the ping's existing sample in place. Otherwise the sample is
            // replaced, and each line becomes an entry with a fresh random UUID, because entries
            // require an id but are only displayed as text.
            if (!sample.isEmpty()) {
                builder.clearSamplePlayers();
                for (Component line : sample) {
                    builder.samplePlayers(new ServerPing.SamplePlayer(
                            ColorUtil.componentToLegacy(line),
                            UUID.randomUUID()
                    ));
                }
            }

            builder.onlinePlayers(online).maximumPlayers(max);
        }

        event.setPing(builder.build());
    }
}
