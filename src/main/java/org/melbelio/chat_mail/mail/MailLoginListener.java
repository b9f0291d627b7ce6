/*
 * On login, reads the player's stored mail count from MailStorage. When the count is above zero,
 * it sends a translated notice that carries the count and runs "/mail read" when clicked.
 */
package org.melbelio.chat_mail.mail;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class MailLoginListener {

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances are handled, because MailStorage.get needs a ServerLevel
        // obtained from the player.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ServerLevel level = (ServerLevel) player.m_20193_();
        MailStorage storage = MailStorage.get(level);
        int count = storage.count(player.m_20148_());

        // With zero mails, no message is sent.
        if (count > 0) {
            Component msg = Component.m_237110_("chat_mail.mail.login.notification", count)
                    .m_130938_(style -> style.m_131142_(
                            new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mail read")
                    ));
            player.m_213846_(msg);
        }
    }
}
