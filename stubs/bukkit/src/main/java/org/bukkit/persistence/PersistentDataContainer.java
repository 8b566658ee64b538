// Stand-in for the Bukkit server (a host that is not rebuilt): values an entity keeps under namespaced keys.
package org.bukkit.persistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new ConcurrentHashMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key, value);
    }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return type.type().isInstance(values.get(key));
    }
}
