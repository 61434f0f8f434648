/*
 * Bridges colored dust to the Chromatic Redstone mod, whose namespace is chromatic_redstone,
 * without importing any of its classes. Dust items and dust blocks are recognized by registry id
 * and mapped to a ChannelMask through one shared table, and the same table answers the reverse
 * lookup from mask to item. Filter reads first check that the mod is loaded and that its filter
 * setting is on. Only then do they touch the nested FilterAccess holder, whose static block
 * resolves the foreign methods once. Signal reads go through a cache of SignalAccess keyed by
 * block class, and any runtime failure becomes a zero signal with only the first failure logged.
 */
package com.drarezo.stickyredstone.compat;

import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterEndpoint;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Adapts the colored wire to Chromatic Focused's neutral signal API. */
public final class ChromaticFocusedCompat {
    /**
     * Serves both as the registry namespace that dust ids must carry and as the mod id that
     * filtersAvailable checks.
     */
    public static final String MOD_ID = "chromatic_redstone";

    private static final Logger LOGGER = LogManager.getLogger("Sticky Redstone/Chromatic Compat");
    /**
     * Flipped by the first failed signal read, so the error is logged only once; later failures
     * return 0 without logging.
     */
    private static final AtomicBoolean REPORTED_FAILURE = new AtomicBoolean();
    /**
     * Holds one resolved SignalAccess per block class; computeIfAbsent stores nothing when
     * resolution throws, so a failing class is tried again on the next read.
     */
    private static final Map<Class<?>, SignalAccess> SIGNAL_ACCESS = new ConcurrentHashMap<>();

    /**
     * Maps registry paths under MOD_ID to the channels each dust carries; each mask appears once,
     * which lets itemFor invert the table, and Map.of gives no defined iteration order.
     */
    private static final Map<String, ChannelMask> DUST_MASKS = Map.of(
        "lazurite_dust", ChannelMask.BLUE,
        "lumite_dust", ChannelMask.YELLOW,
        "violette_dust", ChannelMask.VIOLETTE,
        "emberite_dust", ChannelMask.EMBERITE,
        "viridite_dust", ChannelMask.VIRIDITE,
        "prismite_dust", ChannelMask.PRISMITE);

    private ChromaticFocusedCompat() {}

    /**
     * Returns null for items outside MOD_ID or whose path is not in DUST_MASKS; for example, an
     * item in that namespace with path lumite_dust gives YELLOW.
     */
    public static ChannelMask heldDustMask(ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());

