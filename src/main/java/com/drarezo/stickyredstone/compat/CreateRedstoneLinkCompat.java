/*
 * Tracks red, blue and yellow signals carried over Create redstone-link networks, separately for
 * each server level, and answers colored signal queries for receiver links. A transmitter stores
 * the colored input around it, capped at the strength Create itself transmits, indexed by position
 * and by network key. A receiver stores the per-channel maximum of the live, in-range transmitters
 * on its network, capped at the strength Create delivers to it. The public hooks update these
 * tables, then recompute receivers on the affected networks, and neighbours are notified when a
 * receiver's stored value changes. Create internals are reached by reflection and cached per
 * class; when that fails, no record is made and queries fall back to vanilla red.
 */
package com.drarezo.stickyredstone.compat;

import com.drarezo.stickyredstone.block.ChromaticDustBlock;
import com.drarezo.stickyredstone.filter.ComponentFilter;
import com.drarezo.stickyredstone.filter.FilterManager;
import com.drarezo.stickyredstone.signal.ChromaticSignals;
import com.drarezo.stickyredstone.signal.SignalChannel;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.slf4j.Logger;

/** Coexistence with Create's redstone links while preserving Create's link-network identity. */
public final class CreateRedstoneLinkCompat {
  /**
   * Cached once because values() returns a new array on every call and these loops run for every
   * sample.
   */
  private static final Direction[] DIRECTIONS = Direction.values();
  private static final SignalChannel[] CHANNELS = SignalChannel.values();

  /**
   * Link blocks are recognised by registry id rather than by class, so nothing here links against
   * Create's block classes.
   */
  private static final ResourceLocation LINK_LOCATION =
      ResourceLocation.fromNamespaceAndPath("create", "redstone_link");
  private static final Logger LOGGER = LogUtils.getLogger();
  /**
   * One table set per server level; weak keys let an unloaded level be collected. Every access
   * goes through levelData, which locks this map.
   */
  private static final Map<ServerLevel, LevelData> LEVELS = new WeakHashMap<>();
  /**
   * Resolved reflection handles per block entity class, with failed classes remembered so a lookup
   * that failed is not retried. Both are guarded by locking ACCESS_BY_CLASS.
   */
  private static final Map<Class<?>, Access> ACCESS_BY_CLASS = new HashMap<>();
  private static final Set<Class<?>> ACCESS_FAILURES = new HashSet<>();
  /**
   * Same caching scheme for the owner field of link behaviours, guarded by locking OWNER_BY_CLASS.
   */
  private static final Map<Class<?>, Field> OWNER_BY_CLASS = new HashMap<>();
  private static final Set<Class<?>> OWNER_FAILURES = new HashSet<>();
  /**
   * compareAndSet lets each warning be logged at most once per run, however many lookups fail.
   */
  private static final AtomicBoolean ACCESS_WARNING = new AtomicBoolean();
  private static final AtomicBoolean OWNER_WARNING = new AtomicBoolean();

  private CreateRedstoneLinkCompat() {}

  public static boolean isLink(BlockState state) {
    return LINK_LOCATION.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
  }

  /**
   * A link without a boolean "receiver" property is treated as a transmitter, because booleanValue
   * returns false when the property is absent.
   */
  public static boolean isReceiver(BlockState state) {
    return isLink(state) && booleanValue(state, "receiver");
  }

  /** Input power of a transmitting link, including chromatic input on the server. */
  public static int inputPower(BlockState state, Level level, BlockPos pos, int vanillaPower) {
    // Client levels, non-link blocks and receivers get the vanilla power unchanged; only
    // server-side transmitters read colored input.
    if (!(level instanceof ServerLevel serverLevel) || !isLink(state) || isReceiver(state)) {
      return vanillaPower;
    }
    SignalSample sample = sampleInput(serverLevel, state, pos);
    ComponentFilter filter = FilterManager.get(level, pos);
    // The filter byte is read as unsigned so that a set high bit does not turn the mask negative.
    // Zero means no input colors are selected.
    int mask = filter == null ? 0 : Byte.toUnsignedInt(filter.inputMask());
    // With no filter, the stronger of vanilla power and the strongest color wins; for example
    // vanilla 5 and blue 9 give 9.
    if (mask == 0) return Math.max(vanillaPower, sample.strength());
    // With an input filter, only the selected colors' strength counts.
    return sample.strength();
  }

