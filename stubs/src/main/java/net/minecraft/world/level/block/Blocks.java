// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft 1.21.1): the vanilla blocks the mod and its jobs touch.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers only the listed vanilla blocks, leaving out the map colours, instruments, occlusion
 * and spawn rules vanilla gives them.
 */
public class Blocks {
    private static final BlockBehaviour.StatePredicate NEVER = (state, level, pos) -> false;

    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of()
            .replaceable().noCollission().noLootTable().air()));
    /**
     * No correct tool is required for drops, unlike vanilla stone; the same holds here for the
     * iron trapdoor, redstone block, hopper and observer.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F, 6.0F)));
    /**
     * Not marked as liquid, unlike vanilla water.
     */
    public static final LiquidBlock WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of()
            .replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY).noLootTable()));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of()
            .strength(0.3F).sound(SoundType.GLASS).isRedstoneConductor(NEVER)));
    public static final PistonBaseBlock PISTON = register("piston", new PistonBaseBlock(false, BlockBehaviour.Properties.of()
            .strength(1.5F).isRedstoneConductor(NEVER).pushReaction(PushReaction.BLOCK)));
    public static final MovingPistonBlock MOVING_PISTON = register("moving_piston", new MovingPistonBlock(BlockBehaviour.Properties.of()
            .strength(-1.0F).noLootTable().isRedstoneConductor(NEVER).pushReaction(PushReaction.BLOCK)));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(BlockBehaviour.Properties.of()
            .noCollission().instabreak().pushReaction(PushReaction.DESTROY)));
    public static final Block LEVER = register("lever", new LeverBlock(BlockBehaviour.Properties.of()
            .noCollission().strength(0.5F).sound(SoundType.STONE).pushReaction(PushReaction.DESTROY)));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(BlockBehaviour.Properties.of()
            .noCollission().instabreak().lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)
            .sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new RedstoneWallTorchBlock(BlockBehaviour.Properties.of()
            .noCollission().instabreak().lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)
            .sound(SoundType.WOOD).lootFrom(() -> REDSTONE_TORCH).pushReaction(PushReaction.DESTROY)));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(BlockSetType.STONE, 20,
            BlockBehaviour.Properties.of().noCollission().strength(0.5F).pushReaction(PushReaction.DESTROY)));
    public static final Block REPEATER = register("repeater", new RepeaterBlock(BlockBehaviour.Properties.of()
            .instabreak().sound(SoundType.STONE).pushReaction(PushReaction.DESTROY)));
    /**
     * Not marked as set alight by lava, as vanilla's oak trapdoor is.
     */
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(BlockSetType.OAK, BlockBehaviour.Properties.of()
            .strength(3.0F).sound(SoundType.WOOD)));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(BlockSetType.IRON, BlockBehaviour.Properties.of()
            .strength(5.0F).sound(SoundType.METAL)));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(BlockBehaviour.Properties.of()
            .instabreak().sound(SoundType.STONE).pushReaction(PushReaction.DESTROY)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of()
            .strength(5.0F, 6.0F).sound(SoundType.METAL).isRedstoneConductor(NEVER)));
    public static final Block HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of()
            .strength(3.0F, 4.8F).sound(SoundType.METAL)));
    public static final Block OBSERVER = register("observer", new ObserverBlock(BlockBehaviour.Properties.of()
            .strength(3.0F).isRedstoneConductor(NEVER)));
    public static final Block TARGET = register("target", new TargetBlock(BlockBehaviour.Properties.of().strength(0.5F)));

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
