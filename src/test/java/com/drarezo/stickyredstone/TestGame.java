package com.drarezo.stickyredstone;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.signal.SignalChannel;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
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
 * server with its overworld, the client's view of it and one survival player who has joined it, played through the
 * client and the server as a player's clicks are.
 */
public final class TestGame {
    /**
     * Path.of("") resolves to the working directory. The loader is booted on it, and withSetting
     * edits the config file under it.
     */
    public static final Path RUN_DIR = Path.of("").toAbsolutePath();
    /**
     * Read and written only inside synchronized boot(). It is set only after Loader.boot returns,
     * so a boot that throws is tried again on the next call.
     */
    private static boolean booted;

    // The world's files (saved data and chunks of each level), kept across reload().
    final Map<ResourceKey<Level>, Map<String, CompoundTag>> files;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final ServerPlayer player;
    public final LocalPlayer clientPlayer;
    private final MultiPlayerGameMode gameMode;

    /**
     * The order matters: the client level is built on the server's overworld, each player on its
     * own level, and the player is the network's local player before placeNewPlayer joins it to
     * the server.
     */
    private TestGame(Map<ResourceKey<Level>, Map<String, CompoundTag>> files) {
        this.files = files;
        server = new MinecraftServer(files);
        level = server.overworld();
        clientLevel = new ClientLevel(level);
        player = new ServerPlayer(level);
        clientPlayer = new LocalPlayer(clientLevel);
        gameMode = new MultiPlayerGameMode(clientPlayer, player);
        NetworkRegistry.setLocalPlayer(player);
        server.getPlayerList().placeNewPlayer(player);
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
        // Each game starts with its own empty file map, so games share no world state.
        return new TestGame(new HashMap<>());
    }

    /** Saves the world and opens it again, as quitting and reopening it does: a new game on the saved files. */
    public TestGame reload() {
        // Chunks must be written into files before the new game reads them. The new game holds the
        // same map, so later saves from either game land in it.
        server.saveAllChunks();
        return new TestGame(files);
    }

    public BlockState get(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** Sets a block as a command would: with neighbour and shape updates. */
    public TestGame set(BlockPos pos, BlockState state) {
        // UPDATE_ALL notifies neighbours and the client, so wires, torches and supports react as
        // they would in play.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return this;
    }

    public TestGame set(BlockPos pos, Block block) {
        return set(pos, block.defaultBlockState());
    }

    /** Red power of the trace on that support at pos (a vanilla wire's power for DOWN), as the mod reads it. */
    public int power(BlockPos pos, Direction support) {
        // Reads the red channel only, whatever colour the trace is.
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
        // The copy keeps the two stacks apart. The returned stack is the server's, so its count
        // shows what the server used up.
        clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        return stack;
    }

    /** Looks at that face of the block at pos and right-clicks it: the client's use, then the server's. */
    public InteractionResult rightClick(BlockPos pos, Direction face) {
        return gameMode.useItemOn(clientPlayer, InteractionHand.MAIN_HAND, lookAt(pos, face));
    }

    /** The same, aimed at a point in the block's own coordinates (0 to 1), such as near one edge of the face. */
    public InteractionResult rightClick(BlockPos pos, Direction face, Vec3 point) {
        return gameMode.useItemOn(clientPlayer, InteractionHand.MAIN_HAND, lookAt(pos, face, point));
    }

    /** Looks at that face of the block at pos and starts breaking it, on the client and then the server. */
    public void leftClick(BlockPos pos, Direction face) {
        // Only called to move the client and check the ray, which throws if it hits another block
        // or face. startDestroyBlock takes pos and face itself.
        lookAt(pos, face);
        gameMode.startDestroyBlock(pos, face);
    }

    /** The same, aimed at a point in the block's own coordinates, such as a trace beside a diode's body. */
    public void leftClick(BlockPos pos, Direction face, Vec3 point) {
        lookAt(pos, face, point);
        gameMode.startDestroyBlock(pos, face);
    }

    public TestGame tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each tick runs the server first, then the client player, then the client's block
            // animations.
            server.tickServer();
            clientPlayer.tick();
            // The client's tick lets the blocks around the player show their particles.
            clientLevel.animateTick((int) Math.floor(clientPlayer.getX()), (int) Math.floor(clientPlayer.getY()),
                    (int) Math.floor(clientPlayer.getZ()));
        }
        return this;
    }

    /** The stacks lying in the level as dropped items. */
    public List<ItemStack> drops() {
        // Wide enough horizontally for any position in the world. Y from -64 to 320 is the
        // overworld's build height.
        AABB everywhere = new AABB(-3.0E7, -64, -3.0E7, 3.0E7, 320, 3.0E7);
        return level.getEntitiesOfClass(ItemEntity.class, everywhere, item -> true).stream().map(ItemEntity::getItem).toList();
    }

    /** Looks at the centre of that face of the block at pos. */
    public BlockHitResult lookAt(BlockPos pos, Direction face) {
        // For UP, (0.5, 0.5, 0.5) + (0, 1, 0) × 0.5 = (0.5, 1.0, 0.5), the centre of the top face.
        return lookAt(pos, face, new Vec3(0.5, 0.5, 0.5).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)));
    }

    /**
     * Puts the client's eye 0.75 blocks out from that point (in the block's own coordinates) along the face's normal,
     * looking straight back at it, and checks that the ray hits that face of that block.
     */
    public BlockHitResult lookAt(BlockPos pos, Direction face, Vec3 point) {
        // For pos (0, 66, 0), face DOWN and point (0.5, 0, 0.5), the eye is at (0.5, 65.25, 0.5),
        // 0.75 below the face.
        Vec3 eye = Vec3.atLowerCornerOf(pos).add(point).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.75));
        // setPos takes the feet position, so the eye height is taken off.
        clientPlayer.setPos(eye.x, eye.y - clientPlayer.getEyeHeight(), eye.z);
        // Pitch 90 looks straight down, onto an UP face; -90 looks straight up, at a DOWN face.
        clientPlayer.setXRot(face == Direction.UP ? 90.0F : face == Direction.DOWN ? -90.0F : 0.0F);
        // Yaw turns the player to face opposite the face's direction, back toward the block.
        clientPlayer.setYRot(face.getAxis().isHorizontal() ? face.getOpposite().toYRot() : 0.0F);
        // 0.75 is within the interaction range. False leaves fluids out of the ray.
        HitResult hit = clientPlayer.pick(clientPlayer.blockInteractionRange(), 1.0F, false);
        // A miss, another block in the way or the wrong face would send the click elsewhere, so
        // this fails with what was actually hit.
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
