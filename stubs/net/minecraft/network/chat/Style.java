// Stand-in for Minecraft's Style: a text's click action, boldness and colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Italics, underline, hover text and font, which Minecraft's Style also holds, are not kept here.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final ClickEvent clickEvent;
    private final Boolean bold;
    private final ChatFormatting color;

    private Style(ClickEvent clickEvent, Boolean bold, ChatFormatting color) {
        this.clickEvent = clickEvent;
        this.bold = bold;
        this.color = color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style m_131142_(ClickEvent clickEvent) {
        return new Style(clickEvent, bold, color);
    }

    public Style m_131136_(Boolean bold) {
        return new Style(clickEvent, bold, color);
    }

    public Style m_131140_(ChatFormatting color) {
        return new Style(clickEvent, bold, color);
    }
}
