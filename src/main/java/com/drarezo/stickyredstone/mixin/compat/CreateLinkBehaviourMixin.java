/*
 * Hooks Create's link behaviour so the compat index follows each link through its lifetime. The
 * link is reported after it finishes initializing and after each frequency change, and reported as
 * unloaded before unload runs. @Pseudo lets the mixin load when the target class is absent, while
 * require = 1 makes a missing target method a hard failure.
 */
package com.drarezo.stickyredstone.mixin.compat;

import com.drarezo.stickyredstone.compat.CreateRedstoneLinkCompat;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.simibubi.create.content.redstone.link.LinkBehaviour", remap = false)
public abstract class CreateLinkBehaviourMixin {
	/**
	 * RETURN so the link is indexed only once initialize has finished setting it up.
	 */
	@Inject(method = "initialize()V", at = @At("RETURN"), require = 1)
	private void chromaticRedstone$indexInitializedLink(CallbackInfo ci) {
		CreateRedstoneLinkCompat.linkChanged(this);
	}

	@Inject(method = "setFrequency(ZLnet/minecraft/world/item/ItemStack;)V", at = @At("RETURN"), require = 1)
	private void chromaticRedstone$reindexFrequency(boolean first, ItemStack stack, CallbackInfo ci) {
		CreateRedstoneLinkCompat.linkChanged(this);
	}

	/**
	 * HEAD rather than RETURN so the compat index is told before the rest of unload runs.
	 */
	@Inject(method = "unload()V", at = @At("HEAD"), require = 1)
	private void chromaticRedstone$discardUnloadedLink(CallbackInfo ci) {
		CreateRedstoneLinkCompat.linkUnloaded(this);
	}
}
