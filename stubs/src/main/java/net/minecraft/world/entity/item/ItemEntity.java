// Stand-in for net.minecraft.world.entity.item.ItemEntity (Minecraft 1.21.1): a dropped item stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25F, 0.25F);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the pickup delay counts down here; Minecraft's tick also moves, ages and merges the
        // item.
        if (pickupDelay > 0) pickupDelay--;
    }
}
