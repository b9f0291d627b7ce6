// Stand-in for the dedicated Minecraft server with Forge. Run in a server folder, it loads the mod
// as Forge does, then reads console lines until "stop" or the end of input:
//   join NAME / leave NAME   a player connects or leaves
//   NAME: text               chat as that player; NAME: /command runs a command as that player
//   /command                 a command from the console (level 4)
// Each message a player receives is printed as "[NAME] text".
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandInServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInServer.class);
    /** With -Dstandin.ack=true this line follows the start and each console line, for StandInProcess. */
    static final String ACK = "@ack";

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        boolean ack = Boolean.getBoolean("standin.ack");
        new File("config").mkdirs();
        new File("world").mkdirs();
        ModLoader.load(Path.of("config"));
        MinecraftServer server = new MinecraftServer(out);
        registerVanillaCommands(server.dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        LOGGER.info("Done. Type join NAME, leave NAME, NAME: text, NAME: /command, /command or stop");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = "";
        do {
            try {
                handle(server, line.trim());
            } catch (RuntimeException e) {
                LOGGER.error("Error on console line: {}", line, e);
            }
            if (ack) out.println(ACK);
        } while ((line = in.readLine()) != null && !line.trim().equals("stop"));

        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        // Only the level's saved data is written on stop; a real server also saves players and
        // chunks.
        server.overworld.m_8895_().save();
        LOGGER.info("Stopped");
    }

    private static void handle(MinecraftServer server, String line) {
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            server.runCommand(server.consoleSource(), line.substring(1));
            return;
        }
        String[] words = line.split(" ", 2);
        if (words.length == 2 && words[0].equals("join")) {
            join(server, words[1]);
            return;
        }
        if (words.length == 2 && words[0].equals("leave")) {
            leave(server, words[1]);
            return;
        }
        int colon = line.indexOf(": ");
        ServerPlayer player = colon < 0 ? null : server.m_6846_().m_11255_(line.substring(0, colon));
        if (player == null) {
            LOGGER.warn("No such player online, or not a console line: {}", line);
            return;
        }
        String text = line.substring(colon + 2);
        if (text.startsWith("/")) {
            server.runCommand(new CommandSourceStack(server, player, server.getOpLevel(player.m_20148_())), text.substring(1));
        } else if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, Component.m_237113_(text)))) {
            broadcast(server, "<" + player.m_7755_().getString() + "> " + text);
        }
    }

    /** Offline mode: the UUID comes from "OfflinePlayer:" + name. */
    private static void join(MinecraftServer server, String name) {
        // A second join of an online name is refused here; Minecraft instead disconnects the
        // player already online and lets the new one in.
        if (server.m_6846_().m_11255_(name) != null) {
            LOGGER.warn("{} is online already", name);
            return;
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        server.m_129927_().add(profile);
        ServerPlayer player = new ServerPlayer(server, server.overworld, profile);
        server.m_6846_().m_11314_().add(player);
        server.overworld.addPlayer(player);
        LOGGER.info("{} joined the game", name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * A leaving player is only taken off the player list and the level: unlike Forge, no
     * PlayerLoggedOutEvent is posted.
     */
    private static void leave(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) {
            LOGGER.warn("{} is not online", name);
            return;
        }
        server.m_6846_().m_11314_().remove(player);
        server.overworld.removePlayer(player);
        LOGGER.info("{} left the game", name);
    }

    private static void broadcast(MinecraftServer server, String text) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) player.m_213846_(Component.m_237113_(text));
    }

    private static String sourceName(CommandSourceStack source) {
        return source.m_81373_() == null ? "Server" : source.m_81373_().m_7755_().getString();
    }

    /** The vanilla commands in their plainest form. */
    private static void registerVanillaCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", StringArgumentType.word())
                                .executes(ctx -> give(ctx, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
        // Coordinates are whole numbers here, while Minecraft's tp also takes decimal and relative
        // (~) positions and an entity as destination.
        dispatcher.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer(Integer.MIN_VALUE))
                                .then(Commands.m_82129_("y", IntegerArgumentType.integer(Integer.MIN_VALUE))
                                        .then(Commands.m_82129_("z", IntegerArgumentType.integer(Integer.MIN_VALUE))
                                                .executes(StandInServer::teleport))))));
        dispatcher.register(Commands.m_82127_("op").requires(s -> s.m_6761_(3))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                    ctx.getSource().m_81377_().addOp(player.m_20148_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Made " + player.m_7755_().getString() + " a server operator"), true);
                    return 1;
                })));
        LiteralArgumentBuilder<CommandSourceStack> gamemode = Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2));
        // Only three modes are offered and the player is required; Minecraft also has adventure
        // and lets the target default to the source.
        for (String mode : List.of("survival", "creative", "spectator")) {
            gamemode.then(Commands.m_82127_(mode).then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx -> {
                ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                player.gameMode = mode;
                ctx.getSource().m_288197_(() -> Component.m_237113_("Set " + player.m_7755_().getString() + "'s game mode to " + mode), true);
                return 1;
            })));
        }
        dispatcher.register(gamemode);
        dispatcher.register(Commands.m_82127_("me")
                .then(Commands.m_82129_("action", StringArgumentType.greedyString()).executes(ctx -> {
                    broadcast(ctx.getSource().m_81377_(), "* " + sourceName(ctx.getSource()) + " " + StringArgumentType.getString(ctx, "action"));
                    return 1;
                })));
        // The target is one named player here, where Minecraft's msg accepts selectors that name
        // several players.
        for (String alias : List.of("msg", "tell", "w")) {
            dispatcher.register(Commands.m_82127_(alias)
                    .then(Commands.m_82129_("targets", EntityArgument.m_91466_())
                            .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(ctx -> {
                                ServerPlayer target = EntityArgument.m_91474_(ctx, "targets");
                                String message = StringArgumentType.getString(ctx, "message");
                                target.m_213846_(Component.m_237113_(sourceName(ctx.getSource()) + " whispers to you: " + message));
                                ctx.getSource().m_243053_(Component.m_237113_("You whisper to " + target.m_7755_().getString() + ": " + message));
                                return 1;
                            }))));
        }
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
        String id = StringArgumentType.getString(ctx, "item");
        Item item = ForgeRegistries.ITEMS.get(id);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + id + "'");
        for (int left = count; left > 0; left -= item.getMaxStackSize()) {
            player.m_150109_().add(new ItemStack(item, Math.min(left, item.getMaxStackSize())));
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + id + "] to " + player.m_7755_().getString()), true);
        return 1;
    }

    private static int teleport(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
        player.x = IntegerArgumentType.getInteger(ctx, "x");
        player.y = IntegerArgumentType.getInteger(ctx, "y");
        player.z = IntegerArgumentType.getInteger(ctx, "z");
        ctx.getSource().m_288197_(() -> Component.m_237113_("Teleported " + player.m_7755_().getString() + " to " + (int) player.x + ", " + (int) player.y + ", " + (int) player.z), true);
        return 1;
    }
}
