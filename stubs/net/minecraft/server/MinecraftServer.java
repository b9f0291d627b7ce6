// Stand-in for Minecraft's server: its players, profile cache, level, operators and commands; prints
// each message a player receives as "[NAME] text".
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache(Path.of("usercache.json"));
    private final Set<UUID> ops = new HashSet<>();
    private final PrintStream out;
    public final ServerLevel overworld = new ServerLevel(this, new DimensionDataStorage(new File("world/data")));
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** The sign-in service: this server runs offline and has none. */
    public MinecraftSessionService m_129925_() {
        return null;
    }

    /** Operators have level 4, other players 0. */
    public int getOpLevel(UUID player) {
        return ops.contains(player) ? 4 : 0;
    }

    public void addOp(UUID player) {
        ops.add(player);
    }

    public CommandSourceStack consoleSource() {
        return new CommandSourceStack(this, null, 4);
    }

    /** Runs a command line (without its "/"); a parse error or a refused command reaches the source as a failure. */
    public void runCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
    }

    /** Prints what the named receiver gets, with the command that clicking it runs. */
    public void deliver(String receiver, Component message) {
        String click = clickCommand(message);
        out.println("[" + receiver + "] " + message.getString() + (click == null ? "" : " [click: " + click + "]"));
        out.flush();
    }

    private static String clickCommand(Component message) {
        if (!(message instanceof MutableComponent mutable)) return null;
        ClickEvent click = mutable.getStyle().getClickEvent();
        if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) return click.getValue();
        for (Component sibling : mutable.getSiblings()) {
            String command = clickCommand(sibling);
            if (command != null) return command;
        }
        return null;
    }
}
