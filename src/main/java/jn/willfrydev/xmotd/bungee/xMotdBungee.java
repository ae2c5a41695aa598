/*
 * Plugin entry point. onEnable builds the shared MotdManager first, because the ping listener
 * takes it directly and the command and login listener reach it through the getters. It then
 * starts metrics, creates the update checker with a scheduler-backed repeating task, and prints a
 * startup banner. The getters return null until onEnable has run.
 */
package jn.willfrydev.xmotd.bungee;

import java.util.concurrent.TimeUnit;

import org.bstats.bungeecord.Metrics;
import jn.willfrydev.xmotd.shared.ColorUtil;
import jn.willfrydev.xmotd.shared.MotdManager;
import jn.willfrydev.xmotd.shared.UpdateChecker;

import net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import net.md_5.bungee.api.plugin.Plugin;

public class xMotdBungee extends Plugin {

    /**
     * Project id passed to the bStats Metrics constructor.
     */
    private static final int BSTATS_ID = 24680;

    private MotdManager motdManager;
    private UpdateChecker updateChecker;

    @Override
    public void onEnable() {
        // Inicializar el manager compartido
        motdManager = new MotdManager(getLogger(), getDataFolder().toPath(), getClass().getClassLoader());

        // Registrar listeners
        getProxy().getPluginManager().registerListener(this, new BungeeMotdListener(this, motdManager));
        getProxy().getPluginManager().registerListener(this, new BungeeUpdateListener(this));

        // Registrar comandos
        getProxy().getPluginManager().registerCommand(this, new BungeeCommand(this));

        // bStats
        new Metrics(this, BSTATS_ID);

        // UpdateChecker con scheduler de BungeeCord
        updateChecker = new UpdateChecker(
                getLogger(),
                motdManager,
                getDescription().getVersion(),
                () -> getProxy().getScheduler().schedule(this, () -> {
                    // Runs on a scheduler thread. It checks immediately, then every four hours,
                    // until the thread is interrupted.
                    while (true) {
                        // The lambda reads the updateChecker field when it runs, not when it is
                        // created. It therefore needs the assignment below to finish first, which
                        // holds as long as the runnable does not run before start().
                        updateChecker.checkNow();
                        try {
                            Thread.sleep(TimeUnit.HOURS.toMillis(4));
                        } catch (InterruptedException ignored) {
                            break;
                        }
                    }
                }, 0, TimeUnit.MILLISECONDS)
        );
        updateChecker.start();

        // Mensaje de consola
        BungeeComponentSerializer serializer = BungeeComponentSerializer.get();
        // Banner lines use MiniMessage-style tags parsed by ColorUtil, so each line repeats its
        // colour tag. Backslashes are doubled as Java escapes.
        getProxy().getConsole().sendMessage(serializer.serialize(
                ColorUtil.toComponent(
                        "<blue>                   _      _         ___                             \n" +
                                "<blue>__  __ /\\/\\   ___ | |_ __| |       / __\\_   _ _ __   __ _  ___  ___ \n" +
                                "<blue>\\ \\/ //    \\ / _ \\| __/ _` |_____ /__\\// | | | '_ \\ / _` |/ _ \\/ _ \\\n" +
                                "<blue> >  </ /\\/\\ \\ (_) | || (_| |_____/ \\/  \\ |_| | | | | (_| |  __/  __/\n" +
                                "<blue>/_/\\_\\/    \\/\\___/ \\__\\__,_|     \\_____/\\__,_|_| |_|\\__, |\\___|\\___|\n" +
                                "<blue>                                                    |___/           \n" +
                                "<gray>» <gradient:#60a5fa:#3b82f6>xMotd-VS v" + getDescription().getVersion() + " activado!</gradient>"
                )
        ));
    }

    @Override
    public void onDisable() {
        getLogger().info("xMotd-VS desactivado.");
    }

    public MotdManager getMotdManager() {
        return motdManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }


}
