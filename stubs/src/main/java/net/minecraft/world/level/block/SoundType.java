// Stand-in for net.minecraft.world.level.block.SoundType (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType METAL = new SoundType("metal");
    private final String name;

    /**
     * Keeps only a name, where the game's sound type holds volume, pitch and sound events.
     */
    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
