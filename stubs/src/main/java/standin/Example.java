// The README's start: boots the stand-in game with the mods on the class path, as a player's game starts them,
// and prints what the host saw.
package standin;

import java.nio.file.Path;
import java.util.Arrays;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Loader.boot(Dist.CLIENT, Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("mods loaded: " + ModList.get().getModIds());
        System.out.println("mixin configs applied: " + MixinAgent.CONFIGS);
        System.out.println("redstone wire carries: " + Arrays.toString(RedStoneWireBlock.class.getInterfaces()));
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (id.getNamespace().equals("sticky_redstone")) System.out.println("block " + id);
        }
        for (ResourceLocation id : BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()) {
            if (id.getNamespace().equals("sticky_redstone")) System.out.println("block entity type " + id);
        }
        var comparator = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("sticky_redstone", "vertical_comparator"));
        System.out.println("minecraft:comparator block entity accepts sticky_redstone:vertical_comparator: "
            + BlockEntityType.COMPARATOR.isValid(comparator.defaultBlockState()));
    }
}
