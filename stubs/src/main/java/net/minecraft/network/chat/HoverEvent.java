// Stand-in for Minecraft's HoverEvent.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    /**
     * The game's enum has more constants.
     */
    public enum Action { f_130831_ }
}
