// Stand-in for the Minecraft client's main: starts the mod, ticks, runs typed commands.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;
import static net.minecraftforge.event.TickEvent.*;

public class Main {
    public static void main(String[] args) throws Exception {
        Minecraft player = Minecraft.m_91087_();
        player.f_91074_ = player;
        Class.forName(args[0]).getConstructor().newInstance();
        RegisterClientCommandsEvent commands = new RegisterClientCommandsEvent();
        EVENT_BUS.post(commands);
        // Ticks run every 50 ms on this executor's own thread, not on the client's main thread as
        // in the game.
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            EVENT_BUS.post(new ClientTickEvent(Phase.START));
            EVENT_BUS.post(new ClientTickEvent(Phase.END));
        }, 0, 50, TimeUnit.MILLISECONDS);
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine().trim()).equals("quit"); ) {
            String[] words = line.split(" +");
            try {
                if (words[0].equals("tp")) {
                    player.x = Double.parseDouble(words[1]);
                    player.y = Double.parseDouble(words[2]);
                    player.z = Double.parseDouble(words[3]);
                } else if (words[0].startsWith("/")) {
                    commands.getDispatcher().execute(words[0].substring(1));
                }
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
        EVENT_BUS.post(new ServerStoppingEvent());
        System.exit(0);
    }
}
