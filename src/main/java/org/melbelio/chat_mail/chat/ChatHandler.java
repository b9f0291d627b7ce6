/*
 * Takes over all server chat: each chat event is cancelled and the message is rebuilt and
 * delivered here. A sender muted for everything is stopped first. Otherwise a leading ! sends the
 * rest to every online player as global chat, and any other text goes to nearby players in the
 * sender's level as local chat. Each path censors with its own configured mode and skips
 * recipients who have blocked the sender. Global chat can cost one letter item, and consumeLetter
 * is public so CommandReplacer can reuse it for private messages.
 */
package org.melbelio.chat_mail.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.melbelio.chat_mail.Chat_Mail;
import org.melbelio.chat_mail.Config;
import org.melbelio.chat_mail.integration.curios.CuriosIntegration;
import org.melbelio.chat_mail.moderation.BlockManager;
import org.melbelio.chat_mail.moderation.CensorManager;
import org.melbelio.chat_mail.moderation.CensorMode;
import org.melbelio.chat_mail.moderation.CensorResult;
import org.melbelio.chat_mail.moderation.MuteManager;
import org.melbelio.chat_mail.moderation.MuteType;

@Mod.EventBusSubscriber(modid = "chat_mail")
public class ChatHandler {

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        String message = event.getMessage().getString();
        // The event is cancelled before any check, so the normal broadcast never happens even when
        // a check below refuses the message, and every delivered message comes from this class.
        event.setCanceled(true);

        // 1. Проверка мута на ВСЕ сообщения
        if (MuteManager.isMuted(sender.m_20148_(), MuteType.ALL)) {
            sender.m_213846_(Component.m_237115_("chat_mail.error.muted_all")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // 2. Маршрутизация
        if (message.startsWith("!")) {
            // "!hello" becomes "hello", while "!   " trims to an empty string, which handleGlobal
            // then rejects.
            handleGlobal(sender, message.substring(1).trim());
        } else {
            handleLocal(sender, message);
        }
    }

    private static void handleGlobal(ServerPlayer sender, String text) {
        // 0. Глобальный чат включён?
        if (!Config.GLOBAL_ENABLED.get()) {
            sender.m_213846_(Component.m_237115_("chat_mail.error.global_disabled")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // 1. Пустое сообщение
        if (text.isEmpty()) {
            sender.m_213846_(Component.m_237115_("chat_mail.error.empty_letter")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // 2. Проверка мута на ГЛОБАЛЬНЫЙ чат
        if (MuteManager.isMuted(sender.m_20148_(), MuteType.GLOBAL)) {
            sender.m_213846_(Component.m_237115_("chat_mail.error.muted_global")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // 3. Цензура
        CensorMode mode = CensorMode.values()[Config.GLOBAL_CENSOR_MODE.get() - 1];
        CensorResult censor = CensorManager.process(text, mode);
        if (censor.blocked()) {
            sender.m_213846_(Component.m_237115_("chat_mail.error.censored")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // From here on the censored text, not the raw input, is sent and logged.
        text = censor.text();

        // 4. Списание письма (только если нужно)
        if (Config.GLOBAL_REQUIRES_LETTER.get()) {
            // The letter is taken only after every refusal check above has passed, so the sender
            // pays only for a message that is then broadcast.
            if (!consumeLetter(sender)) {
                sender.m_213846_(Component.m_237115_("chat_mail.error.no_letter")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
        }

        // 5. Формируем сообщение
        Component msg = Component.m_237113_(Config.GLOBAL_PREFIX.get()).m_7220_(
                Component.m_237110_("chat_mail.chat.global",
                        sender.m_5446_(), Component.m_237113_(text))
        );

        // 6. Рассылаем
        for (ServerPlayer player : sender.f_8924_.m_6846_().m_11314_()) {
            // The first argument is the recipient, so a player who blocked the sender is skipped
            // and never sees the message.
            if (BlockManager.isBlocked(player.m_20148_(), sender.m_20148_())) continue;
            player.m_213846_(msg);
        }

        Chat_Mail.LOGGER.info("[ChatHandler] G: {}: \"{}\"", sender.m_7755_().getString(), text);
    }

    private static void handleLocal(ServerPlayer sender, String text) {
        // 1. Цензура
        CensorMode mode = CensorMode.values()[Config.LOCAL_CENSOR_MODE.get() - 1];
        // Local chat uses its own mode, by default 1, which selects values()[0].
        CensorResult censor = CensorManager.process(text, mode);
        if (censor.blocked()) {
            sender.m_213846_(Component.m_237115_("chat_mail.error.censored")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        text = censor.text();

        // 2. Радиус из конфига
        double radius = Config.LOCAL_CHAT_RADIUS.get();

        // 3. Формируем сообщение
        Component msg = Component.m_237113_(Config.LOCAL_PREFIX.get()).m_7220_(
                Component.m_237110_("chat_mail.chat.local",
                        sender.m_5446_(), Component.m_237113_(text))
        );

        // 4. Рассылаем
        for (Player player : sender.m_9236_().m_6907_()) {
            // Recipients come only from the sender's own level, so players elsewhere never get
            // local chat. The sender is in that list at distance zero and so normally receives
            // their own message.
            if (BlockManager.isBlocked(player.m_20148_(), sender.m_20148_())) continue;
            // The value is compared with radius * radius, so the default radius of 64 gives a
            // threshold of 4096.
            if (player.m_20280_(sender) <= radius * radius) {
                player.m_213846_(msg);
            }
        }
    }

    // Списывает 1 письмо, возвращает true если успешно
    public static boolean consumeLetter(ServerPlayer sender) {
        // Креатив и наблюдатель — бесплатно
        if (sender.m_7500_() || sender.m_5833_()) return true;

        // Other players must hold a letter in the inventory scanned below. Unlike hasLetter, this
        // path does not consult CuriosIntegration.
        return consumeFromInventory(sender);
    }

    private static boolean consumeFromInventory(ServerPlayer sender) {
        // Slots are scanned in index order and the first matching stack shrinks by one, so when
        // letters sit in several slots the lowest slot is used up first.
        for (int i = 0; i < sender.m_150109_().m_6643_(); i++) {
            ItemStack stack = sender.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(Chat_Mail.LETTER.get())) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Check-only counterpart of consumeLetter: it grants the same exemption, then looks in the
     * inventory, then in a Curios pocket through CuriosIntegration, and removes nothing.
     */
    public static boolean hasLetter(ServerPlayer sender) {
        // Креатив и наблюдатель — бесплатно
        if (sender.m_7500_() || sender.m_5833_()) return true;

        if (hasInInventory(sender)) return true;
        return CuriosIntegration.hasLetterInPocket(sender);
    }

    private static boolean hasInInventory(ServerPlayer sender) {
        for (int i = 0; i < sender.m_150109_().m_6643_(); i++) {
            ItemStack stack = sender.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(Chat_Mail.LETTER.get())) {
                return true;
            }
        }
        return false;
    }
}
