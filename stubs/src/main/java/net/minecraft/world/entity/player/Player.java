// Stand-in for net.minecraft.world.entity.player.Player (Minecraft 1.21.1): plain, only what the mod uses.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    // Messages shown to this player (overlay or chat), in order.
    public final List<Component> messages = new ArrayList<>();
    private final Abilities abilities = new Abilities();

    protected Player(Level level) {
        super(level, 0.6F, 1.8F);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public double blockInteractionRange() {
        return isCreative() ? 5.0 : 4.5;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }
}
