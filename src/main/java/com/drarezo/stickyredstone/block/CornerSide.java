/*
 * Three serialized names, none, left and right, that let the values serve as a block state
 * property.
 */
package com.drarezo.stickyredstone.block;

import net.minecraft.util.StringRepresentable;

public enum CornerSide implements StringRepresentable {
    NONE("none"),
    LEFT("left"),
    RIGHT("right");

    private final String name;

    CornerSide(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
