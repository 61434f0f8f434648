// Stand-in for net.minecraft.world.ticks.TickPriority (Minecraft 1.21.1): the higher runs first.
package net.minecraft.world.ticks;

public enum TickPriority {
    EXTREMELY_HIGH,
    VERY_HIGH,
    HIGH,
    NORMAL,
    LOW,
    VERY_LOW,
    EXTREMELY_LOW
}
