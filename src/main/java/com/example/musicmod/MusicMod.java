/*
 * Adds a "minetube" client command that starts or stops a local music server on port 8080. The
 * server serves the current session's username and uuid over HTTP and adds each zone it reports to
 * MusicManager. While the server runs, every client tick sends the position, id and dimension of
 * f_91074_ to it. The static event handlers reach the one instance through the static field set in
 * the constructor.
 */
package com.example.musicmod;

import com.example.musicmod.server.MusicServer;
import com.example.musicmod.server.MusicZone;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("musicmod")
public class MusicMod {
    /**
     * Non-null only between a start that got past construction and the next successful stop.
     */
    private MusicServer localServer;
    private boolean serverStarted = false;

    private static MusicMod instance;

    public MusicMod() {
        // Must be set before the listeners below can fire, because every handler reads its state
        // through getInstance().
        instance = this;

        MinecraftForge.EVENT_BUS.addListener(MusicMod::onRegisterClientCommands);
        MinecraftForge.EVENT_BUS.addListener(MusicMod::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(MusicMod::onServerStopping);
    }

    public static MusicMod getInstance() {
        return instance;
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("minetube")
                .executes(ctx -> getInstance().toggleServerClient())
        );
    }

    /**
     * Each call flips between starting and stopping and returns 1 on success or 0 on failure as
     * the command's result.
     */
    public int toggleServerClient() {
        if (!serverStarted) {
            try {
                // The fixed port must stay in step with the localhost:8080 link sent in chat
                // below.
                localServer = new MusicServer(8080);
                // Each zone the server reports joins the shared MusicManager set, so later
                // getZonesNear queries can find it.
                localServer.setOnZoneAdded(region -> {
                    MusicManager.addRegion(region);
                    System.out.println("[MineTube][client] Zone dynamically added: " + region.getName());
                });
                localServer.startServer();
                // Set only after startServer returns, so an exception from construction or start
                // leaves serverStarted false and the next call tries to start again.
                serverStarted = true;

                localServer.addHttpContext("/session", exchange -> {
                    try {
                        // Only GET is answered, and any other method gets a 405.
                        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                            exchange.sendResponseHeaders(405, -1);
                            exchange.close();
                            return;
                        }

                        Minecraft mc = Minecraft.m_91087_();
                        // With no f_91074_ there is no session to report, so the reply is 403.
                        if (mc.f_91074_ == null) {
                            exchange.sendResponseHeaders(403, -1);
                            exchange.close();
                            return;
                        }

                        String username = mc.f_91074_.m_7755_().getString();
                        String uuid = mc.f_91074_.m_20148_().toString();

                        Map<String, String> session = Map.of(
                            "username", username,
                            "uuid", uuid
                        );

                        // The body is a JSON object with the two keys username and uuid.
                        String json = new Gson().toJson(session);
                        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                        // The length is the UTF-8 byte count, not the string length, so names with
                        // multibyte characters are not cut short.
                        exchange.sendResponseHeaders(200, bytes.length);
                        exchange.getResponseBody().write(bytes);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while building or sending the reply is logged and answered
                        // with 500.
                        exchange.sendResponseHeaders(500, 0);
                    } finally {
                        exchange.close();
                    }
                });

                // The chat link is sent only when f_91074_ exists, while the server starts either
                // way.
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Component clickable = Component.m_237113_("MineTube (client) launched! Click here to open web UI")
                        .m_130938_(style -> style
                            .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, "http://localhost:8080"))
                            .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_,
                                Component.m_237113_("Open MineTube in your browser")
                            ))
                        );
                    Minecraft.m_91087_().f_91074_.m_5661_(clickable, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Failed to start MineTube (client): " + e.getMessage()), false);
                }
                return 0;
            }
        } else {
            try {
                if (localServer != null) {
                    localServer.stopServer();
                }
                // Both fields are reset even when localServer was already null, so the next call
                // starts a fresh server.
                localServer = null;
                serverStarted = false;
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("MineTube (client) stopped."), false);
                }
            } catch (Exception e) {
                // If stopServer throws, the reset above is skipped, so the toggle still counts as
                // started and the next call tries to stop again.
                e.printStackTrace();
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Failed to stop MineTube (client): " + e.getMessage()), false);
                }
                return 0;
            }
        }
        return 1;
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acts once per tick, only in the END phase.
        if (event.phase != TickEvent.Phase.END) return;

        MusicMod mod = getInstance();
        // Nothing is sent unless the command has started the server.
        if (!mod.serverStarted || mod.localServer == null) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        double x = mc.f_91074_.m_20185_();
        double y = mc.f_91074_.m_20186_();
        double z = mc.f_91074_.m_20189_();
        // Falls back to the m_7755_ string when m_20148_ returns null.
        String playerId = mc.f_91074_.m_20148_() != null ? mc.f_91074_.m_20148_().toString() : mc.f_91074_.m_7755_().getString();
        String dimension = mc.f_91074_.m_9236_().m_46472_().m_135782_().toString();

        // Catching Throwable keeps a failed broadcast from escaping the tick handler, so the send
        // is simply tried again on the next tick.
        try {
            mod.localServer.broadcastCoords(x, y, z, playerId, dimension);
        } catch (Throwable t) {
            System.err.println("[MineTube] broadcastCoords (client) failed: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Stops any running local server when the server shuts down and logs any failure.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        MusicMod mod = getInstance();
        if (mod.localServer != null) {
            try {
                mod.localServer.stopServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up broadcastCoords by reflection at run time and does nothing for a null server.
     */
    private static void invokeBroadcastCoords(MusicServer srv, double x, double y, double z, String playerId, String dimension) throws Exception {
        if (srv == null) return;
        var m = srv.getClass().getMethod("broadcastCoords",
            double.class, double.class, double.class, String.class, String.class);
        m.invoke(srv, x, y, z, playerId, dimension);
    }

    private static void invokePlaySongForZone(MusicServer srv, MusicZone zone, String playerId) throws Exception {
        if (srv == null) return;
        var cls = srv.getClass();
        // Tries the two-argument playSongForZone first and falls back to the zone-only overload if
        // the server class has no such method.
        try {
            var m = cls.getMethod("playSongForZone", MusicZone.class, String.class);
            m.invoke(srv, zone, playerId);
        } catch (NoSuchMethodException e) {
            var m2 = cls.getMethod("playSongForZone", MusicZone.class);
            m2.invoke(srv, zone);
        }
    }

    private static void invokeStopSongForZone(MusicServer srv, String playerId) throws Exception {
        if (srv == null) return;
        var cls = srv.getClass();
        // Tries stopSongForZone with a player id first and falls back to the no-argument overload.
        try {
            var m = cls.getMethod("stopSongForZone", String.class);
            m.invoke(srv, playerId);
        } catch (NoSuchMethodException e) {
            var m2 = cls.getMethod("stopSongForZone");
            m2.invoke(srv);
        }
    }

}
