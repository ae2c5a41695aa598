/*
 * Handles the /xmotd proxy command. execute dispatches on the first argument to either a reload or
 * a maintenance toggle, and each of these checks its own permission. Any other input shows the
 * help text. suggestAsync offers prefix-matched completions for the same words. Both actions go
 * through the plugin's MotdManager, which is fetched from the plugin on each call rather than
 * stored here.
 */
package jn.willfrydev.xmotd.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import jn.willfrydev.xmotd.shared.ColorUtil;

import net.kyori.adventure.text.Component;

public class VelocityCommand implements SimpleCommand {

    private final xMotdVelocity plugin;

    public VelocityCommand(xMotdVelocity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource sender = invocation.source();
        String[] args = invocation.arguments();

        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // The subcommand is matched case-insensitively, so "RELOAD" also works, and an unknown
        // word shows help. Arrow-style cases never fall through to the next case.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                if (!sender.hasPermission("xmotd.reload")) {
                    sender.sendMessage(ColorUtil.toComponent("<red>Sin permiso."));
                    return;
                }
                // Elapsed time is measured around the reload call only, in wall-clock
                // milliseconds, and is shown in the confirmation message.
                long t = System.currentTimeMillis();
                plugin.getMotdManager().reload();
                sender.sendMessage(ColorUtil.toComponent("<green>xMotd-VS recargado en " + (System.currentTimeMillis() - t) + "ms."));
            }
            case "maintenance" -> {
                if (!sender.hasPermission("xmotd.maintenance")) {
                    sender.sendMessage(ColorUtil.toComponent("<red>Sin permiso."));
                    return;
                }
                if (args.length < 2) {
                    sender.sendMessage(ColorUtil.toComponent("<red>Uso: /xmotd maintenance <on|off>"));
                    return;
                }
                // Only "on", in any case, enables maintenance. Every other word, such as "off" or
                // "yes", is read as disable.
                boolean enable = args[1].equalsIgnoreCase("on");
                boolean current = plugin.getMotdManager().isMaintenanceEnabled();
                // When the requested state is already in force, the command reports it and leaves
                // the manager untouched.
                if (enable == current) {
                    sender.sendMessage(ColorUtil.toComponent("<yellow>El mantenimiento ya está " + (enable ? "activo." : "inactivo.")));
                    return;
                }
                plugin.getMotdManager().setMaintenance(enable);
                sender.sendMessage(ColorUtil.toComponent("<green>Mantenimiento " + (enable ? "ACTIVADO ✔" : "DESACTIVADO ✔")));
            }
            default -> sendHelp(sender);
        }
    }

    private void sendHelp(CommandSource sender) {
        sender.sendMessage(ColorUtil.toComponent("<gradient:#a855f7:#6366f1><bold>━━ xMotd-VS ━━</bold></gradient>"));
        sender.sendMessage(Component.text("/xmotd reload"));
        sender.sendMessage(Component.text("/xmotd maintenance <on|off>"));
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        // Velocity checks this before calling execute or offering suggestions. A sender therefore
        // needs xmotd.admin to reach the subcommands at all, in addition to xmotd.reload or
        // xmotd.maintenance.
        return invocation.source().hasPermission("xmotd.admin");
    }

    @Override
    public CompletableFuture<List<String>> suggestAsync(Invocation invocation) {
        String[] args = invocation.arguments();
        // Completions are filtered by the lowercased typed prefix, so "Ma" becomes "ma" and yields
        // only "maintenance". Argument counts not handled below get an empty list.
        if (args.length == 1) {
            return CompletableFuture.completedFuture(
                    List.of("reload", "maintenance").stream()
                            .filter(s -> s.startsWith(args[0].toLowerCase()))
                            .toList()
            );
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("maintenance")) {
            return CompletableFuture.completedFuture(
                    List.of("on", "off").stream()
                            .filter(s -> s.startsWith(args[1].toLowerCase()))
                            .toList()
            );
        }
        return CompletableFuture.completedFuture(List.of());
    }
}
