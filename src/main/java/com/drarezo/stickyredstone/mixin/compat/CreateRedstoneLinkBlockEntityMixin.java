/*
 * Feeds Create redstone link block entity signal events to the compat layer. transmit reports the
 * outgoing strength just before the link behaviour notifies of the change, setSignal reports the
 * received strength after it completes, and remove reports the entity first. The cast through
 * Object is needed because the mixin class is not a BlockEntity at compile time.
 */
package com.drarezo.stickyredstone.mixin.compat;

import com.drarezo.stickyredstone.compat.CreateRedstoneLinkCompat;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.simibubi.create.content.redstone.link.RedstoneLinkBlockEntity", remap = false)
public abstract class CreateRedstoneLinkBlockEntityMixin {
	/**
	 * Shift BEFORE the notifySignalChange call, so the compat side records the new strength before
	 * any notification goes out; strength is the value passed into transmit.
	 */
	@Inject(
		method = "transmit(I)V",
		at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/redstone/link/LinkBehaviour;notifySignalChange()V", shift = At.Shift.BEFORE),
		require = 1)
	private void chromaticRedstone$trackWirelessTransmission(int strength, CallbackInfo ci) {
		CreateRedstoneLinkCompat.transmittedSignalChanging((BlockEntity)(Object)this, strength);
	}

	/**
	 * TAIL so the received strength is reported after setSignal's own body has run.
	 */
	@Inject(method = "setSignal(I)V", at = @At("TAIL"), require = 1)
	private void chromaticRedstone$trackWirelessColor(int strength, CallbackInfo ci) {
		CreateRedstoneLinkCompat.receivedSignalChanged((BlockEntity)(Object)this, strength);
	}

	@Inject(method = "remove()V", at = @At("HEAD"), require = 1)
	private void chromaticRedstone$removeWirelessColor(CallbackInfo ci) {
		CreateRedstoneLinkCompat.remove((BlockEntity)(Object)this);
	}
}