  /**
   * Hook for a transmitting link whose strength is about to change; strength is Create's native
   * transmitted value, and non-transmitters are ignored.
   */
  public static void transmittedSignalChanging(BlockEntity blockEntity, int strength) {
    if (!(blockEntity.getLevel() instanceof ServerLevel level)
        || !isLink(blockEntity.getBlockState())
        || isReceiver(blockEntity.getBlockState())) {
      return;
    }
    Access methods = blockEntity == null ? null : access(blockEntity.getClass());
    if (methods == null) return;
    try {
      Object link = methods.link.get(blockEntity);
      Object key = link == null ? null : methods.networkKey.invoke(link);
      BlockPos pos = blockEntity.getBlockPos();
      // A transmitter with no link or no network key stops contributing, and receivers on its
      // former network are recomputed.
      if (link == null || key == null) {
        removeTransmitterAndRefresh(level, pos);
        return;
      }

      // A negative panel result means the panel's tristate was undecided, so the existing record
      // is left as it is.
      int panel = panelSignal(blockEntity, methods);
      if (panel < 0) return;
      SignalSample sample = sampleInput(level, blockEntity.getBlockState(), pos);
      // Panel power only ever raises the red channel, to full strength.
      if (panel > 0) sample = sample.withMax(SignalChannel.RED, panel);
      // Caps each color at the native strength, so colors never exceed what Create transmits. For
      // example, blue 12 with native 8 becomes blue 8; all colors at 0 with native 6 becomes red
      // 6.
      sample = matchNativeStrength(sample, strength);
      trackTransmitter(level, pos, key, link, sample);
    } catch (ReflectiveOperationException exception) {
      warnAccess(exception);
    }
  }

  /**
   * Hook for a filter edit at a link position; unloaded chunks and non-link blocks are ignored.
   */
  public static void filterChanged(ServerLevel level, BlockPos pos) {
    if (!level.hasChunkAt(pos)) return;
    BlockState state = level.getBlockState(pos);
    if (!isLink(state)) return;
    if (!isReceiver(state)) {
      // Transmitters are re-evaluated on a block tick scheduled one tick ahead, unless a tick for
      // this block is already due this tick, so repeated edits do not queue extra ticks.
      if (!level.getBlockTicks().willTickThisTick(pos, state.getBlock()))
        level.scheduleTick(pos, state.getBlock(), 1);
      return;
    }
    // Receivers are recomputed at once, and neighbours are notified even when the record is
    // unchanged, because the output filter alone changes what outputStrength reports.
    BlockEntity blockEntity = level.getBlockEntity(pos);
    Access methods = blockEntity == null ? null : access(blockEntity.getClass());
    if (methods == null) return;
    try {
      Object link = methods.link.get(blockEntity);
      Object key = link == null ? null : methods.networkKey.invoke(link);
      // Create's received strength is unboxed to an int and used as the cap for this receiver's
      // colors.
      int nativeStrength = (int) methods.receivedSignal.invoke(blockEntity);
      ReceiverSignal next = receiverSignal(level, link, key, nativeStrength);
      updateReceiver(level, pos, key, next);
      notifyReceiverOutput(level, pos);
    } catch (ReflectiveOperationException exception) {
      warnAccess(exception);
    }
  }

  /**
   * Hook for a receiving link whose native strength changed to strength; other blocks are ignored.
   */
  public static void receivedSignalChanged(BlockEntity blockEntity, int strength) {
    if (!(blockEntity.getLevel() instanceof ServerLevel level)
        || !isLink(blockEntity.getBlockState())
        || !isReceiver(blockEntity.getBlockState())) {
      return;
    }
    Access methods = access(blockEntity.getClass());
    if (methods == null) return;
    try {
      Object link = methods.link.get(blockEntity);
      Object key = link == null ? null : methods.networkKey.invoke(link);
      BlockPos pos = blockEntity.getBlockPos();
      // Read before updateReceiver replaces the record, so the old native strength can be compared
      // below.
      ReceiverSignal previous = levelData(level).receivers.get(pos);
      ReceiverSignal next = receiverSignal(level, link, key, strength);
      ReceiverUpdate update = updateReceiver(level, pos, key, next);
      // Notify only when the receiver changed while its native strength stayed the same.
      if (update.changed() && previous != null && previous.nativeStrength() == strength) {
        notifyReceiverOutput(level, pos);
      }
    } catch (ReflectiveOperationException exception) {
      warnAccess(exception);
    }
  }

