/*
 * Provides operator commands to mute, unmute and list mutes. mute and unmute resolve the name only
 * among online players and pass the UUID to MuteManager. mutelist has no such limit because it
 * reads MuteManager's private MUTES map by reflection, then prints each unexpired entry with a
 * name, a type and the remaining time. Names of offline UUIDs come from the profile cache, falling
 * back to the raw UUID, and an expiresAt of -1 marks a permanent mute throughout.
 */
package org.melbelio.chat_mail.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.melbelio.chat_mail.Chat_Mail;
import org.melbelio.chat_mail.moderation.MuteEntry;
import org.melbelio.chat_mail.moderation.MuteManager;
import org.melbelio.chat_mail.moderation.MuteType;

@Mod.EventBusSubscriber(modid = "chat_mail")
public class MuteCommand {

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // All three commands require the source to pass the permission check at level 2. For mute,
        // the type node carries its own executes, so /mute Name all ends there and passes 0 hours,
        // and the hours argument rejects negatives while parsing.
        event.getDispatcher().register(Commands.m_82127_("mute")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                .then(Commands.m_82129_("hours", IntegerArgumentType.integer(0))
                                        .executes(ctx -> executeMute(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                StringArgumentType.getString(ctx, "type"),
                                                IntegerArgumentType.getInteger(ctx, "hours")
                                        ))
                                )
                                // Если часы не указаны, считаем навечно (0)
                                .executes(ctx -> executeMute(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player"),
                                        StringArgumentType.getString(ctx, "type"),
                                        0
                                ))
                        )
                )
        );

        event.getDispatcher().register(Commands.m_82127_("unmute")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .executes(ctx -> executeUnmute(
                                ctx.getSource(),
                                StringArgumentType.getString(ctx, "player")
                        ))
                )
        );

        event.getDispatcher().register(Commands.m_82127_("mutelist")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> executeMuteList(ctx.getSource()))
        );
    }

    /**
     * Returns 0 with not_found when the name matches no online player, so an offline player cannot
     * be muted by name here.
     */
    private static int executeMute(CommandSourceStack source, String targetName, String typeName, int hours) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237115_("chat_mail.mute.not_found"));
            return 0;
        }

        MuteType type;
        try {
            // Upper-casing before valueOf makes the type case-insensitive, e.g. all becomes ALL,
            // and an unknown word throws and is reported as invalid_type.
            type = MuteType.valueOf(typeName.toUpperCase());
        } catch (Exception e) {
            source.m_81352_(Component.m_237115_("chat_mail.mute.invalid_type"));
            return 0;
        }

        MuteManager.mute(target.m_20148_(), type, hours);
        
        // The confirmation reflects only the hours argument: 0 reads as forever, and any higher
        // value as a count of hours.
        String timeText = (hours > 0) 
            ? Component.m_237110_("chat_mail.mute.time_hours", hours).getString() 
            : Component.m_237115_("chat_mail.mute.time_forever").getString();
            
        source.m_288197_(() -> Component.m_237110_("chat_mail.mute.success", 
                target.m_7755_(), Component.m_237113_(type.toString()), Component.m_237113_(timeText)), true);
        return 1;
    }

    private static int executeUnmute(CommandSourceStack source, String targetName) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237115_("chat_mail.mute.not_found"));
            return 0;
        }

        MuteManager.unmute(target.m_20148_());
        source.m_288197_(() -> Component.m_237110_("chat_mail.unmute.success", target.m_7755_()), true);
        return 1;
    }

    private static int executeMuteList(CommandSourceStack source) {
        // If the reflective read fails the map is empty, and the command reports an empty list
        // instead of an error.
        Map<UUID, List<MuteEntry>> mutedPlayers = getMutesFromManager();
        
        if (mutedPlayers.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("chat_mail.mutelist.empty"), false);
            return 1;
        }
        
        // The bold header is sent before filtering, so if every entry has expired the output is
        // the header followed by the empty notice.
        source.m_288197_(() -> Component.m_237115_("chat_mail.mutelist.header")
                .m_130938_(style -> style.m_131136_(true)), false);
        
        int totalEntries = 0;
        // One timestamp is taken for the whole listing, so the skip test and each remaining-time
        // figure agree.
        long now = System.currentTimeMillis();
        
        for (Map.Entry<UUID, List<MuteEntry>> playerEntry : mutedPlayers.entrySet()) {
            UUID playerUUID = playerEntry.getKey();
            List<MuteEntry> muteEntries = playerEntry.getValue();
            
            if (muteEntries == null || muteEntries.isEmpty()) continue;
            
            // The name is resolved once per player, not once per entry.
            String playerName = getPlayerName(source, playerUUID);
            
            for (MuteEntry mute : muteEntries) {
                // Пропускаем истекшие муты
                if (mute.expiresAt != -1 && now > mute.expiresAt) {
                    continue;
                }
                
                Component muteLine = formatMuteInfo(playerName, playerUUID, mute, now);
                source.m_288197_(() -> muteLine, false);
                // totalEntries counts only printed lines, and it decides between the total and the
                // empty notice below.
                totalEntries++;
            }
        }
        
        if (totalEntries == 0) {
            source.m_288197_(() -> Component.m_237115_("chat_mail.mutelist.empty"), false);
        } else {
            // Copied into a final local because the message lambda may capture only effectively
            // final variables.
            int finalTotalEntries = totalEntries;
            source.m_288197_(() -> Component.m_237110_("chat_mail.mutelist.total", finalTotalEntries), false);
        }
        
        return 1;
    }

    @SuppressWarnings("unchecked")
    private static Map<UUID, List<MuteEntry>> getMutesFromManager() {
        try {
            // If MUTES is renamed or stops being static, getDeclaredField or get throws and the
            // empty-map fallback applies. The unchecked cast assumes the field maps UUIDs to lists
            // of MuteEntry.
            Field field = MuteManager.class.getDeclaredField("MUTES");
            field.setAccessible(true);
            return (Map<UUID, List<MuteEntry>>) field.get(null);
        } catch (Exception e) {
            Chat_Mail.LOGGER.error("Failed to get mutes from MuteManager", e);
            return Collections.emptyMap();
        }
    }

    private static String getPlayerName(CommandSourceStack source, UUID playerUUID) {
        // The lookup order is online player name, then the server's profile cache by UUID, then
        // the UUID text, so an unknown offline player is listed as its full UUID string. Errors
        // from the cache are swallowed so one entry cannot stop the listing.
        ServerPlayer onlinePlayer = source.m_81377_().m_6846_().m_11259_(playerUUID);
        if (onlinePlayer != null) return onlinePlayer.m_7755_().getString();
        
        try {
            GameProfileCache profileCache = source.m_81377_().m_129927_();
            if (profileCache != null) {
                Optional<GameProfile> profileOptional = profileCache.m_11002_(playerUUID);
                if (profileOptional.isPresent()) {
                    String name = profileOptional.get().getName();
                    // A null or empty cached name also falls through to the UUID.
                    if (name != null && !name.isEmpty()) return name;
                }
            }
        } catch (Exception ignored) {}
        
        return playerUUID.toString();
    }

    private static Component formatMuteInfo(String playerName, UUID playerUUID, MuteEntry mute, long currentTime) {
        Component playerComponent = Component.m_237113_(playerName).m_130938_(style -> style.m_131140_(ChatFormatting.YELLOW));
        Component typeComponent = Component.m_237113_(mute.type.toString()).m_130938_(style -> style.m_131140_(ChatFormatting.RED));
        
        // An expiresAt of -1 needs no time arithmetic.
        if (mute.expiresAt == -1) {
            Component timeComponent = Component.m_237115_("chat_mail.mute.time_forever")
                    .m_130938_(style -> style.m_131140_(ChatFormatting.DARK_RED));
            return Component.m_237110_("chat_mail.mutelist.entry_permanent", 
                    playerComponent, typeComponent, timeComponent);
        }
        
        long remainingTime = mute.expiresAt - currentTime;
        // Reached when expiresAt equals the listing time, because mutelist skips only when now is
        // greater than expiresAt, so a zero remainder still gets a line that is shown as expired.
        if (remainingTime <= 0) {
            Component timeComponent = Component.m_237115_("chat_mail.mutelist.expired")
                    .m_130938_(style -> style.m_131140_(ChatFormatting.GRAY));
            return Component.m_237110_("chat_mail.mutelist.entry", 
                    playerComponent, typeComponent, timeComponent);
        }
        
        // Integer division splits the remainder: 5,430,000 ms gives 1 hour (3,600,000 ms) with
        // 1,830,000 ms left, which is 30 minutes.
        long remainingHours = remainingTime / (1000 * 60 * 60);
        long remainingMinutes = (remainingTime % (1000 * 60 * 60)) / (1000 * 60);
        
        Component timeComponent;
        // Under an hour only minutes are shown, and less than a minute rounds down, e.g. 45,000 ms
        // shows as 0 minutes.
        if (remainingHours > 0) {
            timeComponent = Component.m_237110_("chat_mail.mutelist.time_hours_minutes", remainingHours, remainingMinutes)
                    .m_130938_(style -> style.m_131140_(ChatFormatting.GREEN));
        } else {
            timeComponent = Component.m_237110_("chat_mail.mutelist.time_minutes", remainingMinutes)
                    .m_130938_(style -> style.m_131140_(ChatFormatting.GREEN));
        }
        
        return Component.m_237110_("chat_mail.mutelist.entry", 
                playerComponent, typeComponent, timeComponent);
    }
}
