/*
 * Declares the blocks of the sticky_redstone namespace as static DeferredBlock fields, built by
 * small factory helpers that all end in editionBlock. Each helper uses EditionProfile flags, read
 * once during class initialization, to decide whether a block is registered in BLOCKS or only gets
 * an unregistered holder. The DUSTS, SAND_DUSTS and CEILING_TORCHES lists and the mountedDustFor
 * and ceilingTorchFor lookups let other code reach the right variant by channel or by held item.
 * Field order matters because static initializers run top to bottom: BLOCKS must come first, and
 * each list must follow the fields it collects.
 */
package com.drarezo.stickyredstone.registry;

import com.drarezo.stickyredstone.EditionProfile;
import com.drarezo.stickyredstone.block.ChromaticCeilingTorchBlock;
import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.block.ChromaticLampBlock;
import com.drarezo.stickyredstone.block.ChromaticSignalBlock;
import com.drarezo.stickyredstone.block.ChromaticTargetBlock;
import com.drarezo.stickyredstone.block.ChromaticTorchBlock;
import com.drarezo.stickyredstone.block.ChromaticWallTorchBlock;
import com.drarezo.stickyredstone.block.HydrophobicDustBlock;
import com.drarezo.stickyredstone.block.SealedButtonBlock;
import com.drarezo.stickyredstone.block.SealedComparatorBlock;
import com.drarezo.stickyredstone.block.SealedLeverBlock;
import com.drarezo.stickyredstone.block.SealedRepeaterBlock;
import com.drarezo.stickyredstone.signal.ChannelMask;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Must stay the first static field, because every field below calls editionBlock, which calls
     * BLOCKS.register when the block is enabled; if this field came later it would still be null
     * at that point and class initialization would fail.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("sticky_redstone");

    /**
     * The six coloured dusts are always registered, because dust passes enabled = true regardless
     * of edition flags.
     */
    public static final DeferredBlock<ChromaticDustBlock> LAZURITE_DUST = dust("lazurite_dust", ChannelMask.BLUE);
    public static final DeferredBlock<ChromaticDustBlock> LUMITE_DUST = dust("lumite_dust", ChannelMask.YELLOW);
    public static final DeferredBlock<ChromaticDustBlock> VIOLETTE_DUST = dust("violette_dust", ChannelMask.VIOLETTE);
    public static final DeferredBlock<ChromaticDustBlock> EMBERITE_DUST = dust("emberite_dust", ChannelMask.EMBERITE);
    public static final DeferredBlock<ChromaticDustBlock> VIRIDITE_DUST = dust("viridite_dust", ChannelMask.VIRIDITE);
    public static final DeferredBlock<ChromaticDustBlock> PRISMITE_DUST = dust("prismite_dust", ChannelMask.PRISMITE);
    /**
     * The red counterpart of the coloured dusts, built directly rather than through dust so it
     * gets its own registry name; mountedDustFor returns it for RED when sand is false.
     */
    public static final DeferredBlock<ChromaticDustBlock> VERTICAL_REDSTONE_WIRE =
            editionBlock("vertical_redstone_wire", true, () -> new ChromaticDustBlock(ChannelMask.RED));

    /**
     * Each sand variant is registered only when sandDust's edition check passes, so with
     * waterproof integration but no chromatic integration only redstone_sand exists.
     */
    public static final DeferredBlock<ChromaticDustBlock> REDSTONE_SAND = sandDust("redstone_sand", ChannelMask.RED);
    public static final DeferredBlock<ChromaticDustBlock> LAZURITE_SAND = sandDust("lazurite_sand", ChannelMask.BLUE);
    public static final DeferredBlock<ChromaticDustBlock> LUMITE_SAND = sandDust("lumite_sand", ChannelMask.YELLOW);
    public static final DeferredBlock<ChromaticDustBlock> VIOLETTE_SAND = sandDust("violette_sand", ChannelMask.VIOLETTE);
    public static final DeferredBlock<ChromaticDustBlock> EMBERITE_SAND = sandDust("emberite_sand", ChannelMask.EMBERITE);
    public static final DeferredBlock<ChromaticDustBlock> VIRIDITE_SAND = sandDust("viridite_sand", ChannelMask.VIRIDITE);
    public static final DeferredBlock<ChromaticDustBlock> PRISMITE_SAND = sandDust("prismite_sand", ChannelMask.PRISMITE);

    /**
     * Passed enabled = false, so it only receives an unregistered holder under
     * sticky_redstone:chromatic_lamp; the strength and glass sound apply only if that flag
     * changes.
     */
    public static final DeferredBlock<ChromaticLampBlock> CHROMATIC_LAMP =
            editionBlock("chromatic_lamp", false, () -> new ChromaticLampBlock(BlockBehaviour.Properties.of()
                    .strength(0.3F)
                    .sound(SoundType.GLASS)));

    /**
     * The torch helper passes enabled = false, so these six fields hold unregistered holders;
     * torchFor still returns them as the loot source of the matching wall torches.
     */
    public static final DeferredBlock<ChromaticTorchBlock> LAZURITE_TORCH = torch("lazurite_torch", ChannelMask.BLUE);
    public static final DeferredBlock<ChromaticTorchBlock> LUMITE_TORCH = torch("lumite_torch", ChannelMask.YELLOW);
    public static final DeferredBlock<ChromaticTorchBlock> VIOLETTE_TORCH = torch("violette_torch", ChannelMask.VIOLETTE);
    public static final DeferredBlock<ChromaticTorchBlock> EMBERITE_TORCH = torch("emberite_torch", ChannelMask.EMBERITE);
    public static final DeferredBlock<ChromaticTorchBlock> VIRIDITE_TORCH = torch("viridite_torch", ChannelMask.VIRIDITE);
    public static final DeferredBlock<ChromaticTorchBlock> PRISMITE_TORCH = torch("prismite_torch", ChannelMask.PRISMITE);

    /**
     * Also unregistered (enabled = false); each wall torch takes its loot from the standing torch
     * of the same channel through torchFor.
     */
    public static final DeferredBlock<ChromaticWallTorchBlock> LAZURITE_WALL_TORCH =
            wallTorch("lazurite_wall_torch", ChannelMask.BLUE);
    public static final DeferredBlock<ChromaticWallTorchBlock> LUMITE_WALL_TORCH =
            wallTorch("lumite_wall_torch", ChannelMask.YELLOW);
    public static final DeferredBlock<ChromaticWallTorchBlock> VIOLETTE_WALL_TORCH =
            wallTorch("violette_wall_torch", ChannelMask.VIOLETTE);
    public static final DeferredBlock<ChromaticWallTorchBlock> EMBERITE_WALL_TORCH =
            wallTorch("emberite_wall_torch", ChannelMask.EMBERITE);
    public static final DeferredBlock<ChromaticWallTorchBlock> VIRIDITE_WALL_TORCH =
            wallTorch("viridite_wall_torch", ChannelMask.VIRIDITE);
    public static final DeferredBlock<ChromaticWallTorchBlock> PRISMITE_WALL_TORCH =
            wallTorch("prismite_wall_torch", ChannelMask.PRISMITE);

    /**
     * Unlike the unsealed torches, a RED sealed torch exists here, and every one of them is
     * created with enabled = false.
     */
    public static final DeferredBlock<ChromaticTorchBlock> SEALED_REDSTONE_TORCH = sealedTorch("sealed_redstone_torch", ChannelMask.RED);
    public static final DeferredBlock<ChromaticTorchBlock> SEALED_LAZURITE_TORCH = sealedTorch("sealed_lazurite_torch", ChannelMask.BLUE);
    public static final DeferredBlock<ChromaticTorchBlock> SEALED_LUMITE_TORCH = sealedTorch("sealed_lumite_torch", ChannelMask.YELLOW);
    public static final DeferredBlock<ChromaticTorchBlock> SEALED_VIOLETTE_TORCH = sealedTorch("sealed_violette_torch", ChannelMask.VIOLETTE);
    public static final DeferredBlock<ChromaticTorchBlock> SEALED_EMBERITE_TORCH = sealedTorch("sealed_emberite_torch", ChannelMask.EMBERITE);
    public static final DeferredBlock<ChromaticTorchBlock> SEALED_VIRIDITE_TORCH = sealedTorch("sealed_viridite_torch", ChannelMask.VIRIDITE);
    public static final DeferredBlock<ChromaticTorchBlock> SEALED_PRISMITE_TORCH = sealedTorch("sealed_prismite_torch", ChannelMask.PRISMITE);
    /**
     * Each sealed wall torch is handed its standing sealed torch holder directly, so its loot
     * table follows that block rather than a lookup by channel.
     */
    public static final DeferredBlock<ChromaticWallTorchBlock> SEALED_REDSTONE_WALL_TORCH =
            sealedWallTorch("sealed_redstone_wall_torch", ChannelMask.RED, SEALED_REDSTONE_TORCH);
    public static final DeferredBlock<ChromaticWallTorchBlock> SEALED_LAZURITE_WALL_TORCH =
            sealedWallTorch("sealed_lazurite_wall_torch", ChannelMask.BLUE, SEALED_LAZURITE_TORCH);
    public static final DeferredBlock<ChromaticWallTorchBlock> SEALED_LUMITE_WALL_TORCH =
            sealedWallTorch("sealed_lumite_wall_torch", ChannelMask.YELLOW, SEALED_LUMITE_TORCH);
    public static final DeferredBlock<ChromaticWallTorchBlock> SEALED_VIOLETTE_WALL_TORCH =
            sealedWallTorch("sealed_violette_wall_torch", ChannelMask.VIOLETTE, SEALED_VIOLETTE_TORCH);
    public static final DeferredBlock<ChromaticWallTorchBlock> SEALED_EMBERITE_WALL_TORCH =
            sealedWallTorch("sealed_emberite_wall_torch", ChannelMask.EMBERITE, SEALED_EMBERITE_TORCH);
    public static final DeferredBlock<ChromaticWallTorchBlock> SEALED_VIRIDITE_WALL_TORCH =
            sealedWallTorch("sealed_viridite_wall_torch", ChannelMask.VIRIDITE, SEALED_VIRIDITE_TORCH);
    public static final DeferredBlock<ChromaticWallTorchBlock> SEALED_PRISMITE_WALL_TORCH =
            sealedWallTorch("sealed_prismite_wall_torch", ChannelMask.PRISMITE, SEALED_PRISMITE_TORCH);
    /**
     * Of the ceiling torches, only this red, unsealed one is enabled under every edition
     * combination; its loot comes from the vanilla redstone torch.
     */
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_REDSTONE_TORCH =
            ceilingTorch("upside_down_redstone_torch", ChannelMask.RED, false, () -> Blocks.REDSTONE_TORCH);
    /**
     * The standing block for loot is read from another mod's registry by name, and externalBlock
     * defers that lookup until the loot source is requested.
     */
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_LAZURITE_TORCH =
            ceilingTorch("upside_down_lazurite_torch", ChannelMask.BLUE, false, externalBlock("chromatic_redstone", "lazurite_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_LUMITE_TORCH =
            ceilingTorch("upside_down_lumite_torch", ChannelMask.YELLOW, false, externalBlock("chromatic_redstone", "lumite_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_VIOLETTE_TORCH =
            ceilingTorch("upside_down_violette_torch", ChannelMask.VIOLETTE, false, externalBlock("chromatic_redstone", "violette_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_EMBERITE_TORCH =
            ceilingTorch("upside_down_emberite_torch", ChannelMask.EMBERITE, false, externalBlock("chromatic_redstone", "emberite_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_VIRIDITE_TORCH =
            ceilingTorch("upside_down_viridite_torch", ChannelMask.VIRIDITE, false, externalBlock("chromatic_redstone", "viridite_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_PRISMITE_TORCH =
            ceilingTorch("upside_down_prismite_torch", ChannelMask.PRISMITE, false, externalBlock("chromatic_redstone", "prismite_torch"));
    /**
     * The sealed ceiling torches take their loot from blocks registered under the aquatic_redstone
     * namespace, and they are enabled only when waterproof integration is on.
     */
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_SEALED_REDSTONE_TORCH =
            ceilingTorch("upside_down_sealed_redstone_torch", ChannelMask.RED, true, externalBlock("aquatic_redstone", "sealed_redstone_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_SEALED_LAZURITE_TORCH =
            ceilingTorch("upside_down_sealed_lazurite_torch", ChannelMask.BLUE, true, externalBlock("aquatic_redstone", "sealed_lazurite_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_SEALED_LUMITE_TORCH =
            ceilingTorch("upside_down_sealed_lumite_torch", ChannelMask.YELLOW, true, externalBlock("aquatic_redstone", "sealed_lumite_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_SEALED_VIOLETTE_TORCH =
            ceilingTorch("upside_down_sealed_violette_torch", ChannelMask.VIOLETTE, true, externalBlock("aquatic_redstone", "sealed_violette_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_SEALED_EMBERITE_TORCH =
            ceilingTorch("upside_down_sealed_emberite_torch", ChannelMask.EMBERITE, true, externalBlock("aquatic_redstone", "sealed_emberite_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_SEALED_VIRIDITE_TORCH =
            ceilingTorch("upside_down_sealed_viridite_torch", ChannelMask.VIRIDITE, true, externalBlock("aquatic_redstone", "sealed_viridite_torch"));
    public static final DeferredBlock<ChromaticCeilingTorchBlock> UPSIDE_DOWN_SEALED_PRISMITE_TORCH =
            ceilingTorch("upside_down_sealed_prismite_torch", ChannelMask.PRISMITE, true, externalBlock("aquatic_redstone", "sealed_prismite_torch"));

    /**
     * Copies every vanilla repeater property; with enabled = false it is left as an unregistered
     * holder.
     */
    public static final DeferredBlock<SealedRepeaterBlock> SEALED_REPEATER =
            editionBlock("sealed_repeater", false, () -> new SealedRepeaterBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.REPEATER)));
    public static final DeferredBlock<SealedComparatorBlock> SEALED_COMPARATOR =
            editionBlock("sealed_comparator", false, () -> new SealedComparatorBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.COMPARATOR)));

    /**
     * Unlike SEALED_REPEATER, this one is registered in every edition and uses the three-argument
     * constructor.
     */
    public static final DeferredBlock<SealedRepeaterBlock> VERTICAL_REPEATER =
            editionBlock("vertical_repeater", true,
                    () -> new SealedRepeaterBlock(false, true, BlockBehaviour.Properties.ofFullCopy(Blocks.REPEATER)));
    public static final DeferredBlock<SealedComparatorBlock> VERTICAL_COMPARATOR =
            editionBlock("vertical_comparator", true,
                    () -> new SealedComparatorBlock(false, true, BlockBehaviour.Properties.ofFullCopy(Blocks.COMPARATOR)));

    /**
     * Both switches copy vanilla properties (lever and stone button) and are left unregistered by
     * enabled = false.
     */
    public static final DeferredBlock<SealedLeverBlock> SEALED_LEVER =
            editionBlock("sealed_lever", false, () -> new SealedLeverBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LEVER)));
    public static final DeferredBlock<SealedButtonBlock> SEALED_BUTTON =
            editionBlock("sealed_button", false, () -> new SealedButtonBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BUTTON)));

    /**
     * Targets copy the vanilla target block's properties, one per non-red channel, all created
     * with enabled = false.
     */
    public static final DeferredBlock<ChromaticTargetBlock> LAZURITE_TARGET =
            target("lazurite_target", ChannelMask.BLUE);
    public static final DeferredBlock<ChromaticTargetBlock> LUMITE_TARGET =
            target("lumite_target", ChannelMask.YELLOW);
    public static final DeferredBlock<ChromaticTargetBlock> VIOLETTE_TARGET =
            target("violette_target", ChannelMask.VIOLETTE);
    public static final DeferredBlock<ChromaticTargetBlock> EMBERITE_TARGET =
            target("emberite_target", ChannelMask.EMBERITE);
    public static final DeferredBlock<ChromaticTargetBlock> VIRIDITE_TARGET =
            target("viridite_target", ChannelMask.VIRIDITE);
    public static final DeferredBlock<ChromaticTargetBlock> PRISMITE_TARGET =
            target("prismite_target", ChannelMask.PRISMITE);

    /**
     * Signal blocks copy the vanilla redstone block's properties per channel, again with enabled =
     * false.
     */
    public static final DeferredBlock<ChromaticSignalBlock> LAZURITE_BLOCK =
            signalBlock("lazurite_block", ChannelMask.BLUE);
    public static final DeferredBlock<ChromaticSignalBlock> LUMITE_BLOCK =
            signalBlock("lumite_block", ChannelMask.YELLOW);
    public static final DeferredBlock<ChromaticSignalBlock> VIOLETTE_BLOCK =
            signalBlock("violette_block", ChannelMask.VIOLETTE);
    public static final DeferredBlock<ChromaticSignalBlock> EMBERITE_BLOCK =
            signalBlock("emberite_block", ChannelMask.EMBERITE);
    public static final DeferredBlock<ChromaticSignalBlock> VIRIDITE_BLOCK =
            signalBlock("viridite_block", ChannelMask.VIRIDITE);
    public static final DeferredBlock<ChromaticSignalBlock> PRISMITE_BLOCK =
            signalBlock("prismite_block", ChannelMask.PRISMITE);

    /**
     * Holds only the six coloured dusts; VERTICAL_REDSTONE_WIRE is left out even though it is also
     * registered unconditionally.
     */
    public static final List<DeferredBlock<ChromaticDustBlock>> DUSTS = List.of(
            LAZURITE_DUST, LUMITE_DUST, VIOLETTE_DUST, EMBERITE_DUST, VIRIDITE_DUST, PRISMITE_DUST);
    /**
     * Mirrors sandDust's enable rule so the list holds exactly the registered sand blocks: no
     * waterproof integration gives an empty list, waterproof alone gives [REDSTONE_SAND], and both
     * flags give all seven.
     */
    public static final List<DeferredBlock<ChromaticDustBlock>> SAND_DUSTS =
            !EditionProfile.hasWaterproofIntegration() ? List.of()
                    : EditionProfile.hasChromaticIntegration() ? List.of(
                    REDSTONE_SAND, LAZURITE_SAND, LUMITE_SAND, VIOLETTE_SAND,
                    EMBERITE_SAND, VIRIDITE_SAND, PRISMITE_SAND)
                    : List.of(REDSTONE_SAND);

    /**
     * Maps a channel to its dust block, picking the sand family when sand is true; the call to
     * get() on the chosen holder means the caller should only request a variant that editionBlock
     * registered.
     */
    public static ChromaticDustBlock mountedDustFor(ChannelMask mask, boolean sand) {
        // Neither switch has a default, so both cover every ChannelMask constant; adding a channel
        // means adding a case to each, or the class no longer compiles.
        return sand ? switch (mask) {
            case RED -> REDSTONE_SAND.get();
            case BLUE -> LAZURITE_SAND.get();
            case YELLOW -> LUMITE_SAND.get();
            case VIOLETTE -> VIOLETTE_SAND.get();
            case EMBERITE -> EMBERITE_SAND.get();
            case VIRIDITE -> VIRIDITE_SAND.get();
            case PRISMITE -> PRISMITE_SAND.get();
        } : switch (mask) {
            // RED maps to VERTICAL_REDSTONE_WIRE because no red entry exists among the dust
            // fields; the other channels map to the dust of the same colour.
            case RED -> VERTICAL_REDSTONE_WIRE.get();
            case BLUE -> LAZURITE_DUST.get();
            case YELLOW -> LUMITE_DUST.get();
            case VIOLETTE -> VIOLETTE_DUST.get();
            case EMBERITE -> EMBERITE_DUST.get();
            case VIRIDITE -> VIRIDITE_DUST.get();
            case PRISMITE -> PRISMITE_DUST.get();
        };
    }
    /**
     * Must stay below all UPSIDE_DOWN_* fields: ceilingTorches reads them, and if any were still
     * null, List.of would throw a NullPointerException during class initialization.
     */
    public static final List<DeferredBlock<ChromaticCeilingTorchBlock>> CEILING_TORCHES = ceilingTorches();

    /**
     * Registers unconditionally and creates a plain ChromaticDustBlock with the given channel.
     */
    private static DeferredBlock<ChromaticDustBlock> dust(String name, ChannelMask mask) {
        return editionBlock(name, true, () -> new ChromaticDustBlock(mask));
    }

    /**
     * Builds a HydrophobicDustBlock but declares the ChromaticDustBlock type, so callers can treat
     * sand and plain dust through one type.
     */
    private static DeferredBlock<ChromaticDustBlock> sandDust(String name, ChannelMask mask) {
        // Requires waterproof integration; beyond that, RED needs nothing else while any other
        // channel also needs chromatic integration. For example, BLUE with waterproof on and
        // chromatic off yields false.
        boolean enabled = EditionProfile.hasWaterproofIntegration()
                && (mask == ChannelMask.RED || EditionProfile.hasChromaticIntegration());
        return editionBlock(name, enabled, () -> new HydrophobicDustBlock(mask));
    }

    /**
     * Torch properties: no collision, instant break, destroyed when pushed, and light level 7
     * while RedstoneTorchBlock.LIT is true, otherwise 0.
     */
    private static DeferredBlock<ChromaticTorchBlock> torch(String name, ChannelMask mask) {
        return editionBlock(name, false, () -> new ChromaticTorchBlock(mask,
                BlockBehaviour.Properties.of()
                        .noCollission()
                        .instabreak()
                        .lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)
                        .sound(SoundType.WOOD)
                        .pushReaction(PushReaction.DESTROY)));
    }

    /**
     * The loot lambda calls torchFor only when the loot source is resolved, so the torch fields
     * are looked up then rather than while this field is built.
     */
    private static DeferredBlock<ChromaticWallTorchBlock> wallTorch(String name, ChannelMask mask) {
        return editionBlock(name, false, () -> new ChromaticWallTorchBlock(mask,
                BlockBehaviour.Properties.of()
                        .noCollission()
                        .instabreak()
                        .lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)
                        .sound(SoundType.WOOD)
                        .pushReaction(PushReaction.DESTROY)
                        .lootFrom(() -> torchFor(mask).get())));
    }

    /**
     * Same properties as torch except for the glass sound, and it uses the constructor that takes
     * a true flag.
     */
    private static DeferredBlock<ChromaticTorchBlock> sealedTorch(String name, ChannelMask mask) {
        return editionBlock(name, false, () -> new ChromaticTorchBlock(mask, true,
                BlockBehaviour.Properties.of()
                        .noCollission()
                        .instabreak()
                        .lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)
                        .sound(SoundType.GLASS)
                        .pushReaction(PushReaction.DESTROY)));
    }

    /**
     * Takes the standing holder as a parameter rather than looking it up by channel, which gives
     * RED its own loot source; torchFor has no RED entry.
     */
    private static DeferredBlock<ChromaticWallTorchBlock> sealedWallTorch(
            String name,
            ChannelMask mask,
            DeferredBlock<ChromaticTorchBlock> standing
    ) {
        // A DeferredBlock serves directly as the loot supplier, so the standing block is resolved
        // through the holder when loot is built.
        return editionBlock(name, false, () -> new ChromaticWallTorchBlock(mask, true,
                BlockBehaviour.Properties.of()
                        .noCollission()
                        .instabreak()
                        .lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)
                        .sound(SoundType.GLASS)
                        .pushReaction(PushReaction.DESTROY)
                        .lootFrom(standing)));
    }

    /**
     * Returns the unsealed standing torch for a non-red channel; any other mask, RED included,
     * falls through to PRISMITE_TORCH.
     */
    private static DeferredBlock<ChromaticTorchBlock> torchFor(ChannelMask mask) {
        if (mask == ChannelMask.BLUE) return LAZURITE_TORCH;
        if (mask == ChannelMask.YELLOW) return LUMITE_TORCH;
        if (mask == ChannelMask.VIOLETTE) return VIOLETTE_TORCH;
        if (mask == ChannelMask.EMBERITE) return EMBERITE_TORCH;
        if (mask == ChannelMask.VIRIDITE) return VIRIDITE_TORCH;
        return PRISMITE_TORCH;
    }

    /**
     * The standing supplier serves only as the loot source, and the sealed flag both goes to the
     * block and selects the glass or wood sound.
     */
    private static DeferredBlock<ChromaticCeilingTorchBlock> ceilingTorch(
            String name,
            ChannelMask mask,
            boolean sealed,
            Supplier<? extends Block> standing
    ) {
        // A channel is allowed when it is RED or chromatic integration is on.
        boolean channelEnabled = mask == ChannelMask.RED || EditionProfile.hasChromaticIntegration();
        // Sealed torches also need waterproof integration. Worked through: RED unsealed is always
        // true, RED sealed needs waterproof only, and BLUE sealed needs both flags. ceilingTorches
        // lists the same combinations.
        boolean enabled = channelEnabled && (!sealed || EditionProfile.hasWaterproofIntegration());
        return editionBlock(name, enabled, () -> new ChromaticCeilingTorchBlock(mask, sealed,
                BlockBehaviour.Properties.of()
                        .noCollission()
                        .instabreak()
                        .lightLevel(state -> state.getValue(RedstoneTorchBlock.LIT) ? 7 : 0)
                        .sound(sealed ? SoundType.GLASS : SoundType.WOOD)
                        .pushReaction(PushReaction.DESTROY)
                        .lootFrom(standing)));
    }

    /**
     * Returns the ceiling torch block for a held torch item, or null when the item matches none of
     * the known torches; callers must handle null.
     */
    public static Block ceilingTorchFor(ItemStack stack) {
        // The vanilla redstone torch is checked by item identity before any registry lookup,
        // because it is not under either external namespace.
        if (stack.is(Items.REDSTONE_TORCH)) return UPSIDE_DOWN_REDSTONE_TORCH.get();
        // Uses the item's registry key, so only the namespace and path decide the match, not the
        // item class.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A chromatic_redstone item either matches one of the six torch paths or returns null
        // immediately; it never reaches the aquatic_redstone check.
        if (id.getNamespace().equals("chromatic_redstone")) return switch (id.getPath()) {
            case "lazurite_torch" -> UPSIDE_DOWN_LAZURITE_TORCH.get();
            case "lumite_torch" -> UPSIDE_DOWN_LUMITE_TORCH.get();
            case "violette_torch" -> UPSIDE_DOWN_VIOLETTE_TORCH.get();
            case "emberite_torch" -> UPSIDE_DOWN_EMBERITE_TORCH.get();
            case "viridite_torch" -> UPSIDE_DOWN_VIRIDITE_TORCH.get();
            case "prismite_torch" -> UPSIDE_DOWN_PRISMITE_TORCH.get();
            default -> null;
        };
        // Any namespace other than the two external ones yields null here; an aquatic_redstone
        // item then needs an exact sealed torch path, including sealed_redstone_torch.
        if (!id.getNamespace().equals("aquatic_redstone")) return null;
        return switch (id.getPath()) {
            case "sealed_redstone_torch" -> UPSIDE_DOWN_SEALED_REDSTONE_TORCH.get();
            case "sealed_lazurite_torch" -> UPSIDE_DOWN_SEALED_LAZURITE_TORCH.get();
            case "sealed_lumite_torch" -> UPSIDE_DOWN_SEALED_LUMITE_TORCH.get();
            case "sealed_violette_torch" -> UPSIDE_DOWN_SEALED_VIOLETTE_TORCH.get();
            case "sealed_emberite_torch" -> UPSIDE_DOWN_SEALED_EMBERITE_TORCH.get();
            case "sealed_viridite_torch" -> UPSIDE_DOWN_SEALED_VIRIDITE_TORCH.get();
            case "sealed_prismite_torch" -> UPSIDE_DOWN_SEALED_PRISMITE_TORCH.get();
            default -> null;
        };
    }

    /**
     * Each target copies the full vanilla target block properties and carries its own channel
     * mask.
     */
    private static DeferredBlock<ChromaticTargetBlock> target(String name, ChannelMask mask) {
        return editionBlock(name, false, () -> new ChromaticTargetBlock(mask, BlockBehaviour.Properties.ofFullCopy(Blocks.TARGET)));
    }

    /**
     * Each signal block copies the vanilla redstone block's full properties and carries its own
     * channel mask.
     */
    private static DeferredBlock<ChromaticSignalBlock> signalBlock(String name, ChannelMask mask) {
        return editionBlock(name, false, () -> new ChromaticSignalBlock(mask,
                BlockBehaviour.Properties.ofFullCopy(Blocks.REDSTONE_BLOCK)));
    }

    /**
     * Returns exactly the ceiling torches that ceilingTorch enabled, with 1, 2, 7 or 14 entries
     * depending on the two edition flags.
     */
    private static List<DeferredBlock<ChromaticCeilingTorchBlock>> ceilingTorches() {
        // With neither flag, only the red unsealed torch is enabled, because every other channel
        // and every sealed variant fails the check in ceilingTorch.
        if (!EditionProfile.hasChromaticIntegration() && !EditionProfile.hasWaterproofIntegration()) return List.of(UPSIDE_DOWN_REDSTONE_TORCH);
        // Waterproof alone adds only the sealed red torch, because coloured channels still need
        // chromatic integration.
        if (!EditionProfile.hasChromaticIntegration()) return List.of(UPSIDE_DOWN_REDSTONE_TORCH, UPSIDE_DOWN_SEALED_REDSTONE_TORCH);
        // Chromatic alone allows all seven unsealed channels, and no sealed ones.
        if (!EditionProfile.hasWaterproofIntegration()) return List.of(
                UPSIDE_DOWN_REDSTONE_TORCH, UPSIDE_DOWN_LAZURITE_TORCH, UPSIDE_DOWN_LUMITE_TORCH,
                UPSIDE_DOWN_VIOLETTE_TORCH, UPSIDE_DOWN_EMBERITE_TORCH,
                UPSIDE_DOWN_VIRIDITE_TORCH, UPSIDE_DOWN_PRISMITE_TORCH);
        // With both flags, all fourteen are enabled: seven unsealed, then seven sealed, in the
        // same channel order.
        return List.of(
                UPSIDE_DOWN_REDSTONE_TORCH, UPSIDE_DOWN_LAZURITE_TORCH, UPSIDE_DOWN_LUMITE_TORCH,
                UPSIDE_DOWN_VIOLETTE_TORCH, UPSIDE_DOWN_EMBERITE_TORCH,
                UPSIDE_DOWN_VIRIDITE_TORCH, UPSIDE_DOWN_PRISMITE_TORCH,
                UPSIDE_DOWN_SEALED_REDSTONE_TORCH, UPSIDE_DOWN_SEALED_LAZURITE_TORCH,
                UPSIDE_DOWN_SEALED_LUMITE_TORCH, UPSIDE_DOWN_SEALED_VIOLETTE_TORCH,
                UPSIDE_DOWN_SEALED_EMBERITE_TORCH, UPSIDE_DOWN_SEALED_VIRIDITE_TORCH,
                UPSIDE_DOWN_SEALED_PRISMITE_TORCH);
    }

    // Disabled blocks get an unregistered holder so the fields are never null.
    private static <T extends Block> DeferredBlock<T> editionBlock(
            String name,
            boolean enabled,
            Supplier<T> factory
    ) {
        // The enabled flag is evaluated once, when the calling field is initialized, so toggling
        // an EditionProfile flag later does not register the block; the disabled holder keeps the
        // same sticky_redstone id the registered block would have.
        return enabled
                ? BLOCKS.register(name, factory)
                : DeferredBlock.createBlock(ResourceLocation.fromNamespaceAndPath("sticky_redstone", name));
    }

    /**
     * The ResourceLocation is built once, when the field is initialized, while the registry lookup
     * runs each time the returned supplier is called.
     */
    private static Supplier<Block> externalBlock(String namespace, String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        // Looking the block up at call time lets this class name blocks from another mod without
        // compiling against it.
        return () -> BuiltInRegistries.BLOCK.get(id);
    }

    /**
     * A private constructor, so the class is used only through its static members.
     */
    private ModBlocks() {
    }
}
