// Stand-in for the BungeeCord proxy, on its real PluginManager.
package stubs;

import java.io.File;
import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.*;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.*;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeProxy extends ProxyServer implements Shell {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null);
    /**
     * Every ProxyConfig method gives null, false or 0 in this stub, where BungeeCord returns the
     * values read from its config.
     */
    private final ProxyConfig config = fake(ProxyConfig.class, (proxy, method, args) -> null);
    // schedule(plugin, task, delay, [period,] unit) and runAsync(plugin, task); a period is not kept.
    private final TaskScheduler scheduler = fake(TaskScheduler.class, (proxy, method, args) -> {
        if (args != null && args.length > 1) {
            Shell.daemon((Runnable) args[1], args.length > 2 ? ((TimeUnit) args[args.length - 1]).toMillis((long) args[2]) : 0);
        }
        return null;
    });
    private File pluginsFolder;

    /** Arguments: the run folder, then the plug-in jar, which is copied into its plugins/. */
    public static void main(String[] args) throws Exception {
        BungeeProxy proxy = new BungeeProxy();
        ProxyServer.setInstance(proxy);
        proxy.pluginsFolder = Shell.install(Path.of(args[0]), Path.of(args[1])).getParent().toFile();
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        proxy.loop();
    }

    /** Implements the interface through the handler, with plain defaults where it gives null. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object result = handler.invoke(proxy, method, args);
            Class<?> returns = method.getReturnType();
            return result != null || !returns.isPrimitive() || returns == void.class ? result : Array.get(Array.newInstance(returns, 1), 0);
        });
    }

    /** A console or player that holds the given permissions (all when null) and prints what it is sent. */
    private static <T extends CommandSender> T sender(Class<T> type, String name, List<String> permissions) {
        return fake(type, (proxy, method, args) -> switch (method.getName()) {
            case "getName" -> name;
            case "hasPermission" -> permissions == null || permissions.contains(args[0]);
            case "sendMessage" -> {
                Object text = args[0] instanceof BaseComponent[] parts ? BaseComponent.toLegacyText(parts)
                        : args[0] instanceof BaseComponent part ? part.toLegacyText() : args[0];
                OUT.println(name + ": " + text.toString().replaceAll("§.", ""));
                yield null;
            }
            default -> null;
        });
    }

    @Override
    public void ping() {
        ServerPing ping = pluginManager.callEvent(new ProxyPingEvent(null, new ServerPing(new ServerPing.Protocol(getName() + " " + getGameVersion(), getProtocolVersion()),
                new ServerPing.Players(MAX_PLAYERS, players.size(), null), new TextComponent("Another Bungee server"), null), (event, error) -> { }))
                .getResponse();
        ServerPing.PlayerInfo[] sample = ping.getPlayers().getSample();
        show(ping.getDescriptionComponent().toLegacyText(), ping.getVersion().getName(), ping.getVersion().getProtocol(),
                ping.getPlayers().getOnline(), ping.getPlayers().getMax(),
                sample == null ? List.of() : Stream.of(sample).map(ServerPing.PlayerInfo::getName).toList(), ping.getFaviconObject() != null);
    }

    @Override
    public void login(String name, List<String> permissions) {
        ProxiedPlayer player = sender(ProxiedPlayer.class, name, permissions);
        players.put(name, player);
        pluginManager.callEvent(new PostLoginEvent(player, null, (event, error) -> { }));
    }

    @Override
    public void run(String name, String line) {
        pluginManager.dispatchCommand(name == null ? console : players.get(name), line);
    }

    @Override
    public List<String> tab(String line) {
        List<String> suggestions = new ArrayList<>();
        pluginManager.dispatchCommand(console, line, suggestions);
        return suggestions;
    }

    @Override
    public void stop() {
        pluginManager.getPlugins().forEach(Plugin::onDisable);
    }

    @Override public String getName() { return "BungeeCord"; }
    @Override public String getVersion() { return "1.21-R0.4"; }
    /**
     * Returns the key unchanged, unlike BungeeCord, which formats the text found for the key in
     * its message bundle.
     */
    @Override public String getTranslation(String name, Object... args) { return name; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    /**
     * Always null in this stub; BungeeCord looks up the connected player with that UUID.
     */
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    @Override public Map<String, ServerInfo> getServers() { return Map.of(); }
    @Override public ServerInfo getServerInfo(String name) { return null; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return null; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    @Override public ReconnectHandler getReconnectHandler() { return null; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { }
    /**
     * Only disables plug-ins here; BungeeCord's stop also disconnects players with the reason and
     * shuts the proxy down.
     */
    @Override public void stop(String reason) { stop(); }
    @Override public void registerChannel(String channel) { }
    @Override public void unregisterChannel(String channel) { }
    @Override public Collection<String> getChannels() { return List.of(); }
    @Override public String getGameVersion() { return "1.21"; }
    @Override public int getProtocolVersion() { return 767; }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }
    /**
     * Broadcasts are dropped in this stub, while BungeeCord sends them to every connected player.
     */
    @Override public void broadcast(String message) { }
    @Override public void broadcast(BaseComponent... message) { }
    @Override public void broadcast(BaseComponent message) { }
    @Override public Collection<String> getDisabledCommands() { return List.of(); }
    @Override public ProxyConfig getConfig() { return config; }
    @Override public Collection<ProxiedPlayer> matchPlayer(String name) { return List.of(); }
    @Override public Title createTitle() { return null; }
    @Override public Unsafe unsafe() { return null; }
}