  /**
   * Hook for a link behaviour whose network or role changed. Its owning block entity is found
   * through a reflected field, and the result decides whether the position is recorded as a
   * receiver or as a transmitter.
   */
  public static void linkChanged(Object behaviour) {
    BlockEntity blockEntity = owner(behaviour);
    if (blockEntity == null || !(blockEntity.getLevel() instanceof ServerLevel level)) return;
    BlockState state = blockEntity.getBlockState();
    BlockPos pos = blockEntity.getBlockPos();
    // If the owner is no longer a link block, both records at its position are dropped.
    if (!isLink(state)) {
      remove(blockEntity);
      return;
    }
    Access methods = access(blockEntity.getClass());
    if (methods == null) return;
    try {
      // The key is read from the behaviour itself, which is also stored as the tracked link
      // object.
      Object key = methods.networkKey.invoke(behaviour);
      if (key == null) {
        remove(blockEntity);
        return;
      }
      if (isReceiver(state)) {
        // A link switched to receiving may still have a transmitter record; dropping it first
        // stops the receiver from counting its own old contribution.
        removeTransmitterAndRefresh(level, pos);
        int nativeStrength = (int) methods.receivedSignal.invoke(blockEntity);
        ReceiverSignal previous = levelData(level).receivers.get(pos);
        ReceiverSignal next = receiverSignal(level, behaviour, key, nativeStrength);
        ReceiverUpdate update = updateReceiver(level, pos, key, next);
        if (update.changed() && previous != null && previous.nativeStrength() == nativeStrength) {
          notifyReceiverOutput(level, pos);
        }
      } else {
        // Likewise, a link switched to transmitting loses any receiver record.
        removeReceiver(level, pos);
        int panel = panelSignal(blockEntity, methods);
        if (panel < 0) return;
        int nativeStrength = (int) methods.transmittedSignal.invoke(blockEntity);
        SignalSample sample = sampleInput(level, state, pos);
        if (panel > 0) sample = sample.withMax(SignalChannel.RED, panel);
        trackTransmitter(level, pos, key, behaviour, matchNativeStrength(sample, nativeStrength));
      }
    } catch (ReflectiveOperationException exception) {
      warnAccess(exception);
    }
  }

  /**
   * Hook for an unloaded link behaviour: both records at its owner's position are cleared.
   */
  public static void linkUnloaded(Object behaviour) {
    BlockEntity blockEntity = owner(behaviour);
    if (blockEntity != null) remove(blockEntity);
  }

  /**
   * Both roles are cleared because the caller need not know which one the block had.
   */
  public static void remove(BlockEntity blockEntity) {
    if (!(blockEntity.getLevel() instanceof ServerLevel level)) return;
    BlockPos pos = blockEntity.getBlockPos();
    // Drop only the removed endpoint's stale contribution.
    removeTransmitterAndRefresh(level, pos);
    removeReceiver(level, pos);
  }

  /**
   * Weak output of a receiver for one channel. It does not depend on direction once a record
   * exists. Without a server record, red follows the block's own signal and other colors are 0.
   */
  public static int signal(
      Level level, BlockPos pos, Direction from, SignalChannel channel) {
    if (!level.hasChunkAt(pos) || !isReceiver(level.getBlockState(pos))) return 0;
    if (level instanceof ServerLevel serverLevel) {
      ReceiverSignal receiver = levelData(serverLevel).receivers.get(pos);
      if (receiver == null)
        return channel == SignalChannel.RED ? level.getBlockState(pos).getSignal(level, pos, from) : 0;
      return outputStrength(level, pos, receiver, channel);
    }
    return channel == SignalChannel.RED ? level.getBlockState(pos).getSignal(level, pos, from) : 0;
  }

  /**
   * Strong output exists only toward the side equal to the receiver's facing property; every other
   * side gets 0.
   */
  public static int directSignal(
      Level level, BlockPos pos, Direction from, SignalChannel channel) {
    if (!level.hasChunkAt(pos)) return 0;
    BlockState state = level.getBlockState(pos);
    if (!isReceiver(state) || facing(state) != from) return 0;
    if (level instanceof ServerLevel serverLevel) {
      ReceiverSignal receiver = levelData(serverLevel).receivers.get(pos);
      if (receiver == null)
        return channel == SignalChannel.RED ? state.getDirectSignal(level, pos, from) : 0;
      return outputStrength(level, pos, receiver, channel);
    }
    return channel == SignalChannel.RED ? state.getDirectSignal(level, pos, from) : 0;
  }

  /**
   * Decides whether vanilla redstone should see red. A nonzero output mask decides by its red bit
   * alone, then the stored red channel, and last the block's "powered" property.
   */
  public static boolean emitsVanillaRed(Level level, BlockPos pos) {
    if (!level.hasChunkAt(pos)) return false;
    BlockState state = level.getBlockState(pos);
    if (!isReceiver(state)) return false;
    ComponentFilter filter = FilterManager.get(level, pos);
    int mask = filter == null ? 0 : Byte.toUnsignedInt(filter.outputMask());
    if (mask != 0) return (mask & SignalChannel.RED.bit()) != 0;
    if (level instanceof ServerLevel serverLevel) {
      ReceiverSignal receiver = levelData(serverLevel).receivers.get(pos);
      if (receiver != null) return receiver.sample().red() > 0;
    }
    return booleanValue(state, "powered");
  }

