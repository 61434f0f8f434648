/*
 * Routes signal queries for blocks of the related redstone mods to those mods' own code, found by
 * reflection. A class-name prefix decides which mod owns a block. Classes outside the two foreign
 * packages map to the LOCAL sentinel, and queries for them return -1 so the caller computes the
 * value itself. Foreign owners get an Access of method handles, resolved once per class through a
 * ClassValue, and vanilla diodes are sent to whichever mod VanillaOwner picks unless that owner is
 * this mod. Reflection failures surface as IllegalStateException, while Errors are rethrown
 * unchanged.
 */
package com.drarezo.stickyredstone.compat;

import com.drarezo.stickyredstone.signal.SignalChannel;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLLoader;

/** Reads signal output from the companion mods that are present. */
public final class CompanionSignals {
    /**
     * Caches by Block instance and stores -1 for non-components, so the name checks run once per
     * block; a read that throws stores nothing.
     */
    private static final ConcurrentMap<Block, Integer> COMPONENT_MASKS = new ConcurrentHashMap<>();

    private CompanionSignals() {}

    /** Returns a companion component's channel mask, or -1 for any other block. */
    public static int foreignComponentMask(BlockState state) {
        return COMPONENT_MASKS.computeIfAbsent(state.getBlock(), block -> {
            Class<?> type = block.getClass();
            String owner = ownerPackage(type.getName());

            // Blocks from unrecognized packages or from this mod are never treated as foreign
            // components.
            if (owner == null || owner.equals("com.drarezo.stickyredstone")) {
                return -1;
            }

            // Identify the component by class name instead of calling an optional mod's game content directly.
            String name = type.getSimpleName();
            // Only these five class names are read; any other companion block, dust included, gets
            // -1.
            if (!name.equals("ChromaticTorchBlock")
                    && !name.equals("ChromaticWallTorchBlock")
                    && !name.equals("ChromaticCeilingTorchBlock")
                    && !name.equals("ChromaticTargetBlock")
                    && !name.equals("ChromaticSignalBlock")) {
                return -1;
            }

            try {
                // The component's mask() returns an object whose bits() gives the int channel mask
                // returned to callers.
                Object mask = type.getMethod("mask").invoke(block);
                return (int) mask.getClass().getMethod("bits").invoke(mask);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot read companion component channels", exception);
            }
        });
    }

    /**
     * Caches one Access per block class; classes owned by this mod or by no known companion get
     * LOCAL without any reflection.
     */
    private static final ClassValue<Access> ACCESS = new ClassValue<>() {
        @Override
        protected Access computeValue(Class<?> type) {
            String owner = ownerPackage(type.getName());

            return owner == null || owner.equals("com.drarezo.stickyredstone")
                ? Access.LOCAL
                : resolve(owner);
        }
    };

    /**
     * Decides whether this mod handles a diode itself. Vanilla blocks belong to this mod only when
     * VanillaOwner chose sticky_redstone, blocks in the other companion namespaces belong to their
     * own mod, and blocks from any other namespace count as owned. For example, a
     * chromatic_redstone block gives false.
     */
    public static boolean ownsDiode(BlockState state) {
        String namespace = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace();

        // Reading VanillaOwner.ID initializes the holder, which also resolves its Access when the
        // owner is another mod.
        if (namespace.equals("minecraft")) {
            return VanillaOwner.ID.equals("sticky_redstone");
        }

        return !isCompanion(namespace) || namespace.equals("sticky_redstone");
    }

    /** Reads a companion mod's signal, or returns -1 for a local block. */
    public static int foreignSignal(
        Level level,
        BlockPos pos,
        BlockState state,
        Direction side,
        SignalChannel channel,
        boolean strong
    ) {
        // Vanilla classes resolve to LOCAL here; the check below then sends vanilla diodes this
        // mod does not own to the chosen companion.
        Access access = ACCESS.get(state.getBlock().getClass());

        if (state.getBlock() instanceof DiodeBlock
                && BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("minecraft")
                && !ownsDiode(state)) {
            access = VanillaOwner.ACCESS;
        }

        // A result of -1 tells the caller to compute the signal locally; otherwise the companion's
        // value is returned.
        return access == Access.LOCAL
            ? -1
            : access.read(level, pos, side, channel, strong);
    }

    /** Reads a colored dust on another owner's support face, or -1 for a local dust. */
    public static int foreignWirePower(
        Level level,
        BlockPos pos,
        BlockState state,
        Direction support,
        SignalChannel channel
    ) {
        // wirePower is called with level, pos, support face and the foreign channel; the channel
        // slot is null when the companion has no constant of that name.
        Access access = ACCESS.get(state.getBlock().getClass());

        if (access == Access.LOCAL) {
            return -1;
        }

        try {
            return (int) access.wirePower.invoke(
                level,
                pos,
                support,
                access.channels[channel.ordinal()]);
        } catch (Throwable exception) {
            // Errors propagate unchanged, and every other Throwable from MethodHandle.invoke is
            // wrapped.
            if (exception instanceof Error error) {
                throw error;
            }

            throw new IllegalStateException("Cannot read a companion wire face", exception);
        }
    }

