/*
 * Registers Jade tooltip providers that show per-channel power for chromatic dust and for
 * repeaters and comparators. Dust power is read on the client straight from the block entity.
 * Diode power is computed on the server in appendServerData, stored under three tag keys, and read
 * back in appendTooltip, which acts only when all three keys arrived. Both providers draw channels
 * as coloured one-letter names followed by their power, the diode line through the shared helpers
 * at the end of the class.
 */
package com.drarezo.stickyredstone.compat.jade;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.entity.ChromaticDustBlockEntity;
import com.drarezo.stickyredstone.signal.ChannelMask;
import com.drarezo.stickyredstone.signal.DiodeSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ComparatorMode;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@WailaPlugin
public final class ChromaticJadePlugin implements IWailaPlugin {
	/**
	 * Fixed order for the dust line, independent of the order mask.channels() returns.
	 */
	private static final SignalChannel[] DISPLAY_ORDER = new SignalChannel[] {
			SignalChannel.RED, SignalChannel.YELLOW, SignalChannel.BLUE
	};

	@Override
	public void register(IWailaCommonRegistration registration) {
		registration.registerBlockDataProvider(DiodePowerProvider.INSTANCE, DiodeBlock.class);
	}

	@Override
	public void registerClient(IWailaClientRegistration registration) {
		registration.registerBlockComponent(DustPowerProvider.INSTANCE, ChromaticDustBlock.class);
		registration.registerBlockComponent(DiodePowerProvider.INSTANCE, DiodeBlock.class);
	}

	private enum DustPowerProvider implements IBlockComponentProvider {
		INSTANCE;

		private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("sticky_redstone", "dust_power");

		@Override
		public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
			if (!(accessor.getBlock() instanceof ChromaticDustBlock block)
					|| !(accessor.getBlockEntity() instanceof ChromaticDustBlockEntity dust)) {
				return;
			}

			ChannelMask mask = block.mask();
			SignalChannel[] channels = mask.channels();
			// A single-channel dust gets a plain power line; otherwise the mask's channels are
			// joined, e.g. RED at 7 and BLUE at 3 give the prefix, then R: 7, B: 3 and a closing
			// parenthesis.
			if (channels.length == 1) {
				tooltip.add(Component.translatable("jade.sticky_redstone.power", dust.power(channels[0])), UID);
				return;
			}

			MutableComponent line = Component.translatable("jade.sticky_redstone.channel_power_prefix");
			boolean first = true;
			for (SignalChannel channel : DISPLAY_ORDER) {
				// Channels outside the mask are skipped, and the first flag keeps the separator
				// off the first entry actually shown.
				if (!mask.contains(channel)) {
					continue;
				}

				if (!first) {
					line.append(Component.literal(", "));
				}

				line.append(Component.literal(shortName(channel)).withColor(channel.color()));
				line.append(Component.literal(": " + dust.power(channel)));
				first = false;
			}

			// A mask with no channels still yields the prefix followed directly by the
			// parenthesis.
			line.append(Component.literal(")"));
			tooltip.add(line, UID);
		}

