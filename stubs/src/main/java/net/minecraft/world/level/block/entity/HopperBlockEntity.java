// Stand-in for net.minecraft.world.level.block.entity.HopperBlockEntity (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The hopper's five slots; it holds items for the comparator to read but does not move them. */
public class HopperBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /** The comparator reading of a container: 0 when empty, otherwise 1 to 15 by fill. */
    public int getRedstoneSignal() {
        float fill = 0.0F;
        boolean any = false;
        for (ItemStack stack : items) {
            if (stack.isEmpty()) continue;
            fill += stack.getCount() / (float) Math.min(99, stack.getMaxStackSize());
            any = true;
        }
        fill /= items.size();
        return (int) Math.floor(fill * 14.0F) + (any ? 1 : 0);
    }
}