  /**
   * An unpowered receiver outputs nothing. A filter gives every selected color the full native
   * strength; for example a blue-only mask with native 11 yields blue 11 and red 0.
   */
  private static int outputStrength(
      Level level, BlockPos pos, ReceiverSignal receiver, SignalChannel channel) {
    if (receiver.nativeStrength() <= 0) return 0;
    ComponentFilter filter = FilterManager.get(level, pos);
    int mask = filter == null ? 0 : Byte.toUnsignedInt(filter.outputMask());
    if (mask != 0) {
      return (mask & channel.bit()) != 0 ? receiver.nativeStrength() : 0;
    }
    return receiver.sample().strength(channel);
  }

  /**
   * Builds a transmitter's colored input by taking, for each channel, the strongest reading around
   * the link. Channels that the input mask excludes are skipped and stay 0.
   */
  private static SignalSample sampleInput(
      ServerLevel level, BlockState state, BlockPos pos) {
    ComponentFilter filter = FilterManager.get(level, pos);
    int mask = filter == null ? 0 : Byte.toUnsignedInt(filter.inputMask());
    SignalSample sample = SignalSample.ZERO;
    Direction facing = facing(state);
    for (SignalChannel channel : CHANNELS) {
      if (mask != 0 && (mask & channel.bit()) == 0) continue;
      int strongest = 0;
      for (Direction side : DIRECTIONS) {
        BlockPos neighbor = pos.relative(side);
        // Neighbours in unloaded chunks are skipped, so that sampling does not load chunks.
        if (level.hasChunkAt(neighbor))
          strongest = Math.max(strongest, ChromaticSignals.at(level, neighbor, side, channel));
      }
      // Also read each neighbour as seen from above, skipping the face the
      // link block is attached to.
      for (Direction side : DIRECTIONS) {
        if (facing != null && side == facing.getOpposite()) continue;
        BlockPos neighbor = pos.relative(side);
        if (level.hasChunkAt(neighbor))
          strongest = Math.max(
              strongest, ChromaticSignals.at(level, neighbor, Direction.UP, channel));
      }
      sample = sample.withMax(channel, strongest);
    }
    // With a filter, every selected color must be present. All selected colors then carry the
    // weakest of them; for example red 10 and blue 7 give red 7 and blue 7, while blue 0 gives
    // ZERO.
    if (mask == 0) return sample;
    // Starts at 15 because every channel is already capped at 15.
    int minimum = 15;
    for (SignalChannel channel : CHANNELS) {
      if ((mask & channel.bit()) == 0) continue;
      int value = sample.strength(channel);
      if (value == 0) return SignalSample.ZERO;
      minimum = Math.min(minimum, value);
    }
    return SignalSample.ofMask(mask, minimum);
  }

  private static SignalSample matchNativeStrength(
      SignalSample sample, int nativeStrength) {
    // An unpowered native signal clears every color, whatever the neighbours supply.
    if (nativeStrength <= 0) return SignalSample.ZERO;
    SignalSample matched = sample.clamp(nativeStrength);
    return matched.strength() == 0
        ? matched.withMax(SignalChannel.RED, nativeStrength)
        : matched;
  }

  /**
   * Computes what a receiver should hold. It is ZERO when the receiver is unlinked, keyless or
   * unpowered, and otherwise the merged transmitter colors capped at its native strength.
   */
  private static ReceiverSignal receiverSignal(
      ServerLevel level, Object receiverLink, Object key, int nativeStrength) {
    if (receiverLink == null || key == null || nativeStrength <= 0)
      return ReceiverSignal.ZERO;
    SignalSample sample = activeSample(level, key, receiverLink);
    // Without any tracked transmitter on the network, the native strength
    // is reported as red.
    if (sample.strength() == 0 && !hasTrackedTransmitters(level, key))
      sample = sample.withMax(SignalChannel.RED, nativeStrength);
    // For example, a tracked blue 15 with native strength 9 is stored as blue 9 with native 9.
    return new ReceiverSignal(sample.clamp(nativeStrength), nativeStrength);
  }

  private static boolean hasTrackedTransmitters(ServerLevel level, Object key) {
    Map<BlockPos, TransmitterSignal> network =
        levelData(level).transmittersByNetwork.get(key);
    return network != null && !network.isEmpty();
  }

