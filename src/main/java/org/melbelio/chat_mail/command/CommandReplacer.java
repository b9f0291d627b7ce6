/*
 * Rewrites the command tree while commands are registered. The existing nodes for tell, w, msg,
 * whisper and pm are taken out and rebuilt with this mod's rules, and the me node is removed. A
 * full private message passes mute, block and letter checks, then one styled line goes to the
 * target and one to the sender, and no one else sees it. Forms without a message only print an
 * error.
 */
package org.melbelio.chat_mail.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Iterator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.melbelio.chat_mail.Config;
import org.melbelio.chat_mail.chat.ChatHandler;
import org.melbelio.chat_mail.moderation.BlockManager;
import org.melbelio.chat_mail.moderation.MuteManager;
import org.melbelio.chat_mail.moderation.MuteType;

@Mod.EventBusSubscriber(modid = "chat_mail", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CommandReplacer {

    /**
     * HIGH priority makes this run before listeners at normal priority on the same event, such as
     * Chat_Mail's, and the dispatcher passed in already holds the built-in commands that the
     * removals below look for.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        overridePrivateCommands(dispatcher);
        removeMeCommand(dispatcher);
    }

    private static void overridePrivateCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each alias is built as its own node with the same behaviour, not as a redirect to one
        // shared node.
        String[] commands = {"tell", "w", "msg", "whisper", "pm"};

        for (String cmdName : commands) {
            RootCommandNode<CommandSourceStack> root = dispatcher.getRoot();
            // Removing through the iterator drops the old node from the root's children. The loop
            // breaks after the first match because child names under one node are unique keys.
            Iterator<CommandNode<CommandSourceStack>> iterator = root.getChildren().iterator();
            while (iterator.hasNext()) {
                CommandNode<CommandSourceStack> child = iterator.next();
                if (child.getName().equals(cmdName)) {
                    iterator.remove();
                    break;
                }
            }

            // The old node is removed first so that registering builds a fresh node; otherwise
            // Brigadier would merge into the existing one and keep its old branches.
            dispatcher.register(
                    Commands.m_82127_(cmdName)
                            .executes(context -> {
                                // Returning 0 marks the incomplete form as a failure after the red
                                // error text is sent.
                                sendErrorMessage(context.getSource(), "chat_mail.error.need_paper_for_private");
                                return 0;
                            })
                            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                    .executes(context -> {
                                        sendErrorMessage(context.getSource(), "chat_mail.error.need_paper_for_private");
                                        return 0;
                                    })
                                    .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                            .executes(context -> {
                                                // When this comes back null, the command ends with
                                                // result 0 and sends no reply.
                                                ServerPlayer sender = context.getSource().m_230896_();
                                                if (sender != null) {
                                                    ServerPlayer target = EntityArgument.m_91474_(context, "player");
                                                    String message = StringArgumentType.getString(context, "message");
                                                    return sendPrivateMessage(sender, target, message);
                                                }
                                                return 0;
                                            })
                                    )
                            )
            );
        }
    }

    private static int sendPrivateMessage(ServerPlayer sender, ServerPlayer target, String message) {
        if (sender == null || target == null) return 0;

        boolean requiresPaper = Config.GLOBAL_REQUIRES_LETTER.get();

        // 0. Проверка: цель — модератор? (op level >= 2)
        boolean targetIsModerator = target.m_20310_(2);

        // 1. Мут на ВСЕ
        if (MuteManager.isMuted(sender.m_20148_(), MuteType.ALL)) {
            sender.m_213846_(Component.m_237115_("chat_mail.error.muted_all")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // 2. Цель в муте на ВСЕ?
        if (MuteManager.isMuted(target.m_20148_(), MuteType.ALL)) {
            // A target muted for everything is not messaged either, and the sender is told and
            // pays nothing.
            sender.m_213846_(Component.m_237110_("chat_mail.msg.target_muted", target.m_5446_())
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // 3. Цель заблокировала отправителя?
        if (BlockManager.isBlocked(target.m_20148_(), sender.m_20148_())) {
            // Here the target is the blocker, so a sender the target has blocked learns it from
            // this error.
            sender.m_213846_(Component.m_237110_("chat_mail.msg.blocked", target.m_5446_())
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // 4. Списываем предмет ТОЛЬКО если не модер
        if (requiresPaper && !targetIsModerator && !ChatHandler.consumeLetter(sender)) {
            // Because of short-circuiting, consumeLetter runs only when letters are required and
            // the target is not a moderator, and only after the mute and block checks have passed.
            // A refused message therefore never costs a letter, and messages to a moderator are
            // always free.
            sender.m_213846_(Component.m_237115_("chat_mail.error.need_paper_for_private")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // --- Отправка только обоим общающимся ---
        // Формируем сообщение в стиле /tell
        Component toTarget = Component.m_237110_("chat_mail.msg.to_target",
                sender.m_5446_(), // Отправитель
                Component.m_237113_(message)
                        .m_130940_(ChatFormatting.ITALIC)
                        .m_130940_(ChatFormatting.GRAY)
        );

        // Both lines carry the same gray italic text, but the target's version names the sender
        // and the sender's version names the target.
        Component toSender = Component.m_237110_("chat_mail.msg.to_sender",
                target.m_5446_(), // Цель
                Component.m_237113_(message)
                        .m_130940_(ChatFormatting.ITALIC)
                        .m_130940_(ChatFormatting.GRAY)
        );

        // Отправляем ТОЛЬКО цели и отправителю
        target.m_213846_(toTarget);
        // The two lines are delivered straight to the two players, so the recipient loop with
        // block filtering used for chat plays no part here.
        sender.m_213846_(toSender);

        return 1;
    }

    // Удаляет команду /me из дерева
    private static void removeMeCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the first node named me is removed, and nothing is registered in its place.
        RootCommandNode<CommandSourceStack> root = dispatcher.getRoot();
        Iterator<CommandNode<CommandSourceStack>> iterator = root.getChildren().iterator();
        while (iterator.hasNext()) {
            CommandNode<CommandSourceStack> child = iterator.next();
            if (child.getName().equals("me")) {
                iterator.remove();
                break;
            }
        }
    }

    private static void sendErrorMessage(CommandSourceStack source, String key) {
        // Only player sources get the error text; any other source just receives the caller's
        // result of 0.
        if (source.m_81373_() instanceof ServerPlayer player) {
            player.m_213846_(Component.m_237115_(key).m_130940_(ChatFormatting.RED));
        }
    }
}
