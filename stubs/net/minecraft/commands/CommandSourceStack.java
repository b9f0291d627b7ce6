// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console), its
// permission level and where its answers go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * A failure is passed on unstyled here, whereas Minecraft shows it in red.
     */
    public void m_81352_(Component message) {
        m_243053_(message);
    }

    /** To the source and, with toOps, to the other online operators as well. */
    public void m_288197_(Supplier<Component> message, boolean toOps) {
        Component text = message.get();
        m_243053_(text);
        if (!toOps) return;
        // Other operators get the same plain text here; Minecraft instead sends them a grey italic
        // copy naming the source.
        for (ServerPlayer op : server.m_6846_().m_11314_()) {
            if (op != entity && op.m_20310_(2)) op.m_213846_(text);
        }
    }

    public void m_243053_(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else {
            server.deliver("Server", message);
        }
    }
}
