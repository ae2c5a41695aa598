// Velocity API stand-in.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import java.util.Collection;

public interface ProxyServer {
    EventManager getEventManager();

    CommandManager getCommandManager();

    Scheduler getScheduler();

    PluginManager getPluginManager();

    int getPlayerCount();

    ConsoleCommandSource getConsoleCommandSource();

    Collection<?> getAllServers();

    ProxyConfig getConfiguration();

    ProxyVersion getVersion();
}
