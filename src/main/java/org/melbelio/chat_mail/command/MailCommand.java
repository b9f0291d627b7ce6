/*
 * Registers the /mail command tree with a send branch and a read branch when commands are
 * registered. Sending first resolves the addressee to a UUID and refuses if that addressee has
 * blocked the sender. It then takes a letter from the sender through ChatHandler.consumeLetter,
 * and only after that stores the text in the level's MailStorage. Reading pulls the oldest entry
 * for the caller from the same storage and shows its sender name and text, or an empty notice.
 */
package org.melbelio.chat_mail.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.melbelio.chat_mail.chat.ChatHandler;
import org.melbelio.chat_mail.mail.MailEntry;
import org.melbelio.chat_mail.mail.MailStorage;
import org.melbelio.chat_mail.moderation.BlockManager;

@Mod.EventBusSubscriber(modid = "chat_mail")
public class MailCommand {

    /**
     * Forge calls this for the command-registration event, and it only forwards the dispatcher, so
     * register can also be used with any other dispatcher.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds /mail send <player> <text> and /mail read. The player argument is a single word, so a
     * name with spaces cannot be given, while text takes the rest of the input, spaces included.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("mail")

                        .then(Commands.m_82127_("send")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                                .executes(ctx -> {

                                                    ServerPlayer sender = ctx.getSource().m_81375_();
                                                    String targetName = StringArgumentType.getString(ctx, "player");
                                                    String text = StringArgumentType.getString(ctx, "text");

                                                    // Send and read both fetch storage from the caller's
                                                    // own level, so a mail is found by read only when
                                                    // MailStorage.get gives the same data for the
                                                    // reader's level as for the sender's.
                                                    ServerLevel level = (ServerLevel) sender.m_20193_();
                                                    MailStorage storage = MailStorage.get(level);

                                                    UUID senderUUID = sender.m_20148_();
                                                    
                                                    // An online target gives its real UUID. Otherwise the
                                                    // profile cache's UUID, else the offline-player UUID of
                                                    // "OfflinePlayer:" + name: the id sendMail stores the
                                                    // mail under, which the block check below uses.
                                                    ServerPlayer targetPlayer = sender.m_20194_().m_6846_().m_11255_(targetName);
                                                    UUID targetUUID = targetPlayer != null 
                                                        ? targetPlayer.m_20148_()
                                                        : sender.m_20194_().m_129927_().m_10996_(targetName).map(p -> p.getId())
                                                            .orElse(MailStorage.createOfflineUUID(targetName));

                                                     // Проверяем, не заблокировал ли нас адресат
                                                     if (BlockManager.isBlocked(targetUUID, senderUUID)) {
                                                         // The addressee's UUID goes first because isBlocked
                                                         // asks whether the addressee's list holds the
                                                         // sender, the same order UnblockCommand uses.
                                                         // Returning 0 here, before consumeLetter is reached,
                                                         // means a blocked sender keeps their letter.
                                                         sender.m_213846_(Component.m_237115_("chat_mail.mail.send.blocked_by_target"));
                                                         return 0;
                                                     }
                                                    
                                                    // success stays false when no letter is taken, so
                                                    // that case sends the no_letter error and then also
                                                    // the generic failed message below.
                                                    boolean success = false;

                                                    if (!ChatHandler.consumeLetter(sender)) {
                                                        sender.m_213846_(
                                                                Component.m_237115_("chat_mail.error.no_letter").m_130940_(ChatFormatting.RED)
                                                        );
                                                    } else {
                                                        // sendMail gets the typed name, not targetUUID, so
                                                        // where the mail is stored is whatever sendMail
                                                        // derives from that name; its boolean alone picks
                                                        // the success or failed message.
                                                        success = storage.sendMail(
                                                                level,
                                                                senderUUID,
                                                                sender.m_7755_().getString(),
                                                                targetName,
                                                                text
                                                        );
                                                    }

                                                    if (success) {
                                                        sender.m_213846_(
                                                                Component.m_237110_(
                                                                        "chat_mail.mail.send.success",
                                                                        Component.m_237113_(targetName)
                                                                )
                                                        );
                                                    } else {
                                                        sender.m_213846_(
                                                                Component.m_237115_("chat_mail.mail.send.failed")
                                                        );
                                                    }

                                                    // 1 is returned whether or not the mail was stored;
                                                    // only the block check returns 0.
                                                    return 1;
                                                })
                                        )
                                )
                        )

                        .then(Commands.m_82127_("read")
                                .executes(ctx -> {

                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    ServerLevel level = (ServerLevel) player.m_20193_();

                                    MailStorage storage = MailStorage.get(level);
                                    // popOldest yields one entry per call for the caller's UUID,
                                    // so each /mail read shows at most one message, and null means
                                    // nothing is waiting.
                                    MailEntry entry = storage.popOldest(player.m_20148_());

                                    if (entry == null) {
                                        player.m_213846_(
                                                Component.m_237115_("chat_mail.mail.read.empty")
                                        );
                                    } else {
                                        player.m_213846_(
                                                Component.m_237110_(
                                                        "chat_mail.mail.read.message",
                                                        Component.m_237113_(entry.senderName()),
                                                        Component.m_237113_(entry.message())
                                                )
                                        );
                                    }

                                    // Like send, read returns 1 even when the mailbox is empty.
                                    return 1;
                                })
                        )
        );
    }
}
