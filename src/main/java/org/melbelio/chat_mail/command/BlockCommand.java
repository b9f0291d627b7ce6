/*
 * Adds a /block <player> command that puts another player on the calling player's own block list
 * in BlockManager. The chat handlers and private messages check that list to drop the blocked
 * player's messages for the blocker.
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
public class BlockCommand {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("block")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> execute(ctx.getSource(),
                                        EntityArgument.m_91474_(ctx, "player")))
                        )
        );
    }

    private static int execute(CommandSourceStack source, ServerPlayer target) {
        // Only players can keep a block list, and any other source gets result 0 with no feedback.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;
        if (player.m_20148_().equals(target.m_20148_())) {
            source.m_81352_(Component.m_237115_("chat_mail.block.self"));
            return 0;
        }
        // Arguments go blocker first and blocked second, the same order the chat checks use, and a
        // repeat block is refused rather than stored again.
        if (BlockManager.isBlocked(player.m_20148_(), target.m_20148_())) {
            source.m_81352_(Component.m_237110_("chat_mail.block.already", target.m_7755_()));
            return 0;
        }
        BlockManager.block(player.m_20148_(), target.m_20148_());
        source.m_288197_(() -> Component.m_237110_("chat_mail.block.success", target.m_7755_()), false);
        return 1;
    }
}
