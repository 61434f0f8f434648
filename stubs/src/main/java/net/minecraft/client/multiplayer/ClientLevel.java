// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.21.1): the client's view of a level.
// It reads the server level's blocks, fluids and block entities (as if every change had been synced at once); the
// client's own writes are dropped, since the server's level is the one that counts.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return server.getFluidState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return server.hasChunk(chunkX, chunkZ);
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    // Each client tick vanilla lets random blocks within 16 and 32 blocks of the player show their effects
    // (particles); here every block within 16 blocks of the point is visited once, in order.
    public void animateTick(int posX, int posY, int posZ) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = posX - 16; x <= posX + 16; x++) {
            for (int y = posY - 16; y <= posY + 16; y++) {
                for (int z = posZ - 16; z <= posZ + 16; z++) {
                    BlockState state = getBlockState(pos.set(x, y, z));
                    if (!state.isAir()) state.getBlock().animateTick(state, this, pos.immutable(), random);
                }
            }
        }
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return false;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Minecraft.getInstance().levelRenderer.setBlocksDirty(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX(), pos.getY(), pos.getZ());
    }
}
