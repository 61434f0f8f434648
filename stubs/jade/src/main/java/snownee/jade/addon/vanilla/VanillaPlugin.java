// Stand-in for Jade's built-in VanillaPlugin: here only its redstone line (JadeIds.MC_REDSTONE) for diodes.
package snownee.jade.addon.vanilla;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ComparatorMode;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@WailaPlugin
public final class VanillaPlugin implements IWailaPlugin {
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Only repeaters and comparators get the line here; Jade's own redstone provider also
        // covers other redstone blocks, such as redstone wire's power level.
        registration.registerBlockComponent(RedstoneProvider.INSTANCE, RepeaterBlock.class);
        registration.registerBlockComponent(RedstoneProvider.INSTANCE, ComparatorBlock.class);
    }

    private enum RedstoneProvider implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            BlockState state = accessor.getBlockState();
            if (state.getBlock() instanceof RepeaterBlock) {
                tooltip.add(Component.translatable("tooltip.jade.delay", state.getValue(RepeaterBlock.DELAY)), getUid());
            } else if (state.getBlock() instanceof ComparatorBlock) {
                String mode = state.getValue(ComparatorBlock.MODE) == ComparatorMode.COMPARE ? "compare" : "subtract";
                tooltip.add(Component.translatable("tooltip.jade.mode", mode), getUid());
            }
        }

        @Override
        public ResourceLocation getUid() {
            return JadeIds.MC_REDSTONE;
        }
    }
}
