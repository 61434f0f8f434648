// Stand-in for Jade's WailaCommonRegistration and WailaClientRegistration: the registered providers, kept by the
// block (or block entity) class they are for, and found again for a block in priority order.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IJadeProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;

public final class WailaRegistration implements IWailaCommonRegistration, IWailaClientRegistration {
    public static final WailaRegistration INSTANCE = new WailaRegistration();

    private final List<Entry<IServerDataProvider<BlockAccessor>>> dataProviders = new ArrayList<>();
    private final List<Entry<IBlockComponentProvider>> componentProviders = new ArrayList<>();

    private record Entry<P>(Class<?> target, P provider) {
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<?> blockOrBlockEntity) {
        dataProviders.add(new Entry<>(blockOrBlockEntity, provider));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        componentProviders.add(new Entry<>(blockClass, provider));
    }

    public List<IServerDataProvider<BlockAccessor>> dataProviders(BlockAccessor accessor) {
        return matching(dataProviders, accessor);
    }

    public List<IBlockComponentProvider> componentProviders(BlockAccessor accessor) {
        return matching(componentProviders, accessor);
    }

    private static <P extends IJadeProvider> List<P> matching(List<Entry<P>> entries, BlockAccessor accessor) {
        List<P> found = new ArrayList<>();
        for (Entry<P> entry : entries) {
            if ((entry.target().isInstance(accessor.getBlock()) || entry.target().isInstance(accessor.getBlockEntity()))
                    && !found.contains(entry.provider())) {
                found.add(entry.provider());
            }
        }
        found.sort(Comparator.comparingInt(IJadeProvider::getDefaultPriority));
        return found;
    }
}