  /**
   * Merges the samples of live transmitters on the network that Create reports as within range of
   * the receiver. Stale entries found along the way are pruned.
   */
  private static SignalSample activeSample(
      ServerLevel level, Object key, Object receiverLink) {
    LevelData data = levelData(level);
    Map<BlockPos, TransmitterSignal> network = data.transmittersByNetwork.get(key);
    if (network == null || network.isEmpty()) return SignalSample.ZERO;
    SignalSample result = SignalSample.ZERO;
    // Iterates over a copy, because removeTransmitter and linkChanged change this network's map
    // during the loop.
    for (var transmitter : new ArrayList<>(network.entrySet())) {
      BlockPos pos = transmitter.getKey();
      TransmitterSignal signal = transmitter.getValue();
      Object trackedLink = signal.link().get();
      // Entries in unloaded chunks are skipped but kept, so they count again once loaded.
      if (!level.hasChunkAt(pos)) continue;
      BlockEntity live = level.getBlockEntity(pos);
      // The entry is dropped when its link has been collected, or when the position no longer
      // holds a transmitting link.
      if (trackedLink == null
          || live == null
          || !isLink(live.getBlockState())
          || isReceiver(live.getBlockState())) {
        removeTransmitter(level, pos);
        continue;
      }
      Access methods = access(live.getClass());
      if (methods == null) continue;
      try {
        Object liveLink = methods.link.get(live);
        Object liveKey = liveLink == null ? null : methods.networkKey.invoke(liveLink);
        if (liveLink != trackedLink || !Objects.equals(key, liveKey)) {
          // The position now holds a different link or network; re-register it.
          linkChanged(liveLink);
          continue;
        }
        // Dead links are untracked. withinRange is static, hence the null target, and merge keeps
        // each channel's maximum across transmitters.
        if (!(boolean) methods.linkAlive.invoke(liveLink)) {
          removeTransmitter(level, pos);
        } else if ((boolean) methods.withinRange.invoke(null, receiverLink, liveLink)) {
          result = result.merge(signal.sample());
        }
      } catch (ReflectiveOperationException exception) {
        // A failed probe skips this transmitter without untracking it.
        warnAccess(exception);
      }
    }
    return result;
  }

  /**
   * Records a transmitter and refreshes receivers only when its network key or sample actually
   * changed, so an unchanged update triggers no work.
   */
  private static void trackTransmitter(
      ServerLevel level, BlockPos pos, Object key, Object link, SignalSample sample) {
    if (key == null || link == null) {
      removeTransmitterAndRefresh(level, pos);
      return;
    }
    // The link is held weakly so that tracking does not keep Create's link object alive.
    TransmitterSignal next = new TransmitterSignal(key, new WeakReference<>(link), sample);
    TransmitterSignal previous = updateTransmitter(level, pos, next);
    boolean changed = previous == null || !previous.sameSignal(next);
    if (!changed) return;
    // After a move to another network, the old network's receivers are refreshed too, so they lose
    // this contribution.
    if (previous != null && !Objects.equals(previous.networkKey(), key)) {
      refreshReceiverColors(level, previous.networkKey());
    }
    refreshReceiverColors(level, key);
  }

  /**
   * Keeps transmitters and transmittersByNetwork in step and returns the replaced record. The
   * position is made immutable because it becomes a map key.
   */
  private static TransmitterSignal updateTransmitter(
      ServerLevel level, BlockPos pos, TransmitterSignal next) {
    LevelData data = levelData(level);
    BlockPos key = pos.immutable();
    TransmitterSignal previous = data.transmitters.put(key, next);
    if (previous != null) {
      removeFromNetwork(data.transmittersByNetwork, previous.networkKey(), key);
    }
    data.transmittersByNetwork
       .computeIfAbsent(next.networkKey(), ignored -> new HashMap<>())
       .put(key, next);
    return previous;
  }

  /**
   * Re-indexes a receiver under key, or removes its record when key is null. It reports a change
   * if either the record or the key differs; records compare by value.
   */
  private static ReceiverUpdate updateReceiver(
      ServerLevel level, BlockPos pos, Object key, ReceiverSignal next) {
    LevelData data = levelData(level);
    BlockPos storedPos = pos.immutable();
    Object previousKey = data.receiverNetworks.remove(storedPos);
    if (previousKey != null) removeFromNetwork(data.receiversByNetwork, previousKey, storedPos);

    ReceiverSignal previous;
    if (key == null) {
      previous = data.receivers.remove(storedPos);
    } else {
      previous = data.receivers.put(storedPos, next);
      data.receiverNetworks.put(storedPos, key);
      data.receiversByNetwork
         .computeIfAbsent(key, ignored -> new HashSet<>())
         .add(storedPos);
    }
    return new ReceiverUpdate(
        !Objects.equals(previous, next) || !Objects.equals(previousKey, key), previous);
  }

