/*
 * Adds a /blocklist command that shows the calling player the names on their own block list, or a
 * translated notice when the list is empty.
 */
package org.melbelio.chat_mail.command;

import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.melbelio.chat_mail.moderation.BlockManager;

@Mod.EventBusSubscriber(modid = "chat_mail")
public class BlockListCommand {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("blocklist")
                        .executes(ctx -> execute(ctx.getSource()))
        );
    }

    private static int execute(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;
        var blocked = BlockManager.getBlocked(player.m_20148_());
        if (blocked.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("chat_mail.blocklist.empty"), false);
            // An empty list still counts as success and returns 1.
            return 1;
        }
        // Each stored id is turned into a name through the server lookup chain, an id with no
        // entry is shown as its raw string, and the names are joined with ", ".
        String names = blocked.stream()
                .map(uuid -> source.m_81377_().m_129927_().m_11002_(uuid)
                        .map(p -> p.getName()).orElse(uuid.toString()))
                .collect(Collectors.joining(", "));
        source.m_288197_(() -> Component.m_237110_("chat_mail.blocklist.list", names), false);
        return 1;
    }
}
