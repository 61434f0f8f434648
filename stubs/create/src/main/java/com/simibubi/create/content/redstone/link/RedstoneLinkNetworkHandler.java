// Stand-in for Create's RedstoneLinkNetworkHandler: each receiver on a frequency gets its strongest transmitter in range.
package com.simibubi.create.content.redstone.link;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RedstoneLinkNetworkHandler {
    /**
     * Fixed at 256 here; in Create the link range is read from its server config, whose default is
     * 256.
     */
    public static final int RANGE = 256;
    private static final Set<LinkBehaviour> LINKS = new LinkedHashSet<>();

    static void add(LinkBehaviour link) {
        LINKS.add(link);
        updateNetworkOf(link);
    }

    static void remove(LinkBehaviour link) {
        LINKS.remove(link);
        updateNetworkOf(link);
    }

    static void updateNetworkOf(LinkBehaviour actor) {
        LINKS.removeIf(link -> !link.isAlive());
        List<LinkBehaviour> network = LINKS.stream()
                .filter(link -> link.blockEntity.getLevel() == actor.blockEntity.getLevel()
                        && link.getNetworkKey().equals(actor.getNetworkKey()))
                .toList();
        for (LinkBehaviour receiver : network) {
            if (!receiver.isListening()) continue;
            int power = 0;
            for (LinkBehaviour transmitter : network) {
                if (withinRange(receiver, transmitter)) power = Math.max(power, transmitter.getTransmittedStrength());
            }
            receiver.setReceivedStrength(power);
        }
    }

    public static boolean withinRange(IRedstoneLinkable from, IRedstoneLinkable to) {
        return from.getLocation().distSqr(to.getLocation()) <= RANGE * RANGE;
    }
}
