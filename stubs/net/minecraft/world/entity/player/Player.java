// Stand-in for Minecraft's Player: an inventory, a game mode and the messages the player receives.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    /** survival, creative or spectator */
    public String gameMode = "survival";

    protected Player(UUID uuid, String name, Level level) {
        super(uuid, name, level);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public boolean m_7500_() {
        return gameMode.equals("creative");
    }

    public boolean m_5833_() {
        return gameMode.equals("spectator");
    }

    /** The message reaches this player. */
    public abstract void m_213846_(Component message);
}
