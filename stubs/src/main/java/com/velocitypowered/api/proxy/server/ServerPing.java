// Velocity API stand-in.
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.util.Favicon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

public record ServerPing(Version version, Players players, Component description, Favicon favicon) {

    public Version getVersion() {
        return version;
    }

    public Optional<Players> getPlayers() {
        return Optional.ofNullable(players);
    }

    public Component getDescriptionComponent() {
        return description;
    }

    public Optional<Favicon> getFavicon() {
        return Optional.ofNullable(favicon);
    }

    public Builder asBuilder() {
        Builder builder = new Builder();
        builder.version = version;
        builder.description = description;
        builder.favicon = favicon;
        if (players != null) {
            builder.online = players.online;
            builder.max = players.max;
            builder.sample.addAll(players.sample);
        }
        return builder;
    }

    public static final class Builder {
        private Version version;
        private int online;
        private int max;
        private final List<SamplePlayer> sample = new ArrayList<>();
        private Component description;
        private Favicon favicon;

        public Builder version(Version version) {
            this.version = version;
            return this;
        }

        public Builder onlinePlayers(int online) {
            this.online = online;
            return this;
        }

        public Builder maximumPlayers(int max) {
            this.max = max;
            return this;
        }

        public Builder samplePlayers(SamplePlayer... players) {
            sample.addAll(List.of(players));
            return this;
        }

        public Builder clearSamplePlayers() {
            sample.clear();
            return this;
        }

        public Builder description(Component description) {
            this.description = description;
            return this;
        }

        public Builder favicon(Favicon favicon) {
            this.favicon = favicon;
            return this;
        }

        /**
         * Unlike Velocity, this does not reject a null version or description, and it always sets
         * players, even when asBuilder started from a ping that had none.
         */
        public ServerPing build() {
            return new ServerPing(version, new Players(online, max, List.copyOf(sample)), description, favicon);
        }
    }

    public record Version(int protocol, String name) {
        public int getProtocol() {
            return protocol;
        }

        public String getName() {
            return name;
        }
    }

    public record Players(int online, int max, List<SamplePlayer> sample) {
        public int getOnline() {
            return online;
        }

        public int getMax() {
            return max;
        }

        public List<SamplePlayer> getSample() {
            return sample;
        }
    }

    public record SamplePlayer(String name, UUID id) {
        public String getName() {
            return name;
        }
    }
}