    /** Reports whether a foreign dust serves a support face, or -1 for a local dust. */
    public static int foreignHasChannel(
        BlockGetter level,
        BlockPos pos,
        BlockState state,
        Direction support,
        SignalChannel channel
    ) {
        // Returns an int rather than a boolean so -1 can mark a local dust, while 1 and 0 carry
        // the companion's answer.
        Access access = ACCESS.get(state.getBlock().getClass());

        if (access == Access.LOCAL) {
            return -1;
        }

        try {
            return (boolean) access.hasChannel.invoke(
                level,
                pos,
                support,
                access.channels[channel.ordinal()])
                ? 1
                : 0;
        } catch (Throwable exception) {
            if (exception instanceof Error error) {
                throw error;
            }

            throw new IllegalStateException("Cannot read a companion wire face", exception);
        }
    }

    /**
     * Lists the registry namespaces of the mod family, this one included, for ownsDiode.
     */
    private static boolean isCompanion(String namespace) {
        return namespace.equals("chromatic_redstone")
            || namespace.equals("aquatic_redstone")
            || namespace.equals("sticky_redstone");
    }

    /**
     * Matching with a trailing dot counts only classes inside one of these packages; the first
     * match wins, and null means an unrelated class.
     */
    private static String ownerPackage(String className) {
        for (String owner : new String[] {
            "com.drarezo.chromaticfocused",
            "com.drarezo.waterproofredstone",
            "com.drarezo.stickyredstone"}) {
            if (className.startsWith(owner + ".")) {
                return owner;
            }
        }

        return null;
    }

    /**
     * Each companion must expose the same layout: signal.ChromaticSignals with weakSignal and
     * directSignal, signal.SignalChannel, and block.ChromaticDustBlock with powerOnSupport and
     * hasChannelOnSupport. Any missing piece fails the whole resolution.
     */
    private static Access resolve(String owner) {
        try {
            ClassLoader loader = CompanionSignals.class.getClassLoader();
            Class<?> signals = Class.forName(owner + ".signal.ChromaticSignals", false, loader);
            Class<?> channel = Class.forName(owner + ".signal.SignalChannel", false, loader);
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle weak = lookup.unreflect(signals.getMethod(
                "weakSignal",
                Level.class,
                BlockPos.class,
                Direction.class,
                channel));
            MethodHandle direct = lookup.unreflect(signals.getMethod(
                "directSignal",
                Level.class,
                BlockPos.class,
                Direction.class,
                channel));
            // Holds the foreign channel constants indexed by local ordinal through name matching;
            // a foreign name unknown locally throws IllegalArgumentException, which is not caught
            // here.
            Object[] channels = new Object[SignalChannel.values().length];

            for (Object constant : channel.getEnumConstants()) {
                SignalChannel neutral = SignalChannel.valueOf(((Enum<?>) constant).name());
                channels[neutral.ordinal()] = constant;
            }

            Class<?> dust = Class.forName(owner + ".block.ChromaticDustBlock", false, loader);
            MethodHandle wirePower = lookup.unreflect(dust.getMethod(
                "powerOnSupport",
                Level.class,
                BlockPos.class,
                Direction.class,
                channel));
            MethodHandle hasChannel = lookup.unreflect(dust.getMethod(
                "hasChannelOnSupport",
                BlockGetter.class,
                BlockPos.class,
                Direction.class,
                channel));

            return new Access(weak, direct, channels, wirePower, hasChannel);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot resolve redstone companion signal API: " + owner, exception);
        }
    }

    private static final class VanillaOwner {
        /**
         * Picks the owner of vanilla diodes by presence: chromatic_redstone first, then
         * sticky_redstone, and aquatic_redstone as the fallback.
         */
        private static final String ID = FMLLoader.getLoadingModList().getModFileById("chromatic_redstone") != null
            ? "chromatic_redstone"
            : FMLLoader.getLoadingModList().getModFileById("sticky_redstone") != null
                ? "sticky_redstone"
                : "aquatic_redstone";
        /**
         * LOCAL when this mod owns diodes; otherwise the Access is resolved during holder
         * initialization, so a failed resolve makes VanillaOwner fail to initialize.
         */
        private static final Access ACCESS = ID.equals("sticky_redstone")
            ? Access.LOCAL
            : resolve(ID.equals("chromatic_redstone")
                ? "com.drarezo.chromaticfocused"
                : ID.equals("sticky_redstone")
                    ? "com.drarezo.stickyredstone"
                    : "com.drarezo.waterproofredstone");
    }
    /**
     * Holds the method handles for one companion plus its channel constants, indexed by local
     * SignalChannel ordinal.
     */
    private record Access(
        MethodHandle weak,
        MethodHandle direct,
        Object[] channels,
        MethodHandle wirePower,
        MethodHandle hasChannel
    ) {
        /**
         * Sentinel compared by identity; its null handles are never invoked because every caller
         * returns -1 first.
         */
        private static final Access LOCAL = new Access(null, null, null, null, null);

        /**
         * strong selects directSignal, otherwise weakSignal; the result is the companion's value
         * for that side and channel.
         */
        int read(Level level, BlockPos pos, Direction side, SignalChannel channel, boolean strong) {
            try {
                return (int) (strong ? direct : weak).invoke(
                    level,
                    pos,
                    side,
                    channels[channel.ordinal()]);
            } catch (Throwable exception) {
                if (exception instanceof Error error) {
                    throw error;
                }

                throw new IllegalStateException("Cannot read redstone companion signal", exception);
            }
        }
    }
}
