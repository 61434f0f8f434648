package com.drarezo.stickyredstone;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.Loader;

/**
 * Boots the stand-in game once per test run, as a player's game loads the mod; {@link #create()} gives a fresh
 * server with its overworld, the client's view of it and one survival player, played through the client and the
 * server as a player's clicks are.
 */
public final class TestGame {
    public static final Path RUN_DIR = Path.of("").toAbsolutePath();
    private static boolean booted;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final ClientLevel clientLevel = new ClientLevel(level);
    public final ServerPlayer player = new ServerPlayer(level);
    public final LocalPlayer clientPlayer = new LocalPlayer(clientLevel);
    private final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(clientPlayer, player);

    private TestGame() {
        level.addFreshEntity(player);
        Minecraft.getInstance().level = clientLevel;
        NetworkRegistry.setLocalPlayer(player);
    }

    public static synchronized void boot() {
        if (booted) return;
        try {
            Loader.boot(Dist.CLIENT, RUN_DIR);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        booted = true;
    }

    public static TestGame create() {
        boot();
        return new TestGame();
    }

    public BlockState get(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** Sets a block as a command would: with neighbour and shape updates. */
    public TestGame set(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return this;
    }

    public TestGame set(BlockPos pos, Block block) {
        return set(pos, block.defaultBlockState());
    }

    /** Red power of the trace on that support at pos (a vanilla wire's power for DOWN), as the mod reads it. */
    public int power(BlockPos pos, Direction support) {
        return ChromaticDustBlock.powerOnSupport(level, pos, support, SignalChannel.RED);
    }

    public TestGame creative() {
        player.setGameMode(GameType.CREATIVE);
        clientPlayer.setGameMode(GameType.CREATIVE);
        return this;
    }

    public TestGame sneak(boolean sneaking) {
        clientPlayer.setShiftKeyDown(sneaking);
        return this;
    }

    /** Puts the stack in the player's main hand (the client gets a copy, as the server would send it). */
    public ItemStack hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        return stack;
    }

    /** Looks at that face of the block at pos and right-clicks it: the client's use, then the server's. */
    public InteractionResult rightClick(BlockPos pos, Direction face) {
        return gameMode.useItemOn(clientPlayer, InteractionHand.MAIN_HAND, lookAt(pos, face));
    }

    /** Looks at that face of the block at pos and starts breaking it, on the client and then the server. */
    public void leftClick(BlockPos pos, Direction face) {
        lookAt(pos, face);
        gameMode.startDestroyBlock(pos, face);
    }

    public TestGame tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            clientPlayer.tick();
        }
        return this;
    }

    /** The stacks lying in the level as dropped items. */
    public List<ItemStack> drops() {
        AABB everywhere = new AABB(-3.0E7, -64, -3.0E7, 3.0E7, 320, 3.0E7);
        return level.getEntitiesOfClass(ItemEntity.class, everywhere, item -> true).stream().map(ItemEntity::getItem).toList();
    }

    /** Puts the client's eye 0.75 blocks out from that face, looking straight at it, and checks what the ray hits. */
    private BlockHitResult lookAt(BlockPos pos, Direction face) {
        Vec3 eye = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(1.25));
        clientPlayer.setPos(eye.x, eye.y - clientPlayer.getEyeHeight(), eye.z);
        clientPlayer.setXRot(face == Direction.UP ? 90.0F : face == Direction.DOWN ? -90.0F : 0.0F);
        clientPlayer.setYRot(face.getAxis().isHorizontal() ? face.getOpposite().toYRot() : 0.0F);
        HitResult hit = clientPlayer.pick(clientPlayer.blockInteractionRange(), 1.0F, false);
        if (!(hit instanceof BlockHitResult block) || hit.getType() != HitResult.Type.BLOCK
                || !block.getBlockPos().equals(pos) || block.getDirection() != face) {
            throw new IllegalStateException("Looking at " + face + " of " + pos + " hits " + describe(hit));
        }
        return block;
    }

    private String describe(HitResult hit) {
        return hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                ? block.getDirection() + " of " + block.getBlockPos() + " (" + get(block.getBlockPos()) + ")" : "nothing";
    }
}
