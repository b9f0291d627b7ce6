/*
 * Tracks per-player mutes as lists of MuteEntry in a static concurrent map and mirrors that map to
 * config/chat_mail/mutes.json. The file is saved after each mute and unmute and whenever expired
 * entries are dropped. Expiry times are absolute epoch milliseconds, or -1 for a permanent mute.
 * isMuted drops expired entries lazily as it scans, and decreaseHoursForAll moves every temporary
 * expiry one hour earlier.
 */
package org.melbelio.chat_mail.moderation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.melbelio.chat_mail.Chat_Mail;

public class MuteManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = new File("config/chat_mail/mutes.json");

    private static final Map<UUID, List<MuteEntry>> MUTES = new ConcurrentHashMap<>();

    /**
     * Add a mute to player
     * @param hours 0 => permanent
     */
    public static void mute(UUID player, MuteType type, int hours) {
        // The 60L factors keep the product in long arithmetic: 2 hours gives now + 7,200,000 ms,
        // while 0 or a negative count gives -1, which is permanent.
        long expiresAt = (hours > 0) ? System.currentTimeMillis() + hours * 60L * 60L * 1000L : -1L;

        // Because any entry of the same type is dropped first, this method leaves at most one
        // entry per type for a player, and re-muting resets that type's expiry.
        List<MuteEntry> list = MUTES.getOrDefault(player, new ArrayList<>());

        // Remove existing mute of same type if exists
        list.removeIf(e -> e.type == type);

        // Add new mute
        list.add(new MuteEntry(type, expiresAt));

        MUTES.put(player, list);
        save();
    }

    /**
     * Removes every mute type for the player at once.
     */
    public static void unmute(UUID player) {
        MUTES.remove(player);
        save();
    }

    public static boolean isMuted(UUID player, MuteType type) {
        List<MuteEntry> list = MUTES.get(player);
        if (list == null) return false;

        long now = System.currentTimeMillis();
        boolean removedAny = false;

        // The scan returns at the first active match, so expired entries later in the list stay
        // until a later call reaches them; an ALL entry matches any type asked about, and the
        // expiry instant itself still counts as muted.
        Iterator<MuteEntry> iter = list.iterator();
        while (iter.hasNext()) {
            MuteEntry e = iter.next();

            // Type ALL overrides specific type
            if (e.type == type || e.type == MuteType.ALL) {

                // Permanent
                if (e.expiresAt == -1) return true;

                // Check expiration
                if (now <= e.expiresAt) return true;

                // Expired
                iter.remove();
                removedAny = true;
            }
        }

        // The file is rewritten only when an expired entry was dropped.
        if (removedAny) save();
        return false;
    }

    /**
     * Subtract 1 hour from all temporary mutes
     */
    public static void decreaseHoursForAll() {
        long now = System.currentTimeMillis();
        boolean changed = false;

        for (var entry : MUTES.entrySet()) {
            List<MuteEntry> list = entry.getValue();
            Iterator<MuteEntry> iter = list.iterator();
            while (iter.hasNext()) {
                MuteEntry mute = iter.next();
                if (mute.expiresAt == -1) continue; // permanent

                // This equals expiresAt minus one hour: a mute ending 90 minutes from now is left
                // with 30 minutes, while one ending within the hour is removed.
                long remainingMs = mute.expiresAt - now - 3600000L; // 1 hour
                if (remainingMs <= 0) {
                    iter.remove();
                    changed = true;
                } else {
                    // update expiresAt with subtracted time
                    mute.expiresAt = now + remainingMs;
                    changed = true;
                }
            }
        }

        if (changed) save();
    }

    public static void load() {
        try {
            if (!FILE.exists()) return;

            Type type = new TypeToken<Map<String, List<MuteEntry>>>() {}.getType();
            Map<String, List<MuteEntry>> map;
            try (FileReader reader = new FileReader(FILE)) {
                map = GSON.fromJson(reader, type);
            }

            // The file is fully read before MUTES is cleared, so a read or parse error thrown by
            // fromJson leaves the current mutes in place.
            MUTES.clear();
            for (var e : map.entrySet()) {
                MUTES.put(UUID.fromString(e.getKey()), e.getValue());
            }
        } catch (Exception e) {
            Chat_Mail.LOGGER.error("Failed to load mutes.json", e);
        }
    }

    public static void save() {
        try {
            // Creates config/chat_mail if it is missing, so the writer can open the file.
            FILE.getParentFile().mkdirs();

            // UUID keys are written in their string form, which load turns back into UUIDs with
            // UUID.fromString.
            Map<String, List<MuteEntry>> map = new HashMap<>();
            for (var e : MUTES.entrySet()) {
                map.put(e.getKey().toString(), e.getValue());
            }

            try (FileWriter writer = new FileWriter(FILE)) {
                GSON.toJson(map, writer);
            }

        } catch (Exception e) {
            Chat_Mail.LOGGER.error("Failed to save mutes.json", e);
        }
    }
}
