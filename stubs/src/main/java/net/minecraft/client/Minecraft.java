// Stand-in for Minecraft's client, which is also its player (f_91074_) and level.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

import java.util.UUID;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public volatile Minecraft f_91074_;
    public final UUID uuid = UUID.randomUUID();
    public double x, y, z;
    public String dimension = "minecraft:overworld";

    public static Minecraft m_91087_() { return INSTANCE; }
    public Component m_7755_() { return Component.m_237113_("Dev"); }
    public UUID m_20148_() { return uuid; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Minecraft m_9236_() { return this; }
    public Minecraft m_46472_() { return this; }
    public Minecraft m_135782_() { return this; }
    public String toString() { return dimension; }

    /**
     * Prints to standard output and ignores actionBar, unlike the game, which shows the message in
     * chat or above the hotbar.
     */
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[Chat] " + message.getString() + (message.click() == null ? "" : " " + message.click().value()));
    }
}
