package org.melbelio.chat_mail.mail;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import org.melbelio.chat_mail.Chat_Mail;

/**
 * Per-world saved data. Each recipient UUID maps to its inbox, oldest first, and a name cache maps
 * lower-cased names to UUIDs. Both are written in m_7176_ and rebuilt in load.
 */
public class MailStorage extends SavedData {
    private static final String NAME = "chat_mail_mails";
    /**
     * An inbox keeps at most 100 entries. One sender may have at most 5 entries in any one inbox.
     */
    private static final int MAX_MAILS_PER_PLAYER = 100;
    private static final int MAX_MAILS_PER_SENDER = 5;
    private final Map<UUID, List<MailEntry>> mails = new HashMap<>();
    
    // Cache for username to UUID mapping
    private final Map<String, UUID> nameToUUIDCache = new HashMap<>();

    /**
     * Evicts the oldest entry before appending, so an inbox never passes MAX_MAILS_PER_PLAYER. For
     * example, a full inbox of 100 is still 100 after the add.
     */
    private void addMailInternal(UUID target, MailEntry mail) {
        List<MailEntry> list = mails.computeIfAbsent(target, k -> new ArrayList<>());
        if (list.size() >= MAX_MAILS_PER_PLAYER) {
            list.remove(0);
        }
        list.add(mail);
        m_77762_();
    }

    /**
     * Sends mail from sender to target player (online or offline)
     * @param level Server level
     * @param sender UUID of sender
     * @param senderName Name of sender
     * @param targetName Name of target player
     * @param text Mail content
     * @return true if mail was sent successfully
     */
    public boolean sendMail(ServerLevel level, UUID sender, String senderName, String targetName, String text) {
        // Try to find online player first
        ServerPlayer targetPlayer = level.m_7654_().m_6846_().m_11255_(targetName);
        // Resolution order is online player, local cache, server profile cache, then session
        // service. An offline name-based UUID is used when there is no session service or the
        // lookup throws. Every resolved UUID is cached under the lower-cased name.
        UUID targetUUID;
        
        if (targetPlayer != null) {
            // Player is online
            targetUUID = targetPlayer.m_20148_();
            nameToUUIDCache.put(targetName.toLowerCase(), targetUUID);
        } else {
            // Try to get UUID from cache
            targetUUID = nameToUUIDCache.get(targetName.toLowerCase());
            
            if (targetUUID == null) {
                // Try to find in the profile cache
                Optional<GameProfile> optionalProfile = level.m_7654_().m_129927_().m_10996_(targetName);
                if (!optionalProfile.isPresent()) {
                    // Not cached: resolve through the session service
                    try {
                        // Create a temporary GameProfile to check if player exists
                        GameProfile profile = new GameProfile(null, targetName);
                        
                        if (level.m_7654_().m_129925_() == null) {
                            // No session service, so create a deterministic offline UUID
                            targetUUID = createOfflineUUID(targetName);
                            nameToUUIDCache.put(targetName.toLowerCase(), targetUUID);
                        } else {
                            // Try to fill profile properties
                            profile = level.m_7654_().m_129925_().fillProfileProperties(profile, false);
                            if (profile.getId() == null) {
                                // This is the only path that rejects a name. A lookup that throws
                                // falls back to an offline UUID instead.
                                return false; // Player not found
                            }
                            targetUUID = profile.getId();
                            nameToUUIDCache.put(targetName.toLowerCase(), targetUUID);
                        }
                    } catch (Exception e) {
                        // If all else fails, create offline UUID
                        targetUUID = createOfflineUUID(targetName);
                        nameToUUIDCache.put(targetName.toLowerCase(), targetUUID);
                    }
                } else {
                    targetUUID = optionalProfile.get().getId();
                    nameToUUIDCache.put(targetName.toLowerCase(), targetUUID);
                }
            }
        }
        
        // Check if sender has exceeded mail limit to this target
        long countFromSender = mails.getOrDefault(targetUUID, Collections.emptyList())
                .stream()
                .filter(m -> m.sender().equals(sender))
                .count();
        // Counted before the add, so a sixth mail from one sender is refused while five of theirs
        // remain. Reading with popOldest, or eviction of older entries, frees a slot.
        if (countFromSender >= MAX_MAILS_PER_SENDER) {
            return false;
        }
        
        // Create mail entry
        MailEntry entry = new MailEntry(sender, senderName, text, System.currentTimeMillis());
        
        // Store mail for target (online or offline)
        addMailInternal(targetUUID, entry);
        
        // Notify if online
        if (targetPlayer != null) {
            // Online targets are told at once. For offline ones this only logs, and they learn of
            // the mail at login.
            Component msg = Component.m_237115_("chat_mail.mail.new_message")
                    .m_130938_(style -> style.m_131142_(
                            new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mail read")
                    ));
            targetPlayer.m_213846_(msg);
        } else {
            // Log that mail is waiting for an offline player
            markPlayerHasPendingMails(targetUUID);
        }
        
        return true;
    }
    
