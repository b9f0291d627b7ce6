/*
 * Registers a replacement /me that reaches only nearby players. For a player source with action
 * text, the caller is first checked against MuteManager for the ALL mute type. sendLocalMe then
 * builds one message and delivers it to each player in the sender's level who is within the
 * configured radius and has not blocked the sender. The listener runs at LOW priority, so it is
 * applied after default-priority listeners of the same event.
 */
package org.melbelio.chat_mail.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.melbelio.chat_mail.Chat_Mail;
import org.melbelio.chat_mail.Config;
import org.melbelio.chat_mail.moderation.BlockManager;
import org.melbelio.chat_mail.moderation.MuteManager;
import org.melbelio.chat_mail.moderation.MuteType;

@Mod.EventBusSubscriber(modid = "chat_mail", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MeCommand {
    
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        Chat_Mail.LOGGER.info("Регистрируем НАШУ команду /me");
        
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        dispatcher.register(
            Commands.m_82127_("me")
                .executes(context -> {
                    // /me без аргументов - показываем ошибку
                    context.getSource().m_243053_(
                        Component.m_237115_("chat_mail.error.empty_action")
                            .m_130940_(ChatFormatting.RED)
                    );
                    // A bare /me reports the error and returns 0 instead of sending anything.
                    return 0;
                })
                .then(Commands.m_82129_("action", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        CommandSourceStack source = ctx.getSource();
                        Entity sourceEntity = source.m_81373_();
                        
                        // Sources whose entity is not a ServerPlayer fall through to return 0 with
                        // no message.
                        if (sourceEntity instanceof ServerPlayer player) {
                            String action = StringArgumentType.getString(ctx, "action");
                            
                            // Проверка на Mute
                            if (MuteManager.isMuted(player.m_20148_(), MuteType.ALL)) {
                                player.m_213846_(Component.m_237115_("chat_mail.error.muted_all").m_130940_(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // /me всегда локальный
                            sendLocalMe(player, action);
                            
                            return 1;
                        }
                        return 0;
                    })
                )
        );
    }
    
    private static void sendLocalMe(ServerPlayer sender, String action) {
        // Blank or whitespace-only actions are dropped without any message.
        if (action == null || action.trim().isEmpty()) return;
        
        // Read from Config on each call, so a changed radius applies to the next /me without
        // registering again.
        double ME_RADIUS = Config.ME_CHAT_RADIUS.get();
        
        // Сообщение для локального чата
        Component msg = Component.m_237110_(
                "chat_mail.chat.me",
                sender.m_5446_(),
                Component.m_237113_(action).m_130940_(ChatFormatting.ITALIC)
        );
        
        // Логируем
        Chat_Mail.LOGGER.info("Локальный /me от {}: {}", sender.m_7755_().getString(), action);
        
        // Отправляем всем игрокам в радиусе (включая отправителя)
        for (Player player : sender.m_9236_().m_6907_()) {
            // Пропускаем заблокированных
            if (BlockManager.isBlocked(player.m_20148_(), sender.m_20148_())) continue;
            
            // Проверка на дистанцию
            double distSq = player.m_20280_(sender);
            // Squared distances are compared so no square root is needed. With a radius of 16 the
            // limit is 256, so a player 10 blocks east and 10 north (200) sees it, and one 12 and
            // 12 away (288) does not. The sender is at distance 0 and so receives their own action
            // unless their own block list holds them.
            if (distSq <= ME_RADIUS * ME_RADIUS) {
                player.m_213846_(msg);
            }
        }
    }
}
