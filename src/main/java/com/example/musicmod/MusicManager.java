/*
 * Holds one process-wide set of music zones behind static methods. Callers add or remove zones,
 * take snapshot copies, or ask which zones in a given dimension contain a point within each zone's
 * range. All reads that iterate the set hold its lock, so they never see a half-made change.
 */
package com.example.musicmod;

import com.example.musicmod.server.MusicZone;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MusicManager {
    private static final Set<MusicZone> regions = Collections.synchronizedSet(new HashSet<>());

    public static void addRegion(MusicZone region) {
        if (region != null) regions.add(region);
    }

    public static void removeRegion(MusicZone region) {
        if (region != null) regions.remove(region);
    }

    /**
     * Returns a read-only copy taken under the lock, so callers can iterate it while other threads
     * change the live set.
     */
    public static Set<MusicZone> getRegions() {
        synchronized (regions) {
            return Collections.unmodifiableSet(new HashSet<>(regions));
        }
    }

    public static Set<MusicZone> getZonesNear(double x, double y, double z, String dimension) {
        Set<MusicZone> nearby = new HashSet<>();
        synchronized(regions){
            for(MusicZone zone : regions){
                // Zones with a null dimension never match, and dimension names must match exactly.
                if (zone.getDimension() == null || !zone.getDimension().equals(dimension)) continue;
                double dx = x - zone.getX();
                double dy = y - zone.getY();
                double dz = z - zone.getZ();
                double distSq = dx*dx + dy*dy + dz*dz;
                // Squared distances are compared, so no square root is needed; a point offset by
                // 3, 4, 0 has distSq 25 and falls inside a zone of range 5.
                if(distSq <= zone.getRange() * zone.getRange()) {
                    nearby.add(zone);
                }
            }
        }
        return nearby;
    }
}
