// Stand-in for Minecraft's chat Component, with its Style folded in.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public record Component(String getString, ClickEvent click) {
    public static Component m_237113_(String text) { return new Component(text, null); }
    public Component m_130938_(UnaryOperator<Component> style) { return style.apply(this); }
    public Component m_131142_(ClickEvent click) { return new Component(getString, click); }
    /**
     * Drops the hover, which the game keeps.
     */
    public Component m_131144_(HoverEvent hover) { return this; }
}