  /**
   * Recomputes every indexed receiver of a network and notifies those whose record changed.
   */
  private static void refreshReceiverColors(ServerLevel level, Object key) {
    if (key == null) return;
    LevelData data = levelData(level);
    Set<BlockPos> indexed = data.receiversByNetwork.get(key);
    // Copied because updateReceiver and removeReceiver modify the indexed set during the loop.
    Set<BlockPos> candidates = indexed == null ? new HashSet<>() : new HashSet<>(indexed);
    if (candidates.isEmpty()) return;
    for (BlockPos pos : candidates) {
      if (!level.hasChunkAt(pos)) continue;
      BlockEntity blockEntity = level.getBlockEntity(pos);
      if (blockEntity == null || !isReceiver(blockEntity.getBlockState())) {
        removeReceiver(level, pos);
        continue;
      }
      Access methods = access(blockEntity.getClass());
      if (methods == null) continue;
      try {
        Object receiverLink = methods.link.get(blockEntity);
        Object receiverKey =
            receiverLink == null ? null : methods.networkKey.invoke(receiverLink);
        Object indexedKey = data.receiverNetworks.get(pos);
        // Receivers are skipped only when neither their live key nor their indexed key matches. A
        // receiver that left the network is therefore still re-indexed under its live key.
        if (!Objects.equals(key, receiverKey) && !Objects.equals(key, indexedKey)) continue;

        int nativeStrength = (int) methods.receivedSignal.invoke(blockEntity);
        ReceiverSignal next = receiverSignal(level, receiverLink, receiverKey, nativeStrength);
        ReceiverUpdate update = updateReceiver(level, pos, receiverKey, next);
        if (update.changed()) notifyReceiverOutput(level, pos);
      } catch (ReflectiveOperationException exception) {
        warnAccess(exception);
      }
    }
  }

  /**
   * Updates the receiver and the block it is attached to, behind its facing, and refreshes any
   * adjacent chromatic dust so it re-reads the colors.
   */
  private static void notifyReceiverOutput(ServerLevel level, BlockPos pos) {
    if (!level.hasChunkAt(pos)) return;
    BlockState state = level.getBlockState(pos);
    if (!isReceiver(state)) return;
    level.blockUpdated(pos, state.getBlock());
    Direction facing = facing(state);
    if (facing != null) {
      BlockPos attached = pos.relative(facing.getOpposite());
      if (level.hasChunkAt(attached))
        level.blockUpdated(attached, level.getBlockState(attached).getBlock());
    }
    for (Direction side : DIRECTIONS) {
      BlockPos neighbor = pos.relative(side);
      if (!level.hasChunkAt(neighbor)) continue;
      if (level.getBlockState(neighbor).getBlock()
          instanceof ChromaticDustBlock) ChromaticDustBlock.refreshAt(level, neighbor);
    }
  }

  private static void removeTransmitterAndRefresh(ServerLevel level, BlockPos pos) {
    TransmitterSignal previous = removeTransmitter(level, pos);
    if (previous != null) refreshReceiverColors(level, previous.networkKey());
  }

  /**
   * Returns the removed record so callers can refresh the network it belonged to.
   */
  private static TransmitterSignal removeTransmitter(ServerLevel level, BlockPos pos) {
    LevelData data = levelData(level);
    TransmitterSignal previous = data.transmitters.remove(pos);
    if (previous != null) {
      removeFromNetwork(data.transmittersByNetwork, previous.networkKey(), pos);
    }
    return previous;
  }

  private static void removeReceiver(ServerLevel level, BlockPos pos) {
    LevelData data = levelData(level);
    data.receivers.remove(pos);
    Object key = data.receiverNetworks.remove(pos);
    if (key != null) removeFromNetwork(data.receiversByNetwork, key, pos);
  }

  /**
   * Handles both index shapes, with maps for transmitters and sets for receivers. Empty buckets
   * are removed so lookups find no entry rather than an empty one; an unknown key does nothing.
   */
  private static <T> void removeFromNetwork(
      Map<Object, T> networks, Object key, BlockPos pos) {
    T values = networks.get(key);
    if (values instanceof Map<?, ?> map) {
      map.remove(pos);
      if (map.isEmpty()) networks.remove(key);
    } else if (values instanceof Set<?> set) {
      set.remove(pos);
      if (set.isEmpty()) networks.remove(key);
    }
  }

