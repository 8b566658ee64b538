package eu.m724.giants;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.inventory.ItemStack;

/**
 * An item a Giant drops on death with probability chance, in an amount from min to max inclusive.
 */
public class Drop {
    final ItemStack itemStack;
    final int min;
    final int max;
    final double chance;

    public Drop(ItemStack itemStack, int min, int max, double chance) {
        this.itemStack = itemStack;
        this.min = min;
        this.max = max;
        this.chance = chance;
    }

    /**
     * @return a copy of the item with an amount drawn from min to max inclusive
     */
    public ItemStack generateItemStack() {
        ItemStack generated = itemStack.clone();
        generated.setAmount(ThreadLocalRandom.current().nextInt(min, max + 1));
        return generated;
    }
}
