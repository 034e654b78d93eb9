/*
 * Drives MusicMod through the stub Minecraft and Forge classes: host makes the shared client its
 * own player, builds the mod and registers its commands, and each test toggles the web server with
 * the minetube command and talks to it on port 8080. All tests share one mod and server, so each
 * runs the command again at its end.
 */
package com.example.musicmod;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent.ClientTickEvent;
import net.minecraftforge.event.TickEvent.Phase;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.*;

import java.net.*;
import java.net.http.*;
import java.util.*;

import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;
import static org.junit.jupiter.api.Assertions.*;

class MusicModTest {
    static final Minecraft player = Minecraft.m_91087_();
    static final RegisterClientCommandsEvent commands = new RegisterClientCommandsEvent();

    @BeforeAll
    static void host() {
        player.f_91074_ = player;
        new MusicMod();
        EVENT_BUS.post(commands);
    }

    static int minetube() {
        return commands.getDispatcher().execute("minetube");
    }

    static HttpResponse<String> request(String method, String path, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:8080" + path))
            .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    static void tick(Phase phase, double x) {
        player.x = x;
        EVENT_BUS.post(new ClientTickEvent(phase));
    }

    @Test
    void minetubeServesPageAndSessionUntilRunAgain() throws Exception {
        assertEquals(1, minetube());
        assertTrue(request("GET", "/", "").body().contains("MineTube"));
        String session = request("GET", "/session", "").body();
        assertTrue(session.contains("Dev") && session.contains(player.uuid.toString()));
        player.f_91074_ = null;
        // With no player set, /session answers 403.
        assertEquals(403, request("GET", "/session", "").statusCode());
        player.f_91074_ = player;
        minetube();
        // The second run stopped the server, so the connection is refused.
        assertThrows(ConnectException.class, () -> request("GET", "/", ""));
        try (ServerSocket taken = new ServerSocket(8080)) {
            // With port 8080 already held, starting fails and the command returns 0.
            assertEquals(0, minetube());
        }
    }

    @Test
    void serverStoppingStopsTheWebServer() {
        minetube();
        EVENT_BUS.post(new ServerStoppingEvent());
        assertThrows(ConnectException.class, () -> request("GET", "/", ""));
        minetube(); // resets MusicMod's flag
    }

    /**
     * events.next() blocks until a line arrives, so a missing event fails the test after ten
     * seconds instead of hanging.
     */
    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void zoneAddedOnThePagePlaysOnceFromItsEdgeAndStopsPastIt() throws Exception {
        minetube();
        assertEquals(400, request("POST", "/zones", "{oops").statusCode());
        request("POST", "/zones", "{'name':'Nowhere'}");
        // Hall sits at x 2000 with range 5 in the overworld; its y and z default to 0, as do the
        // player's.
        request("POST", "/zones", "{'name':'Hall','dimension':'minecraft:overworld','x':2000,'range':5}");
        assertTrue(request("GET", "/zones", "").body().contains("\"name\":\"Hall\""));
        // Each server-sent event arrives as a data line followed by a blank line, hence the extra
        // next() per expected message.
        Iterator<String> events = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:8080/events")).build(),
            HttpResponse.BodyHandlers.ofLines()).body().iterator();
        // Trace: the nether tick sends only coords; overworld 2005 sends coords then play for
        // Hall, the test expecting the edge to count; 2004 sends only coords since Hall already
        // plays; the START tick sends nothing; 2005.01 sends coords then stop.
        player.dimension = "minecraft:the_nether";
        tick(Phase.END, 2005);
        player.dimension = "minecraft:overworld";
        tick(Phase.END, 2005);
        tick(Phase.END, 2004);
        tick(Phase.START, 5000);
        tick(Phase.END, 2005.01);
        for (String expected : List.of("the_nether", "\"x\":2005.0", "\"name\":\"Hall\"", "\"x\":2004.0", "\"x\":2005.01", "\"type\":\"stop\"")) {
            assertTrue(events.next().contains(expected), expected);
            events.next();
        }
        minetube();
    }
}