  /**
   * Returns 0 when the class has no panel support or the field is null, -1 when the tristate is
   * null, and otherwise 15 or 0.
   */
  private static int panelSignal(BlockEntity blockEntity, Access methods)
      throws ReflectiveOperationException {
    if (methods.panelSupport == null || methods.panelSignal == null) return 0;
    Object support = methods.panelSupport.get(blockEntity);
    if (support == null) return 0;
    Boolean signal = (Boolean) methods.panelSignal.invoke(support);
    if (signal == null) return -1;
    return signal ? 15 : 0;
  }

  /**
   * Finds the facing property by name, so Create's property constant is not needed; it returns
   * null when there is none.
   */
  private static Direction facing(BlockState state) {
    for (Property<?> property : state.getProperties()) {
      if (property instanceof DirectionProperty direction && property.getName().equals("facing"))
        return state.getValue(direction);
    }
    return null;
  }

  /**
   * Returns false when the state has no boolean property with that name.
   */
  private static boolean booleanValue(BlockState state, String name) {
    for (Property<?> property : state.getProperties()) {
      if (property instanceof BooleanProperty && property.getName().equals(name))
        return state.getValue((BooleanProperty) property);
    }
    return false;
  }

  /**
   * Resolves the block entity behind a link behaviour through its public "blockEntity" field. The
   * lookup is cached under a lock, while the read happens outside it.
   */
  private static BlockEntity owner(Object behaviour) {
    if (behaviour == null) return null;
    Class<?> type = behaviour.getClass();
    Field field;
    synchronized (OWNER_BY_CLASS) {
      if (OWNER_FAILURES.contains(type)) return null;
      field = OWNER_BY_CLASS.get(type);
      if (field == null) {
        try {
          field = type.getField("blockEntity");
          field.setAccessible(true);
          OWNER_BY_CLASS.put(type, field);
        } catch (ReflectiveOperationException exception) {
          OWNER_FAILURES.add(type);
          if (OWNER_WARNING.compareAndSet(false, true)) {
            LOGGER.warn(
                "Create link owner lookup is unavailable; chromatic link state "
                    + "will use vanilla red",
                exception);
          }
          return null;
        }
      }
    }
    try {
      Object value = field.get(behaviour);
      return value instanceof BlockEntity blockEntity ? blockEntity : null;
    } catch (ReflectiveOperationException exception) {
      if (OWNER_WARNING.compareAndSet(false, true)) {
        LOGGER.warn(
            "Could not read a Create link owner; chromatic link state "
                + "will use vanilla red",
            exception);
      }
      return null;
    }
  }

  /**
   * Resolves the members of a link block entity once per class under a lock. A missing required
   * member marks the class failed; the panel members are optional.
   */
  private static Access access(Class<?> blockEntityClass) {
    synchronized (ACCESS_BY_CLASS) {
      if (ACCESS_FAILURES.contains(blockEntityClass)) return null;
      Access cached = ACCESS_BY_CLASS.get(blockEntityClass);
      if (cached != null) return cached;
      try {
        Field link = blockEntityClass.getDeclaredField("link");
        link.setAccessible(true);
        Method transmittedSignal = blockEntityClass.getMethod("getSignal");
        Method receivedSignal = blockEntityClass.getMethod("getReceivedSignal");
        Class<?> linkClass = link.getType();
        Method networkKey = linkClass.getMethod("getNetworkKey");
        Method linkAlive = linkClass.getMethod("isAlive");
        ClassLoader loader = linkClass.getClassLoader();
        // Create's link types are loaded through the link class's own loader without being
        // initialised, so this class never names them directly.
        Class<?> linkable = Class.forName(
            "com.simibubi.create.content.redstone.link.IRedstoneLinkable", false, loader);
        Class<?> handler = Class.forName(
            "com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler",
            false, loader);
        Method withinRange = handler.getMethod("withinRange", linkable, linkable);

        Field panelSupport = null;
        Method panelSignal = null;
        try {
          panelSupport = blockEntityClass.getField("panelSupport");
          panelSupport.setAccessible(true);
          panelSignal = panelSupport.getType().getMethod("shouldBePoweredTristate");
        } catch (ReflectiveOperationException ignored) {
          // Panel support is optional.
        }

        Access resolved = new Access(
            link, transmittedSignal, receivedSignal, networkKey, linkAlive, withinRange,
            panelSupport, panelSignal);
        ACCESS_BY_CLASS.put(blockEntityClass, resolved);
        return resolved;
      } catch (ReflectiveOperationException exception) {
        ACCESS_FAILURES.add(blockEntityClass);
        warnAccess(exception);
        return null;
      }
    }
  }

