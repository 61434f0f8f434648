// Stand-in for net.minecraft.world.level.block.entity.HopperBlockEntity (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The hopper's five slots; it holds items for the comparator to read but does not move them. */
public class HopperBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    // Its stacks are saved with its chunk, each under "Items" with its slot, item id and count.
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) continue;
            CompoundTag item = new CompoundTag();
            item.putByte("Slot", (byte) slot);
            item.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            item.putInt("count", stack.getCount());
            list.add(item);
        }
        tag.put("Items", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            ResourceLocation id = ResourceLocation.parse(item.getString("id"));
            items.set(item.getByte("Slot"), new ItemStack(BuiltInRegistries.ITEM.get(id), item.getInt("count")));
        }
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
