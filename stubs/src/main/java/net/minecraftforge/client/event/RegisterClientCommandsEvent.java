// Stand-in for Forge's RegisterClientCommandsEvent.
package net.minecraftforge.client.event;

import net.minecraft.commands.Commands;

public class RegisterClientCommandsEvent {
    /**
     * Makes its own dispatcher; Forge's event receives one.
     */
    private final Commands dispatcher = new Commands();

    public Commands getDispatcher() { return dispatcher; }
}
