package com.drarezo.stickyredstone.block.entity;

/** Holder of mounted trace data. */
public interface MountedTraceCarrier {
    /**
     * Accessor for the carrier's trace data.
     */
    MountedTraceData chromaticRedstone$traces();

    /**
     * Sync hook for the carrier's trace data.
     */
    void chromaticRedstone$sync();
}