  /**
   * Logs only the first reflection failure, so per-tick failures cannot flood the log.
   */
  private static void warnAccess(ReflectiveOperationException exception) {
    if (ACCESS_WARNING.compareAndSet(false, true)) {
      LOGGER.warn(
          "Create redstone-link internals are unavailable; links will "
              + "safely fall back to vanilla red",
          exception);
    }
  }

  /**
   * Creates the level's tables on first use; the lock covers the WeakHashMap only, not the tables
   * it returns.
   */
  private static LevelData levelData(ServerLevel level) {
    synchronized (LEVELS) {
      return LEVELS.computeIfAbsent(level, ignored -> new LevelData());
    }
  }

  /**
   * Cached handles for one block entity class; the two panel members are null when absent.
   */
  private record Access(
      Field link,
      Method transmittedSignal,
      Method receivedSignal,
      Method networkKey,
      Method linkAlive,
      Method withinRange,
      Field panelSupport,
      Method panelSignal) {}

  /**
   * Per-color strengths, each kept in 0..15 by the compact constructor; for example (20, -3, 7) is
   * stored as (15, 0, 7).
   */
  private record SignalSample(int red, int blue, int yellow) {
    private static final SignalSample ZERO = new SignalSample(0, 0, 0);

    private SignalSample {
      red = clampStrength(red);
      blue = clampStrength(blue);
      yellow = clampStrength(yellow);
    }

    /**
     * The strongest channel, used as the overall strength.
     */
    private int strength() {
      return Math.max(red, Math.max(blue, yellow));
    }

    private int strength(SignalChannel channel) {
      return switch (channel) {
        case RED -> red;
        case BLUE -> blue;
        case YELLOW -> yellow;
      };
    }

    /**
     * Only raises the channel, never lowers it; the value is clamped first.
     */
    private SignalSample withMax(SignalChannel channel, int value) {
      int clamped = clampStrength(value);
      return switch (channel) {
        case RED -> new SignalSample(Math.max(red, clamped), blue, yellow);
        case BLUE -> new SignalSample(red, Math.max(blue, clamped), yellow);
        case YELLOW -> new SignalSample(red, blue, Math.max(yellow, clamped));
      };
    }

    private SignalSample merge(SignalSample other) {
      return new SignalSample(
          Math.max(red, other.red), Math.max(blue, other.blue), Math.max(yellow, other.yellow));
    }

    /**
     * Caps every channel at maximum, which is itself clamped to 0..15.
     */
    private SignalSample clamp(int maximum) {
      int value = clampStrength(maximum);
      return new SignalSample(Math.min(red, value), Math.min(blue, value), Math.min(yellow, value));
    }

    /**
     * Gives every channel selected in the mask the same strength, and every other channel 0.
     */
    private static SignalSample ofMask(int mask, int strength) {
      int value = clampStrength(strength);
      return new SignalSample(
          (mask & SignalChannel.RED.bit()) != 0 ? value : 0,
          (mask & SignalChannel.BLUE.bit()) != 0 ? value : 0,
          (mask & SignalChannel.YELLOW.bit()) != 0 ? value : 0);
    }

    private static int clampStrength(int value) {
      return Math.max(0, Math.min(15, value));
    }
  }

  /**
   * sameSignal ignores the link reference, so a new link object with the same key and sample does
   * not count as a change.
   */
  private record TransmitterSignal(
      Object networkKey, WeakReference<Object> link, SignalSample sample) {
    private boolean sameSignal(TransmitterSignal other) {
      return Objects.equals(networkKey, other.networkKey) && Objects.equals(sample, other.sample);
    }
  }

  /**
   * A receiver's stored colors together with the native strength they were capped at.
   */
  private record ReceiverSignal(SignalSample sample, int nativeStrength) {
    private static final ReceiverSignal ZERO = new ReceiverSignal(SignalSample.ZERO, 0);
  }

  private record ReceiverUpdate(boolean changed, ReceiverSignal previous) {}

  /**
   * Per-level tables. transmitters and transmittersByNetwork always hold the same records, kept in
   * step by updateTransmitter and removeTransmitter. The three receiver maps are kept in step by
   * updateReceiver and removeReceiver.
   */
  private static final class LevelData {
    private final Map<BlockPos, TransmitterSignal> transmitters = new HashMap<>();
    private final Map<Object, Map<BlockPos, TransmitterSignal>> transmittersByNetwork =
        new HashMap<>();
    private final Map<BlockPos, ReceiverSignal> receivers = new HashMap<>();
    private final Map<BlockPos, Object> receiverNetworks = new HashMap<>();
    private final Map<Object, Set<BlockPos>> receiversByNetwork = new HashMap<>();
  }
}
