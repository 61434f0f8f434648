// Stand-in for net.minecraft.world.item.StandingAndWallBlockItem (Minecraft 1.21.1): places the standing or wall form.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Picks the standing or wall state by walking the player's looking directions and taking the first
 * that can survive, without the obstruction check vanilla makes before accepting it.
 */
public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
        this.attachmentDirection = attachmentDirection;
    }

    protected boolean canPlace(LevelReader level, BlockState state, BlockPos pos) {
        return state.canSurvive(level, pos);
    }

    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState wallState = wallBlock.getStateForPlacement(context);
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        for (Direction direction : context.getNearestLookingDirections()) {
            if (direction == attachmentDirection.getOpposite()) continue;
            BlockState state = direction == attachmentDirection ? getBlock().getStateForPlacement(context) : wallState;
            if (state != null && canPlace(level, state, pos)) return state;
        }
        return null;
    }

    @Override
    public void registerBlocks(Map<Block, Item> map, Item item) {
        super.registerBlocks(map, item);
        map.put(wallBlock, item);
    }
}