		@Override
		public ResourceLocation getUid() {
			return UID;
		}
	}

	private enum DiodePowerProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
		INSTANCE;

		private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("sticky_redstone", "diode_power");
		private static final String RED = "ChromaticPowerR";
		private static final String YELLOW = "ChromaticPowerY";
		private static final String BLUE = "ChromaticPowerB";

		@Override
		public void appendServerData(CompoundTag data, BlockAccessor accessor) {
			BlockState state = accessor.getBlockState();
			if (!(state.getBlock() instanceof DiodeBlock)) {
				return;
			}

			int red;
			int yellow;
			int blue;
			// Diodes this mod drives report all three channels; any other diode reports its
			// vanilla output on red only, with yellow and blue fixed at 0.
			if (DiodeSignals.handlesOutput(accessor.getLevel(), accessor.getPosition())) {
				red = DiodeSignals.output(accessor.getLevel(), accessor.getPosition(), SignalChannel.RED);
				yellow = DiodeSignals.output(accessor.getLevel(), accessor.getPosition(), SignalChannel.YELLOW);
				blue = DiodeSignals.output(accessor.getLevel(), accessor.getPosition(), SignalChannel.BLUE);
			} else {
				red = vanillaOutput(accessor, state);
				yellow = 0;
				blue = 0;
			}

			// All three keys are written for every diode, which is exactly what the client checks
			// before replacing Jade's line.
			data.putInt(RED, red);
			data.putInt(YELLOW, yellow);
			data.putInt(BLUE, blue);
		}

		@Override
		public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
			CompoundTag data = accessor.getServerData();
			// Missing keys mean this provider sent nothing for the block, for example when it is
			// not a diode, so Jade's own lines are left untouched.
			if (!data.contains(RED) || !data.contains(YELLOW) || !data.contains(BLUE)) {
				return;
			}

			// Removing Jade's built-in redstone entry drops its lines, so the repeater delay and
			// comparator mode are added back here before the channel line.
			tooltip.remove(JadeIds.MC_REDSTONE);
			BlockState state = accessor.getBlockState();
			if (state.getBlock() instanceof RepeaterBlock) {
				tooltip.add(Component.translatable("tooltip.jade.delay", state.getValue(RepeaterBlock.DELAY)));
			} else if (state.getBlock() instanceof ComparatorBlock) {
				// COMPARE selects the comparator key and any other mode the subtractor key,
				// forming block.minecraft.comparator.mode.comparator or
				// block.minecraft.comparator.mode.subtractor.
				String mode = state.getValue(ComparatorBlock.MODE) == ComparatorMode.COMPARE ? "comparator" : "subtractor";
				tooltip.add(Component.translatable("tooltip.jade.mode", Component.translatable("block.minecraft.comparator.mode." + mode)));
			}

			tooltip.add(channelLine(data.getInt(RED), data.getInt(YELLOW), data.getInt(BLUE)), UID);
		}

		@Override
		public ResourceLocation getUid() {
			return UID;
		}

		@Override
		public int getDefaultPriority() {
			// The remove call above only affects entries already added, so this provider's high
			// priority places it late in Jade's ordering.
			return 1000;
		}

		private static int vanillaOutput(BlockAccessor accessor, BlockState state) {
			// A comparator reports the output stored in its block entity; other diodes give 15
			// when POWERED is true and 0 when it is false or absent, so a powered repeater always
			// shows 15.
			if (state.getBlock() instanceof ComparatorBlock && accessor.getBlockEntity() instanceof ComparatorBlockEntity comparator) {
				return comparator.getOutputSignal();
			}

			return state.hasProperty(BlockStateProperties.POWERED) && state.getValue(BlockStateProperties.POWERED) ? 15 : 0;
		}
	}

	/**
	 * Unlike the dust line, every channel is shown even at 0, e.g. 15, 0, 0 gives the prefix, then
	 * R: 15, Y: 0, B: 0 and a closing parenthesis.
	 */
	private static MutableComponent channelLine(int red, int yellow, int blue) {
		MutableComponent line = Component.translatable("jade.sticky_redstone.channel_power_prefix");
		appendChannel(line, SignalChannel.RED, red);
		line.append(Component.literal(", "));
		appendChannel(line, SignalChannel.YELLOW, yellow);
		line.append(Component.literal(", "));
		appendChannel(line, SignalChannel.BLUE, blue);
		return line.append(Component.literal(")"));
	}

	private static void appendChannel(MutableComponent line, SignalChannel channel, int power) {
		line.append(Component.literal(shortName(channel)).withColor(channel.color()));
		line.append(Component.literal(": " + power));
	}

	private static String shortName(SignalChannel channel) {
		// The switch has no default, so it must name every SignalChannel constant; adding a
		// constant stops this from compiling until it gets a letter here.
		return switch (channel) {
			case RED -> "R";
			case YELLOW -> "Y";
			case BLUE -> "B";
		};
	}
}
