// Stand-in for net.minecraft.network.Connection (Minecraft 1.21.1): the in-process link a packet arrived on.
package net.minecraft.network;

public class Connection {
}
