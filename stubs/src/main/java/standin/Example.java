// The README's start: boots the stand-in game with the mods on the class path, as a player's game starts them,
// and prints what the host saw.
package standin;

import java.nio.file.Path;
import java.util.Arrays;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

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
        wallDustScene();
    }

    // Wall dust beside a lever, running into a corner with the floor and on along floor wire; the player places it
    // all and flips the lever, then the power is printed along the dust and the wire.
    private static void wallDustScene() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(level);
        LocalPlayer client = new LocalPlayer(new ClientLevel(level));
        MultiPlayerGameMode gameMode = new MultiPlayerGameMode(client, player);
        NetworkRegistry.setLocalPlayer(player);
        for (int z = -1; z <= 3; z++) {
            level.setBlock(new BlockPos(0, 64, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            for (int x = 1; x <= 3; x++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockPos lever = new BlockPos(1, 64, -1);
        level.setBlock(lever, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.WALL)
            .setValue(LeverBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.REDSTONE, 64));
        client.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.REDSTONE, 64));
        for (int z = 0; z <= 3; z++) click(gameMode, client, new BlockPos(0, 64, z), Direction.EAST);
        for (int x = 1; x <= 3; x++) click(gameMode, client, new BlockPos(x, 63, 3), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        client.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        click(gameMode, client, lever, Direction.EAST);
        StringBuilder line = new StringBuilder("lever flipped: " + level.getBlockState(lever).getValue(LeverBlock.POWERED)
            + "; wall dust " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos(1, 64, 0)).getBlock())
            + " powers its wall with");
        for (int z = 0; z <= 3; z++) {
            BlockPos dust = new BlockPos(1, 64, z);
            line.append(' ').append(level.getBlockState(dust).getSignal(level, dust, Direction.EAST));
        }
        line.append("; the floor wire after its corner has power");
        for (int x = 2; x <= 3; x++) line.append(' ').append(level.getBlockState(new BlockPos(x, 64, 3)).getValue(RedStoneWireBlock.POWER));
        System.out.println(line);
    }

    // A right-click at the middle of that face of the block at pos.
    private static void click(MultiPlayerGameMode gameMode, LocalPlayer client, BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
        gameMode.useItemOn(client, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }
}
