/*
 * Carries one zone's fields, which Gson fills and writes by field name, so JSON keys must match
 * them.
 */
package com.example.musicmod.server;

public class MusicZone {
    private String name, url, dimension;
    private double x, y, z;
    private int range;

    public String getName() { return name; }
    public String getDimension() { return dimension; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getRange() { return range; }
}
