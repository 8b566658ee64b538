// Stand-in for the Bukkit server (a host that is not rebuilt): an axis-aligned box.
package org.bukkit.util;

public class BoundingBox {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** Grows this box by the vector's amounts on each side. */
    public BoundingBox expand(Vector by) {
        minX -= by.getX();
        minY -= by.getY();
        minZ -= by.getZ();
        maxX += by.getX();
        maxY += by.getY();
        maxZ += by.getZ();
        return this;
    }

    public boolean overlaps(BoundingBox o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }
}
