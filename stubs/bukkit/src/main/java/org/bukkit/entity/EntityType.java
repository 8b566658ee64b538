// Stand-in for the Bukkit server (a host that is not rebuilt): entity kinds with their box width and height.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(0.6, 1.95), HUSK(0.6, 1.95), GIANT(3.6, 12), PLAYER(0.6, 1.8);

    final double width, height;

    EntityType(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
