// Stand-in for net.minecraft.world.level.block.Block (Minecraft 1.21.1, with NeoForge's block extension): plain, only what the mod uses.
package net.minecraft.world.level.block;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;
    private static final Map<Block, List<ItemStack>> LOOT = new ConcurrentHashMap<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /**
     * A shape counts as full here when any single box spans the unit cube, even if it reaches past
     * it. Vanilla instead needs the shape to equal the cube exactly, so a cube split into several
     * boxes is full only there.
     */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        for (AABB box : shape.toAabbs()) {
            if (box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1) return true;
        }
        return false;
    }

    /** Whether one box of the shape touches the given side and covers all of it. */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        // A face that is covered only by several boxes together is not full here, unlike vanilla,
        // which compares the whole face of the shape.
        Direction.Axis axis = face.getAxis();
        for (AABB box : shape.toAabbs()) {
            boolean touches = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.max(axis) >= 1 : box.min(axis) <= 0;
            boolean covers = true;
            for (Direction.Axis other : Direction.Axis.VALUES) {
                if (other != axis && (box.min(other) > 0 || box.max(other) < 1)) covers = false;
            }
            if (touches && covers) return true;
        }
        return false;
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Unlike vanilla, there is no block-drops game rule check here, and the item is not given
        // a random offset from the block centre.
        if (level.isClientSide || stack.isEmpty()) return;
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    // What the loot table of the block (or of its lootFrom block) names: each pool gives its first item entry.
    // Tables are read from data/<ns>/loot_table/blocks/<id>.json on the class path; a minecraft: block without
    // one drops its own item. A table whose "neoforge:conditions" name a mod that is not loaded is not loaded.
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity entity, ItemStack tool) {
        // Level, position, block entity, entity and tool are ignored, so enchantments and loot
        // conditions or functions have no effect, every stack has a count of one, and results stay
        // cached per block. Vanilla evaluates the loot table anew on each break.
        Block source = state.getBlock().properties().lootSource(state.getBlock());
        return source == null ? List.of() : LOOT.computeIfAbsent(source, Block::readLootTable).stream().map(ItemStack::copy).toList();
    }

    private static List<ItemStack> readLootTable(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        InputStream in = Block.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            boolean vanilla = id.getNamespace().equals("minecraft") && block.asItem() != Items.AIR;
            return vanilla ? List.of(new ItemStack(block)) : List.of();
        }
        List<ItemStack> drops = new ArrayList<>();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject table = JsonParser.parseReader(reader).getAsJsonObject();
            if (table.has("neoforge:conditions")) {
                for (JsonElement condition : table.getAsJsonArray("neoforge:conditions")) {
                    if (!ModList.get().isLoaded(condition.getAsJsonObject().get("modid").getAsString())) return List.of();
                }
            }
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject item = entry.getAsJsonObject();
                    if (item.get("type").getAsString().equals("minecraft:item")) {
                        drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item.get("name").getAsString()))));
                        break;
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(path, exception);
        }
        return drops;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, null);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        dropResources(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            // Vanilla then also calls spawnAfterBreak on the state; this stub does not.
            for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity, entity, tool)) popResource(level, pos, stack);
        }
    }

    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags,
                                       int recursionLeft) {
        if (newState == oldState) return;
        if (newState.isAir()) {
            if (!level.isClientSide()) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    // Before a player's break removes the block; returns the state that is then removed.
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Vanilla also spawns break particles, angers piglins near guarded blocks and emits a
        // block-destroy game event; this stub does none of these.
        return state;
    }

    // NeoForge's hook: removes the block a player broke, leaving its fluid; true when it was removed.
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest,
                                       FluidState fluid) {
        return level.setBlock(pos, fluid.createLegacyBlock(), level.isClientSide ? UPDATE_ALL_IMMEDIATE : UPDATE_ALL);
    }

    // After a survival player's break: drops what the loot table names.
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
                              ItemStack tool) {
        // Vanilla first awards the mined-block stat and adds food exhaustion; only the drop is
        // kept here.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        return RedStoneWireBlock.shouldConnectTo(state, direction);
    }

    public boolean shouldCheckWeakPower(BlockState state, SignalGetter level, BlockPos pos, Direction side) {
        return state.isRedstoneConductor(level, pos);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
