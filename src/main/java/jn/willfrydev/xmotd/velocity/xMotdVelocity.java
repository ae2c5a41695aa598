/*
 * Entry point for the Velocity proxy. Velocity injects the server, logger, data folder and bStats
 * factory. On proxy initialisation the plugin builds the MotdManager, registers the ping and login
 * listeners and the xmotd command, starts metrics and then starts the update checker. The getters
 * let the listeners and the command reach this shared state. The manager and the checker stay null
 * until onInit has run.
 */
package jn.willfrydev.xmotd.velocity;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.bstats.velocity.Metrics;
import jn.willfrydev.xmotd.shared.ColorUtil;
import jn.willfrydev.xmotd.shared.MotdManager;
import jn.willfrydev.xmotd.shared.UpdateChecker;

import org.slf4j.Logger;

@Plugin(
        id = "xmotd-vs",
        name = "xMotd-VS",
        version = "1.0.6",
        description = "Advanced MOTD Solution — BungeeCord, Velocity & Paper",
        url = "https://modrinth.com/plugin/xmotd-vs",
        authors = {"ExampleDev"}
)
public class xMotdVelocity {

    // Identifier passed to the bStats metrics factory.
    private static final int BSTATS_ID = 24681;

    private final ProxyServer server;
    private final Logger logger;
    private final Path dataDirectory;
    private final Metrics.Factory metricsFactory;

    private MotdManager motdManager;
    private UpdateChecker updateChecker;

    @Inject
    public xMotdVelocity(ProxyServer server, Logger logger,
                         @DataDirectory Path dataDirectory,
                         Metrics.Factory metricsFactory) {
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
        this.metricsFactory = metricsFactory;
    }

    @Subscribe
    public void onInit(ProxyInitializeEvent event) {
        // The manager must exist before the listeners are registered, because the ping listener
        // receives it directly. The command and the login listener fetch it later through the
        // getters instead.
        motdManager = new MotdManager(
                java.util.logging.Logger.getLogger("xMotd-VS"),
                dataDirectory,
                getClass().getClassLoader()
        );

        server.getEventManager().register(this, new VelocityMotdListener(this, motdManager));
        server.getEventManager().register(this, new VelocityUpdateListener(this));
        // Registers the command as "xmotd" with the alias "xmotdvs", owned by this plugin.
        server.getCommandManager().register(
                server.getCommandManager().metaBuilder("xmotd").aliases("xmotdvs").plugin(this).build(),
                new VelocityCommand(this)
        );

        metricsFactory.make(this, BSTATS_ID);

        // The last argument is a starter that schedules one proxy task. That task calls checkNow,
        // sleeps four hours and repeats, stopping only when the sleep is interrupted. The lambda
        // reads the updateChecker field when it runs, not when it is built.
        updateChecker = new UpdateChecker(
                java.util.logging.Logger.getLogger("xMotd-VS"),
                motdManager, "1.0.6",
                () -> server.getScheduler().buildTask(this, () -> {
                    while (true) {
                        updateChecker.checkNow();
                        try { Thread.sleep(TimeUnit.HOURS.toMillis(4)); }
                        catch (InterruptedException ignored) { break; }
                    }
                }).schedule()
        );
        updateChecker.start();

        server.getConsoleCommandSource().sendMessage(ColorUtil.toComponent(
                "<light_purple>                   _      _             \n"
                + "<light_purple>__  __ /\\/\\   ___ | |_ __| |    /\\   /\\ \n"
                + "<light_purple>\\ \\/ //    \\ / _ \\| __/ _` |____\\ \\ / / \n"
                + "<light_purple> >  </ /\\/\\ \\ (_) | || (_| |_____\\ V /  \n"
                + "<light_purple>/_/\\_\\/    \\/\\___/ \\__\\__,_|      \\_/   \n"
                + "                                        \n"
                + "<gray>» <gradient:#d946ef:#a855f7>xMotd-VS v1.0.6 activado!</gradient>"
        ));
    }

    @Subscribe
    public void onDisable(ProxyShutdownEvent event) {
        // Only logs a message; nothing is saved or cancelled here.
        logger.info("xMotd-VS desactivado.");
    }

    public ProxyServer getServer() { return server; }
    public MotdManager getMotdManager() { return motdManager; }
    public UpdateChecker getUpdateChecker() { return updateChecker; }
}