        return itemId.getNamespace().equals(MOD_ID) ? DUST_MASKS.get(itemId.getPath()) : null;
    }

    /**
     * Performs the same lookup as heldDustMask, keyed on the block's registry id, so a dust block
     * resolves only if its own block path is one of the table's keys.
     */
    public static ChannelMask dustMask(BlockState state) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());

        return blockId.getNamespace().equals(MOD_ID) ? DUST_MASKS.get(blockId.getPath()) : null;
    }

    public static boolean isDust(BlockState state) {
        return dustMask(state) != null;
    }

    /** Reports whether the dust is a directionless dot rather than a linear branch. */
    public static boolean isDot(BlockState state) {
        if (!isDust(state)) {
            return false;
        }

        // Each side is compared to Boolean.FALSE, so a dust missing any of the four boolean
        // properties (booleanProperty returns null) is not a dot; all four must be present and
        // off.
        return booleanProperty(state, "north") == Boolean.FALSE
            && booleanProperty(state, "east") == Boolean.FALSE
            && booleanProperty(state, "south") == Boolean.FALSE
            && booleanProperty(state, "west") == Boolean.FALSE;
    }

    /**
     * Performs a reverse lookup of DUST_MASKS by identity; a mask that is not one of the six
     * values yields null.
     */
    public static Item itemFor(ChannelMask mask) {
        String path = DUST_MASKS.entrySet().stream()
            .filter(entry -> entry.getValue() == mask)
            .map(Map.Entry::getKey)
            .findFirst()
            .orElse(null);

        if (path == null) {
            return null;
        }

        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
    }

    /**
     * The mod-loaded check must come first, because reading FilterAccess.ENABLED initializes
     * FilterAccess, and its Class.forName calls would fail that initialization when the mod is
     * absent.
     */
    public static boolean filtersAvailable() {
        if (!ModList.get().isLoaded(MOD_ID)) {
            return false;
        }

        try {
            return (boolean) FilterAccess.ENABLED.invoke(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot read Chromatic Redstone filter settings", exception);
        }
    }

    /**
     * Copies the foreign filter at pos into a local ComponentFilter: four byte masks for input,
     * output, left and right, then the block id string and the owner UUID. Returns null when
     * filters are off or no filter exists there.
     */
    public static ComponentFilter filter(ServerLevel level, BlockPos pos) {
        if (!filtersAvailable()) {
            return null;
        }

        try {
            Object foreignFilter = FilterAccess.GET.invoke(null, level, pos);

            if (foreignFilter == null) {
                return null;
            }

            return new ComponentFilter(
                (byte) FilterAccess.INPUT.invoke(foreignFilter),
                (byte) FilterAccess.OUTPUT.invoke(foreignFilter),
                (byte) FilterAccess.LEFT.invoke(foreignFilter),
                (byte) FilterAccess.RIGHT.invoke(foreignFilter),
                (String) FilterAccess.BLOCK.invoke(foreignFilter),
                (UUID) FilterAccess.OWNER.invoke(foreignFilter));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot read a Chromatic Redstone component filter", exception);
        }
    }

    /**
     * Reads from the foreign synced cache, keyed by dimension id rather than by a level, and
     * returns 0 when filters are unavailable; the local endpoint is translated through ENDPOINTS
     * by its ordinal.
     */
    public static int syncedMask(ResourceLocation dimension, BlockPos pos, FilterEndpoint endpoint) {
        if (!filtersAvailable()) {
            return 0;
        }

        try {
            return (int) FilterAccess.MASK.invoke(null, dimension, pos, FilterAccess.ENDPOINTS[endpoint.ordinal()]);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot read a synced Chromatic Redstone filter", exception);
        }
    }

    /**
     * Returns false when filters are unavailable; otherwise returns the foreign cache's answer for
     * pos in that dimension.
     */
    public static boolean hasSyncedFilter(ResourceLocation dimension, BlockPos pos) {
        if (!filtersAvailable()) {
            return false;
        }

        try {
            return (boolean) FilterAccess.HAS_FILTER.invoke(null, dimension, pos);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot read the synced Chromatic Redstone filter cache", exception);
        }
    }

    /** Resolves Chromatic Redstone's filter API only after its mod has loaded. */
    private static final class FilterAccess {
        /**
         * Every field is set once in the static block; the holder is initialized on its first
         * field access, so none of this reflection runs until filtersAvailable has confirmed the
         * mod is loaded.
         */
        private static final Method MASK;
        private static final Method HAS_FILTER;
        private static final Object[] ENDPOINTS;
        private static final Method ENABLED;
        private static final Method GET;
        private static final Method INPUT;
        private static final Method OUTPUT;
        private static final Method LEFT;
        private static final Method RIGHT;
        private static final Method BLOCK;
        private static final Method OWNER;

        static {
            // Classes are loaded with initialize set to false, so resolving the API does not run
            // the foreign classes' static initializers.
            try {
                ClassLoader loader = ChromaticFocusedCompat.class.getClassLoader();
                String base = "com.drarezo.chromaticfocused.";
                ENABLED = Class.forName(base + "config.ChromaticConfig", false, loader)
                    .getMethod("componentFiltersEnabled");
                GET = Class.forName(base + "filter.FilterManager", false, loader)
                    .getMethod("get", Level.class, BlockPos.class);
                Class<?> filter = Class.forName(base + "filter.ComponentFilter", false, loader);
                INPUT = filter.getMethod("inputMask");
                OUTPUT = filter.getMethod("outputMask");
                LEFT = filter.getMethod("leftMask");
                RIGHT = filter.getMethod("rightMask");
                BLOCK = filter.getMethod("blockId");
                OWNER = filter.getMethod("owner");
                Class<?> endpoint = Class.forName(base + "filter.FilterEndpoint", false, loader);
                // Indexed by local FilterEndpoint ordinal and filled by matching constant names; a
                // local constant with no foreign counterpart stays null, and a foreign name
                // unknown locally makes valueOf throw and fails initialization.
                ENDPOINTS = new Object[FilterEndpoint.values().length];
                for (Object constant : endpoint.getEnumConstants()) {
                    FilterEndpoint localEndpoint = FilterEndpoint.valueOf(((Enum<?>) constant).name());
                    ENDPOINTS[localEndpoint.ordinal()] = constant;
                }
                Class<?> syncedCache = Class.forName(base + "filter.SyncedFilterCache", false, loader);
                MASK = syncedCache.getMethod("mask", ResourceLocation.class, BlockPos.class, endpoint);
                HAS_FILTER = syncedCache.getMethod("hasFilter", ResourceLocation.class, BlockPos.class);
            } catch (ReflectiveOperationException exception) {
                // After a failure here the class is unusable; later accesses throw
                // NoClassDefFoundError instead of retrying.
                throw new ExceptionInInitializerError(exception);
            }
        }
    }

    /**
     * Returns 0 unless ownState is a chromatic dust whose mask contains channel; otherwise asks
     * the dust block itself, with stronglyPowered choosing chromaticDirectSignal over
     * chromaticSignal.
     */
    public static int signal(
        Level level,
        BlockPos pos,
        BlockState ownState,
        Direction side,
        SignalChannel channel,
        boolean stronglyPowered
    ) {
        ChannelMask mask = dustMask(ownState);

        if (mask == null || !mask.contains(channel)) {
            return 0;
        }

        try {
            // Keyed by the block's class, so each dust class resolves its two methods only once.
            SignalAccess access = SIGNAL_ACCESS.computeIfAbsent(
                ownState.getBlock().getClass(),
                ChromaticFocusedCompat::resolveSignalAccess);
            return access.invoke(ownState.getBlock(), level, pos, side, channel, stronglyPowered);
        } catch (RuntimeException exception) {
            // Catches any RuntimeException, including a resolution failure or a channel name the
            // local enum lacks, and reads it as no signal.
            if (REPORTED_FAILURE.compareAndSet(false, true)) {
                LOGGER.error("Could not exchange a colored signal with Chromatic Redstone", exception);
            }

            return 0;
        }
    }

    /** Resolves Chromatic Redstone's neutral signal API without importing its classes. */
    private static SignalAccess resolveSignalAccess(Class<?> blockClass) {
        try {
            // The foreign SignalChannel is loaded through the block's own class loader, so
            // getMethod can match the parameter type the block class declares.
            Class<?> foreignChannel = Class.forName(
                "com.drarezo.chromaticfocused.signal.SignalChannel",
                false,
                blockClass.getClassLoader());
            Method signal = blockClass.getMethod(
                "chromaticSignal",
                Level.class,
                BlockPos.class,
                Direction.class,
                foreignChannel);
            Method directSignal = blockClass.getMethod(
                "chromaticDirectSignal",
                Level.class,
                BlockPos.class,
                Direction.class,
                foreignChannel);
            // Translates foreign channel constants to local ones by name; a foreign name missing
            // locally makes valueOf throw IllegalArgumentException, which signal catches, and
            // local channels with no foreign match have no entry.
            Map<SignalChannel, Object> channels = new EnumMap<>(SignalChannel.class);
            for (Object constant : foreignChannel.getEnumConstants()) {
                channels.put(SignalChannel.valueOf(((Enum<?>) constant).name()), constant);
            }

            return new SignalAccess(signal, directSignal, Map.copyOf(channels));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Chromatic Redstone signal API is unavailable", exception);
        }
    }

    /**
     * Returns the first Boolean-valued property with this name, or null when the state has none,
     * so callers can tell an absent property from false.
     */
    private static Boolean booleanProperty(BlockState state, String propertyName) {
        return state.getProperties().stream()
            .filter(property -> property.getName().equals(propertyName))
            .filter(property -> property.getValueClass() == Boolean.class)
            .findFirst()
            .map(property -> (Boolean) state.getValue(property))
            .orElse(null);
    }

    /** Calls Chromatic Redstone's neutral signal API without importing its classes. */
    private record SignalAccess(
        Method signal,
        Method directSignal,
        Map<SignalChannel, Object> channels
    ) {
        /**
         * Invokes the chosen method on the block instance; access problems and the foreign
         * method's own exceptions arrive as ReflectiveOperationException and are rewrapped
         * unchecked, so signal's handler sees them.
         */
        int invoke(
            Block block,
            Level level,
            BlockPos pos,
            Direction side,
            SignalChannel channel,
            boolean stronglyPowered
        ) {
            try {
                Object foreignChannel = channels.get(channel);
                Method method = stronglyPowered ? directSignal : signal;
                return (int) method.invoke(block, level, pos, side, foreignChannel);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
