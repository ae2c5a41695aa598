// Stand-in for the Velocity proxy: it creates the plug-in with Guice as the proxy does.
package stubs;

import com.google.gson.*;
import com.google.inject.Guice;
import com.velocitypowered.api.command.*;
import com.velocitypowered.api.event.*;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.*;
import com.velocitypowered.api.plugin.*;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.*;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.server.ServerPing;
import com.velocitypowered.api.scheduler.*;
import com.velocitypowered.api.util.ProxyVersion;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.slf4j.*;

public class VelocityProxy implements ProxyServer, EventManager, CommandManager, Scheduler, PluginManager, Shell {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private final List<Object> listeners = new ArrayList<>();
    private final Map<String, SimpleCommand> commands = new HashMap<>();
    private final Map<String, Source> players = new LinkedHashMap<>();
    private final Source console = new Source("CONSOLE", null);
    private Object plugin;
    private String pluginVersion;

    /** Arguments: the run folder, then the plug-in jar, which is copied into its plugins/. */
    public static void main(String[] args) throws Exception {
        new VelocityProxy().start(Path.of(args[0]), Path.of(args[1]));
    }

    private void start(Path dir, Path jar) throws Exception {
        Path copy = Shell.install(dir, jar);
        ClassLoader loader = new URLClassLoader(new URL[] {copy.toUri().toURL()});
        JsonObject description = JsonParser.parseReader(
                new InputStreamReader(loader.getResourceAsStream("velocity-plugin.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = description.get("id").getAsString();
        pluginVersion = description.get("version").getAsString();
        plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Logger.class).toInstance(LoggerFactory.getLogger(id));
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(copy.resolveSibling(id));
        }).getInstance(loader.loadClass(description.get("main").getAsString()));
        listeners.add(plugin);
        fire(new ProxyInitializeEvent());
        loop();
    }

    /** Calls each @Subscribe method of the registered objects whose parameter takes the event. */
    private void fire(Object event) throws Exception {
        for (Object listener : List.copyOf(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    @Override
    public void ping() throws Exception {
        ProxyPingEvent event = new ProxyPingEvent(new ServerPing(new ServerPing.Version(767, getVersion().getName() + " " + getVersion().getVersion()),
                new ServerPing.Players(players.size(), MAX_PLAYERS, List.of()), Component.text("A Velocity Server"), null));
        fire(event);
        ServerPing ping = event.getPing();
        ServerPing.Players counts = ping.getPlayers().orElseThrow();
        show(LEGACY.serialize(ping.getDescriptionComponent()), ping.getVersion().getName(), ping.getVersion().getProtocol(),
                counts.getOnline(), counts.getMax(), counts.getSample().stream().map(ServerPing.SamplePlayer::getName).toList(),
                ping.getFavicon().isPresent());
    }

    @Override
    public void login(String name, List<String> permissions) throws Exception {
        Source player = new Source(name, permissions);
        players.put(name, player);
        fire(new PostLoginEvent(player));
    }

    @Override
    public void run(String name, String line) {
        Call call = call(name == null ? console : players.get(name), line);
        if (call.allowed()) {
            call.command().execute(call);
        }
    }

    @Override
    public List<String> tab(String line) {
        Call call = call(console, line);
        return call.allowed() ? call.command().suggestAsync(call).join() : List.of();
    }

    private Call call(CommandSource source, String line) {
        String[] words = line.split(" ", -1);
        return new Call(commands.get(words[0].toLowerCase()), source, Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public void stop() throws Exception {
        fire(new ProxyShutdownEvent());
    }

    @Override
    public void register(Object owner, Object listener) {
        // The owner is ignored here, so any object is accepted; Velocity rejects an owner that is
        // not a loaded plug-in.
        listeners.add(listener);
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        List<String> aliases = new ArrayList<>(List.of(alias));
        return new CommandMeta.Builder() {
            @Override
            public CommandMeta.Builder aliases(String... more) {
                aliases.addAll(List.of(more));
                return this;
            }

            @Override
            public CommandMeta.Builder plugin(Object owner) {
                // The owner is dropped in this stub, while Velocity records it on the built meta.
                return this;
            }

            @Override
            public CommandMeta build() {
                return () -> aliases;
            }
        };
    }

    @Override
    public void register(CommandMeta meta, Command command) {
        // Only SimpleCommand is supported: a Brigadier or raw command fails this cast, whereas
        // Velocity registers all three kinds.
        meta.getAliases().forEach(alias -> commands.put(alias.toLowerCase(), (SimpleCommand) command));
    }

    @Override
    public TaskBuilder buildTask(Object owner, Runnable task) {
        // The task starts at once and runs only once, on a daemon thread of its own, and the
        // handle returned does nothing; Velocity applies the delay and repeat set on its builder
        // and can cancel the task.
        return () -> {
            Shell.daemon(task, 0);
            return new ScheduledTask() { };
        };
    }

    @Override
    public Optional<PluginContainer> fromInstance(Object instance) {
        return instance == plugin ? Optional.of(() -> () -> Optional.of(pluginVersion)) : Optional.empty();
    }

    @Override public EventManager getEventManager() { return this; }
    @Override public CommandManager getCommandManager() { return this; }
    @Override public Scheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public int getPlayerCount() { return players.size(); }
    @Override public ConsoleCommandSource getConsoleCommandSource() { return console; }
    @Override public Collection<?> getAllServers() { return List.of(); }
    @Override public ProxyConfig getConfiguration() { return () -> false; }
    /**
     * A fixed version, unlike Velocity, which reports the build it is running.
     */
    @Override public ProxyVersion getVersion() { return new ProxyVersion("Velocity", "Velocity Contributors", "3.4.0"); }

    /** A console or player that holds the given permissions (all when null) and prints what it is sent. */
    private record Source(String name, List<String> permissions) implements Player, ConsoleCommandSource {
        @Override
        public boolean hasPermission(String permission) {
            return permissions == null || permissions.contains(permission);
        }

        @Override
        public void sendMessage(Component message) {
            OUT.println(name + ": " + LEGACY.serialize(message).replaceAll("§.", ""));
        }
    }

    /** A command line: the command its first word names, if any, and the words after it. */
    private record Call(SimpleCommand command, CommandSource source, String[] arguments) implements SimpleCommand.Invocation {
        boolean allowed() {
            return command != null && command.hasPermission(this);
        }
    }
}
