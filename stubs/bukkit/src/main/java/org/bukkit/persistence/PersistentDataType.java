// Stand-in for the Bukkit server (a host that is not rebuilt): the kind of a value kept in persistent data.
package org.bukkit.persistence;

public record PersistentDataType<Z>(Class<Z> type) {
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
}