    /**
     * Creates consistent UUID for offline players
     */
    public static UUID createOfflineUUID(String username) {
        // Create a deterministic UUID based on username for offline players
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    }
    
    /**
     * Logs that mail was stored for an offline player
     */
    private void markPlayerHasPendingMails(UUID playerUUID) {
        Chat_Mail.LOGGER.info("Mail saved for offline player with UUID: " + playerUUID);
    }

    /**
     * Returns the stored list itself. When there is no inbox, it returns an immutable empty list.
     */
    public List<MailEntry> getMails(UUID target) {
        return mails.getOrDefault(target, Collections.emptyList());
    }

    /**
     * Returns null when there is nothing to pop. An emptied inbox is removed, so count and save no
     * longer see it.
     */
    public MailEntry popOldest(UUID target) {
        List<MailEntry> list = mails.get(target);
        if (list == null || list.isEmpty()) return null;
        MailEntry mail = list.remove(0);
        if (list.isEmpty()) mails.remove(target);
        m_77762_();
        return mail;
    }

    public int count(UUID target) {
        return mails.getOrDefault(target, Collections.emptyList()).size();
    }

    /**
     * Method to deliver pending mails when player comes back online
     */
    public void deliverPendingMails(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        List<MailEntry> playerMails = mails.get(uuid);
        
        // getLastLoginTime always returns 0, so every stored mail counts as unread here.
        if (playerMails != null && !playerMails.isEmpty()) {
            // Count mails newer than the last login time
            long unreadCount = playerMails.stream()
                    .filter(mail -> mail.time() > getLastLoginTime(player))
                    .count();
                    
            if (unreadCount > 0) {
                Component msg = Component.m_237110_("chat_mail.mail.you_have_mails", unreadCount)
                        .m_130940_(ChatFormatting.YELLOW)
                        .m_130938_(style -> style.m_131142_(
                                new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mail read")
                        ));
                player.m_213846_(msg);
            }
            
            // Update name-UUID cache for this player
            nameToUUIDCache.put(player.m_7755_().getString().toLowerCase(), uuid);
        }
    }
    
    /**
     * Helper method to get last login time (login times are not tracked)
     */
    private long getLastLoginTime(ServerPlayer player) {
        // With zero, every mail with a positive time counts as newer than the last login.
        return 0L; // notify for all mails
    }

    /**
     * Loads the data stored under NAME in this level's storage, or creates an empty instance.
     */
    public static MailStorage get(ServerLevel level) {
        return level.m_8895_().m_164861_(MailStorage::load, MailStorage::new, NAME);
    }

    public static MailStorage load(CompoundTag tag) {
        MailStorage storage = new MailStorage();
        CompoundTag players = tag.m_128469_("players");
        for (String key : players.m_128431_()) {
            // An inbox whose key is not a UUID is logged and skipped, and the others still load.
            try {
                UUID uuid = UUID.fromString(key);
                ListTag list = players.m_128437_(key, 10);
                List<MailEntry> entries = new ArrayList<>();
                for (Tag t : list) {
                    CompoundTag ct = (CompoundTag) t;
                    entries.add(new MailEntry(
                            ct.m_128342_("sender"),
                            ct.m_128461_("senderName"),
                            ct.m_128461_("message"),
                            ct.m_128454_("time")
                    ));
                }
                storage.mails.put(uuid, entries);
            } catch (IllegalArgumentException e) {
                // Invalid UUID string
                Chat_Mail.LOGGER.error("Invalid UUID in mail storage: " + key);
            }
        }
        
        // Load name cache if exists
        if (tag.m_128441_("nameCache")) {
            CompoundTag nameCache = tag.m_128469_("nameCache");
            for (String name : nameCache.m_128431_()) {
                try {
                    UUID uuid = UUID.fromString(nameCache.m_128461_(name));
                    // Lower-cased again, so cache keys stay lower-case whatever the saved data
                    // holds.
                    storage.nameToUUIDCache.put(name.toLowerCase(), uuid);
                } catch (IllegalArgumentException e) {
                    // Skip invalid entries
                }
            }
        }
        
        return storage;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (var entry : mails.entrySet()) {
            ListTag list = new ListTag();
            for (MailEntry mail : entry.getValue()) {
                CompoundTag ct = new CompoundTag();
                ct.m_128362_("sender", mail.sender());
                ct.m_128359_("senderName", mail.senderName());
                ct.m_128359_("message", mail.message());
                ct.m_128356_("time", mail.time());
                list.add(ct);
            }
            // Keys are UUID strings, the form load parses back.
            players.m_128365_(entry.getKey().toString(), list);
        }
        tag.m_128365_("players", players);
        
        // Save name cache
        CompoundTag nameCache = new CompoundTag();
        for (var entry : nameToUUIDCache.entrySet()) {
            nameCache.m_128359_(entry.getKey(), entry.getValue().toString());
        }
        // Written on every save, so resolved names survive restarts.
        tag.m_128365_("nameCache", nameCache);
        
        return tag;
    }
}
