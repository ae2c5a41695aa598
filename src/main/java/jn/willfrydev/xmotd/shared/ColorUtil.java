/*
 * Converts MiniMessage markup to Adventure components and components to legacy text with § colour
 * codes; MotdManager parses its MOTD and hover lines with the first, and its maintenance version
 * text with both.
 */
package jn.willfrydev.xmotd.shared;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Text conversions shared by both proxies: MiniMessage in, legacy § codes out.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static Component toComponent(String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }

    public static String componentToLegacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
