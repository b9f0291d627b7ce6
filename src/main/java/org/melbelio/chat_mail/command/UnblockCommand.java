/*
 * Registers /unblock <player>, which lets a player remove another online player from their own
 * block list in BlockManager.
 */
package org.melbelio.chat_mail.command;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.melbelio.chat_mail.moderation.BlockManager;

@Mod.EventBusSubscriber(modid = "chat_mail")
public class UnblockCommand {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("unblock")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx ->
                                        unblock(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player")))
                        )
        );
    }

    /**
     * Only a player source can unblock, because the blocker's UUID comes from the source, and any
     * other source gets 0 with no message. The player argument resolves to an online player, so an
     * offline blocked player cannot be named here.
     */
    private static int unblock(CommandSourceStack source, ServerPlayer target) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        // isBlocked and unblock take the blocker first and the blocked player second. Checking
        // first makes a missing entry report not_blocked instead of succeeding silently.
        if (!BlockManager.isBlocked(player.m_20148_(), target.m_20148_())) {
            source.m_81352_(Component.m_237110_("chat_mail.block.not_blocked", target.m_7755_()));
            return 0;
        }

        BlockManager.unblock(player.m_20148_(), target.m_20148_());
        source.m_288197_(() -> Component.m_237110_("chat_mail.unblock.success", target.m_7755_()), false);
        return 1;
    }
}
