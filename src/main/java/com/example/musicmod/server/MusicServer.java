/*
 * Runs a local HTTP server that serves one HTML page, accepts and lists music zones at /zones, and
 * pushes JSON messages to open pages as server-sent events at /events. Callers pass player
 * positions to broadcastCoords, which sends a coords message and, comparing MusicManager's nearby
 * zones with the playing map of player to zone, sends play or stop when the player's zone changes.
 * The events and broadcast methods share the stream set under the object's lock. The zone callback
 * must be set before any POST reaches /zones.
 */
package com.example.musicmod.server;

import com.example.musicmod.MusicManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MusicServer {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Set<OutputStream> streams = new HashSet<>();
    private final Map<String, MusicZone> playing = new HashMap<>();
    private Consumer<MusicZone> onZoneAdded;

    public MusicServer(int port) throws IOException {
        byte[] page = MusicServer.class.getResourceAsStream("/assets/musicmod/index.html").readAllBytes();
        // Binding to localhost makes the server reachable only from this machine; backlog 0 lets
        // the system choose its default.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            send(exchange, 200, page);
        });
        server.createContext("/zones", this::zones);
        server.createContext("/events", this::events);
    }

    public void startServer() { server.start(); }
    public void stopServer() { server.stop(0); } // ends the event streams too
    public void addHttpContext(String path, HttpHandler handler) { server.createContext(path, handler); }
    public void setOnZoneAdded(Consumer<MusicZone> onZoneAdded) { this.onZoneAdded = onZoneAdded; }

    public void broadcastCoords(double x, double y, double z, String playerId, String dimension) {
        broadcast(Map.of("type", "coords", "player", playerId, "x", x, "y", y, "z", z, "dimension", dimension));
        Set<MusicZone> zones = MusicManager.getZonesNear(x, y, z, dimension);
        // A player leaving every zone gets stop; one whose current zone is still near keeps its
        // song even where zones overlap; otherwise the first zone the set's iterator yields is
        // played.
        if (zones.isEmpty() && playing.containsKey(playerId)) {
            stopSongForZone(playerId);
        } else if (!zones.isEmpty() && !zones.contains(playing.get(playerId))) {
            playSongForZone(zones.iterator().next(), playerId);
        }
    }

    public void playSongForZone(MusicZone zone, String playerId) {
        playing.put(playerId, zone);
        broadcast(Map.of("type", "play", "player", playerId, "zone", zone));
    }

    public void stopSongForZone(String playerId) {
        playing.remove(playerId);
        broadcast(Map.of("type", "stop", "player", playerId));
    }

    private synchronized void broadcast(Map<String, Object> message) {
        // Each frame is "data: " plus the JSON and a blank line, which ends one server-sent event;
        // Map.of throws NullPointerException if playerId or dimension is null.
        byte[] bytes = ("data: " + gson.toJson(message) + "\n\n").getBytes(UTF_8);
        streams.removeIf(stream -> {
            try {
                stream.write(bytes);
                stream.flush();
                return false;
            } catch (IOException e) {
                return true;
            }
        });
    }

    private synchronized void events(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "text/event-stream");
        // Length 0 makes the response chunked and open-ended, and the exchange stays open so
        // broadcast can keep writing to its body.
        exchange.sendResponseHeaders(200, 0);
        streams.add(exchange.getResponseBody());
    }

    private void zones(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                // Gson reads leniently, so single-quoted JSON passes; an empty body gives null and
                // malformed JSON throws JsonParseException, both answered with an empty 400.
                MusicZone zone = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), UTF_8), MusicZone.class);
                if (zone == null) throw new JsonParseException("No zone");
                onZoneAdded.accept(zone);
            }
            send(exchange, 200, gson.toJson(MusicManager.getRegions()).getBytes(UTF_8));
        } catch (JsonParseException e) {
            send(exchange, 400, new byte[0]);
        }
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
