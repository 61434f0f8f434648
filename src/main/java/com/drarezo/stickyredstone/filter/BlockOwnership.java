/*
 * Record pairing an owner UUID with a block id, stored per position.
 */
package com.drarezo.stickyredstone.filter;

import java.util.UUID;

public record BlockOwnership(UUID owner, String blockId) {}
