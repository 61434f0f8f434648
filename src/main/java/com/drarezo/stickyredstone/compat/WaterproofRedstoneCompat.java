/*
 * Connects chromatic sand from the aquatic_redstone namespace to this mod's channel model. An item
 * or block id whose namespace is MOD_ID has its path looked up in SAND_MASKS to get a ChannelMask,
 * and that mask answers the dust, dot and item queries and gates signal(). signal() then calls the
 * other mod's chromaticSignal or chromaticDirectSignal by reflection, resolving them once per
 * block class into a cached SignalAccess. Any runtime failure on that path yields a signal of 0,
 * and only the first such failure is logged.
 */
package com.drarezo.stickyredstone.compat;

import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WaterproofRedstoneCompat {
	public static final String MOD_ID = "aquatic_redstone";

	private static final Logger LOGGER = LogManager.getLogger("Sticky Redstone/Waterproof Compat");
	/**
	 * Flipped by the first failure in signal(), so the error is logged once no matter how many
	 * later calls fail.
	 */
	private static final AtomicBoolean REPORTED_FAILURE = new AtomicBoolean();
	private static final Map<Class<?>, SignalAccess> SIGNAL_ACCESS = new ConcurrentHashMap<>();
	/**
	 * Keyed by id path within MOD_ID; a path not listed here gives null from get, which every
	 * caller reads as not dust.
	 */
	private static final Map<String, ChannelMask> SAND_MASKS = Map.of(
			"redstone_sand", ChannelMask.RED,
			"lazurite_sand", ChannelMask.BLUE,
			"lumite_sand", ChannelMask.YELLOW,
			"violette_sand", ChannelMask.VIOLETTE,
			"emberite_sand", ChannelMask.EMBERITE,
			"viridite_sand", ChannelMask.VIRIDITE,
			"prismite_sand", ChannelMask.PRISMITE);

	private WaterproofRedstoneCompat() {
	}

	public static ChannelMask heldDustMask(ItemStack stack) {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		return id.getNamespace().equals(MOD_ID) ? SAND_MASKS.get(id.getPath()) : null;
	}

	public static ChannelMask dustMask(BlockState state) {
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		return id.getNamespace().equals(MOD_ID) ? SAND_MASKS.get(id.getPath()) : null;
	}

	public static boolean isDust(BlockState state) {
		return dustMask(state) != null;
	}

	public static boolean isDot(BlockState state) {
		if (!isDust(state)) {
			return false;
		}

		// booleanProperty returns null for a missing or non-boolean side property, which fails its
		// comparison, so only a dust with all four sides present and false counts as a dot.
		return booleanProperty(state, "north") == Boolean.FALSE
				&& booleanProperty(state, "east") == Boolean.FALSE
				&& booleanProperty(state, "south") == Boolean.FALSE
				&& booleanProperty(state, "west") == Boolean.FALSE;
	}

	public static Item itemFor(ChannelMask mask) {
		// Reverse lookup over the same table, e.g. BLUE finds lazurite_sand; a mask not in the
		// table returns null before any registry access.
		String path = SAND_MASKS.entrySet().stream()
				.filter(entry -> entry.getValue() == mask)
				.map(Map.Entry::getKey)
				.findFirst()
				.orElse(null);
		if (path == null) {
			return null;
		}

		return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, path));
	}

	public static int signal(Level level, BlockPos pos, BlockState state, Direction from, SignalChannel channel, boolean direct) {
		ChannelMask mask = dustMask(state);
		// Unlisted blocks and masks lacking the channel return 0 without touching reflection.
		if (mask == null || !mask.contains(channel)) {
			return 0;
		}

		try {
			// If resolution throws, computeIfAbsent stores nothing, so the next call for that
			// block class tries again.
			SignalAccess access = SIGNAL_ACCESS.computeIfAbsent(state.getBlock().getClass(), WaterproofRedstoneCompat::resolveSignalAccess);
			return access.invoke(state.getBlock(), level, pos, from, channel, direct);
		} catch (RuntimeException exception) {
			if (REPORTED_FAILURE.compareAndSet(false, true)) {
				LOGGER.error("Could not exchange a signal with Aquatic Redstone", exception);
			}

			return 0;
		}
	}

	// Finds the other mod's signal methods by reflection and maps its channel constants to ours by name.
	private static SignalAccess resolveSignalAccess(Class<?> blockClass) {
		try {
			// Loads the other mod's channel enum through the block's own class loader without
			// initializing it, so the parameter types match that class's methods.
			Class<?> channelClass = Class.forName("com.drarezo.waterproofredstone.signal.SignalChannel", false, blockClass.getClassLoader());
			Method weak = blockClass.getMethod("chromaticSignal", Level.class, BlockPos.class, Direction.class, channelClass);
			Method direct = blockClass.getMethod("chromaticDirectSignal", Level.class, BlockPos.class, Direction.class, channelClass);
			Map<SignalChannel, Object> channels = new EnumMap<>(SignalChannel.class);
			for (Object foreignChannel : channelClass.getEnumConstants()) {
				// Constants are matched by name; a foreign name with no SignalChannel counterpart
				// makes valueOf throw IllegalArgumentException, which signal() catches.
				channels.put(SignalChannel.valueOf(((Enum<?>)foreignChannel).name()), foreignChannel);
			}

			return new SignalAccess(weak, direct, Map.copyOf(channels));
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Aquatic Redstone signal API is unavailable", exception);
		}
	}

	private static Boolean booleanProperty(BlockState state, String name) {
		return state.getProperties().stream()
				.filter(property -> property.getName().equals(name))
				.filter(property -> property.getValueClass() == Boolean.class)
				.findFirst()
				.map(property -> (Boolean)state.getValue(property))
				.orElse(null);
	}

	private record SignalAccess(Method weak, Method direct, Map<SignalChannel, Object> channels) {
		int invoke(Block block, Level level, BlockPos pos, Direction from, SignalChannel channel, boolean useDirect) {
			try {
				Object foreignChannel = channels.get(channel);
				return (Integer)(useDirect ? direct : weak).invoke(block, level, pos, from, foreignChannel);
			} catch (ReflectiveOperationException exception) {
				// Access errors and exceptions thrown inside the target method are rethrown
				// unchecked so they reach the handler in signal().
				throw new IllegalStateException(exception);
			}
		}
	}
}
