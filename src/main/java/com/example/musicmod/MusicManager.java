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

    public static Set<MusicZone> getRegions() {
        synchronized (regions) {
            return Collections.unmodifiableSet(new HashSet<>(regions));
        }
    }

    public static Set<MusicZone> getZonesNear(double x, double y, double z, String dimension) {
        Set<MusicZone> nearby = new HashSet<>();
        synchronized(regions){
            for(MusicZone z2 : regions){
                if (z2.getDimension() == null || !z2.getDimension().equals(dimension)) continue;
                double dx = x - z2.getX();
                double dy = y - z2.getY();
                double dz = z - z2.getZ();
                double distSq = dx*dx + dy*dy + dz*dz;
                if(distSq <= z2.getRange() * z2.getRange()) {
                    nearby.add(z2);
                }
            }
        }
        return nearby;
    }
}
