/*
 * Registers two diagnostic commands that only answer the caller. /mailtest confirms the mod
 * responds, and /testblock accepts a player selector and a message but uses neither, replying with
 * a fixed line. Neither node has a requires check, so any source may run them.
 */
package org.melbelio.chat_mail.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.melbelio.chat_mail.Chat_Mail;

/**
 * Тестовые команды для отладки Chat Mail мода
 */
@Mod.EventBusSubscriber(modid = "chat_mail", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TestsCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        Chat_Mail.LOGGER.info("=== РЕГИСТРИРУЕМ ТЕСТОВЫЕ КОМАНДЫ ===");

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(
                Commands.m_82127_("mailtest")
                        .executes(context -> {
                            // The reply's colour comes from a section-sign code embedded in the
                            // literal text.
                            context.getSource().m_288197_(
                                    () -> Component.m_237113_("§aMailTest работает! Мод активен."),
                                    false
                            );
                            return 1;
                        })
        );

        dispatcher.register(
                Commands.m_82127_("testblock")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            // The player and message arguments must still parse
                                            // for this to run, but their values are never read.
                                            // For a source that is not a player, sender is null
                                            // and nothing is sent, yet the command still returns
                                            // 1.
                                            ServerPlayer sender = context.getSource().m_230896_();
                                            if (sender != null) {
                                                sender.m_213846_(Component.m_237113_("§eТестовая команда сработала"));
                                            }
                                            return 1;
                                        })
                                )
                        )
        );
    }
}
