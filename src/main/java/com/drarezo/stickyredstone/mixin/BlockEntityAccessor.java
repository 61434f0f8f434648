/*
 * Mixin accessor that replaces a block entity's type field; @Mutable lifts the final modifier so
 * the generated setter can write it.
 */
package com.drarezo.stickyredstone.mixin;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BlockEntity.class)
public interface BlockEntityAccessor {
    @Accessor("type")
    @Mutable
    void chromaticRedstone$setType(BlockEntityType<?> type);
}
