// Stand-in for Minecraft's ServerPlayer: a connected player; what it receives is printed by the
// stand-in server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(profile.getId(), profile.getName(), level);
        this.f_8924_ = server;
    }

    @Override
    public boolean m_20310_(int level) {
        return f_8924_.getOpLevel(m_20148_()) >= level;
    }

    @Override
    public void m_213846_(Component message) {
        f_8924_.deliver(m_7755_().getString(), message);
    }
}
