/*
 * Registers the proxy command "/xmotd" (alias "xmotdvs", gated by the "xmotd.admin" permission)
 * with two subcommands, reload and maintenance, plus tab completion for both. Each subcommand
 * checks its own extra permission and then calls into the plugin's shared MotdManager. Unknown or
 * missing subcommands show the help text.
 */
package jn.willfrydev.xmotd.bungee;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class BungeeCommand extends Command implements TabExecutor {

    /**
     * Plugin handle used to reach the shared MotdManager at execution time, not captured once, so
     * a command always acts on the current manager.
     */
    private final xMotdBungee plugin;

    public BungeeCommand(xMotdBungee plugin) {
        // Arguments are the command name, the permission the proxy requires before execute runs,
        // and one alias.
        super("xmotd", "xmotd.admin", "xmotdvs");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // The subcommand is matched case-insensitively; arrow cases do not fall through, so each
        // branch ends the switch.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                if (!sender.hasPermission("xmotd.reload")) {
                    sender.sendMessage(new TextComponent(ChatColor.RED + "Sin permiso."));
                    return;
                }
                // The elapsed time covers only the manager reload. For example, a reload that
                // takes 12 ms reports "12ms".
                long t = System.currentTimeMillis();
                plugin.getMotdManager().reload();
                sender.sendMessage(new TextComponent(ChatColor.GREEN + "xMotd-VS recargado en " + (System.currentTimeMillis() - t) + "ms."));
            }
            case "maintenance" -> {
                if (!sender.hasPermission("xmotd.maintenance")) {
                    sender.sendMessage(new TextComponent(ChatColor.RED + "Sin permiso."));
                    return;
                }
                if (args.length < 2) {
                    sender.sendMessage(new TextComponent(ChatColor.RED + "Uso: /xmotd maintenance <on|off>"));
                    return;
                }
                // Only "on" (any case) enables maintenance; "off" and any other word disable it.
                boolean enable = args[1].equalsIgnoreCase("on");
                boolean current = plugin.getMotdManager().isMaintenanceEnabled();
                // A request that matches the current state is answered without calling
                // setMaintenance.
                if (enable == current) {
                    sender.sendMessage(new TextComponent(ChatColor.YELLOW + "El mantenimiento ya está " + (enable ? "activo." : "inactivo.")));
                    return;
                }
                plugin.getMotdManager().setMaintenance(enable);
                sender.sendMessage(new TextComponent(ChatColor.GREEN + "Mantenimiento " + (enable ? "ACTIVADO ✔" : "DESACTIVADO ✔")));
            }
            default -> sendHelp(sender);
        }
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(new TextComponent(ChatColor.AQUA + "━━ xMotd-VS ━━"));
        sender.sendMessage(new TextComponent(ChatColor.GRAY + "/xmotd reload"));
        sender.sendMessage(new TextComponent(ChatColor.GRAY + "/xmotd maintenance <on|off>"));
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] args) {
        List<String> list = new ArrayList<>();
        if (args.length == 1) {
            for (String s : List.of("reload", "maintenance")) {
                if (s.startsWith(args[0].toLowerCase())) list.add(s);
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("maintenance")) {
            for (String s : List.of("on", "off")) {
                if (s.startsWith(args[1].toLowerCase())) list.add(s);
            }
        }
        return list;
    }

}
