// Stand-in for the Bukkit server (a host that is not rebuilt): a player; ops have every permission, other players none.
// Players move only when teleported, and stay in the world at 0 health.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public List<String> getMessages() { return messages; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void tick() { }

    @Override
    protected void die() { }
}
