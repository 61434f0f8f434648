// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.21.1): the client's view of a level.
// It reads the server level's blocks and fluids (as if every change had been synced at once), and holds block
// entities of its own: each made from the server's update tag when first read, refreshed from the server's update
// packet whenever the server sends that block, dropped when the server's goes. The client's own block writes are
// dropped, since the server's level is the one that counts. Making it joins the world: it becomes the client's level.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ClientLevel extends Level {
    private static final Connection CONNECTION = new Connection();
    private final Level server;
    // The client's block entity at each position, with the server's one it was made from.
    private final Map<BlockPos, Synced> blockEntities = new HashMap<>();

    private record Synced(BlockEntity source, BlockEntity blockEntity) {
    }

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
        server.getChunkSource().addViewer(this);
        Minecraft.getInstance().level = this;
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
        BlockEntity source = server.getBlockEntity(pos);
        Synced synced = blockEntities.get(pos);
        if (synced != null && synced.source != source) {
            blockEntities.remove(pos).blockEntity.setRemoved();
            synced = null;
        }
        if (source == null) return null;
        if (synced == null) {
            BlockEntity blockEntity = source.getType().create(pos.immutable(), source.getBlockState());
            blockEntity.setLevel(this);
            blockEntity.handleUpdateTag(source.getUpdateTag(registryAccess()), registryAccess());
            synced = new Synced(source, blockEntity);
            blockEntities.put(pos.immutable(), synced);
        }
        synced.blockEntity.setBlockState(getBlockState(pos));
        return synced.blockEntity;
    }

    // The server sent the block at pos: the client's block entity there takes the server's update packet.
    public void blockChanged(BlockPos pos) {
        Synced synced = blockEntities.get(pos);
        if (synced == null || synced.source.isRemoved()) return;
        ClientboundBlockEntityDataPacket packet = synced.source.getUpdatePacket();
        if (packet != null) synced.blockEntity.onDataPacket(CONNECTION, packet, registryAccess());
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

    /**
     * Always refuses and changes nothing, unlike vanilla, where the client level applies its own
     * block writes to its chunks.
     */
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
