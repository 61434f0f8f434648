/*
 * Classifies Create blocks that respond to redstone, so callers can treat them as signal
 * receivers. A block qualifies only under the create namespace and never as redstone_link. Past
 * those checks, any one of three tests is enough: its path is listed, its state has a property
 * named powered, or its class or a superclass is a listed receiver class, with that last result
 * cached per block class.
 */
package com.drarezo.stickyredstone.compat;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Detects Create blocks that react to redstone input. */
public final class CreateSignalReceiverCompat {
    /**
     * Exact binary class names compared with Class.getName; subclasses of these match through the
     * superclass walk in matchesReceiverClass.
     */
    private static final Set<String> RECEIVER_CLASSES = Set.of(
        "com.simibubi.create.content.contraptions.chassis.StickerBlock",
        "com.simibubi.create.content.contraptions.mounted.CartAssemblerBlock",
        "com.simibubi.create.content.decoration.slidingDoor.SlidingDoorBlock",
        "com.simibubi.create.content.decoration.steamWhistle.WhistleBlock",
        "com.simibubi.create.content.equipment.bell.AbstractBellBlock",
        "com.simibubi.create.content.kinetics.chainDrive.ChainDriveBlock",
        "com.simibubi.create.content.kinetics.chainDrive.ChainGearshiftBlock",
        "com.simibubi.create.content.kinetics.gantry.GantryShaftBlock",
        "com.simibubi.create.content.kinetics.transmission.ClutchBlock",
        "com.simibubi.create.content.kinetics.transmission.GearshiftBlock",
        "com.simibubi.create.content.kinetics.transmission.sequencer.SequencedGearshiftBlock",
        "com.simibubi.create.content.logistics.chute.SmartChuteBlock",
        "com.simibubi.create.content.logistics.funnel.AbstractFunnelBlock",
        "com.simibubi.create.content.logistics.packager.PackagerBlock",
        "com.simibubi.create.content.logistics.redstoneRequester.RedstoneRequesterBlock",
        "com.simibubi.create.content.redstone.rail.ControllerRailBlock",
        "com.simibubi.create.content.trains.signal.SignalBlock");

    /**
     * Registry paths under the create namespace that count as receivers even when the property and
     * class tests would not catch them.
     */
    private static final Set<String> RECEIVER_IDS = Set.of(
        "adjustable_chain_gearshift",
        "contraption_controls",
        "deployer",
        "mechanical_arm",
        "mechanical_crafter",
        "portable_storage_interface",
        "redstone_requester",
        "sequenced_gearshift",
        "weighted_ejector");

    /**
     * Caches only the superclass-walk result; the id and property tests run on every call.
     */
    private static final ConcurrentMap<Class<?>, Boolean> CLASS_CACHE = new ConcurrentHashMap<>();

    private CreateSignalReceiverCompat() {}

    /**
     * Short-circuit order matters: the redstone_link exclusion overrides every other test, and the
     * cached class walk runs only when the id and property tests fail. For example,
     * create:deployer is true from RECEIVER_IDS alone.
     */
    public static boolean isReceiver(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());

        return "create".equals(id.getNamespace())
            && !"redstone_link".equals(id.getPath())
            && (RECEIVER_IDS.contains(id.getPath())
                || hasPoweredProperty(state)
                || CLASS_CACHE.computeIfAbsent(state.getBlock().getClass(),
                    CreateSignalReceiverCompat::matchesReceiverClass));
    }

    /**
     * Matches by name only, whatever the property's value type.
     */
    private static boolean hasPoweredProperty(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            if ("powered".equals(property.getName())) {
                return true;
            }
        }

        return false;
    }

    /** Walks the superclass chain; interfaces are not checked. */
    private static boolean matchesReceiverClass(Class<?> type) {
        // Starts at the block's own class and stops after Object, whose superclass is null.
        for (Class<?> candidate = type; candidate != null; candidate = candidate.getSuperclass()) {
            if (RECEIVER_CLASSES.contains(candidate.getName())) {
                return true;
            }
        }

        return false;
    }
}
