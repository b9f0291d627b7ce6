/*
 * Keeps per-player block lists in a static concurrent map from an owner UUID to the set of UUIDs
 * that owner blocked, and persists them to config/chat_mail_blocks.json. block and unblock set a
 * dirty flag, and save writes the whole map only while that flag is set, so onServerStop and other
 * callers can invoke it freely. load merges entries from the file into the map, replacing the set
 * of any owner already present.
 */
package org.melbelio.chat_mail.moderation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.melbelio.chat_mail.Chat_Mail;

public class BlockManager {

    private static final Map<UUID, Set<UUID>> BLOCKS = new ConcurrentHashMap<>();
    /**
     * Set by every block call and by every unblock call for an owner that has a set, even when the
     * contents end up unchanged. It is cleared only after a successful write, so a failed save is
     * attempted again on the next call.
     */
    private static boolean dirty = false;
    private static final Gson GSON = new Gson();
    private static final File FILE = new File("config/chat_mail_blocks.json");

    
    public static void block(UUID owner, UUID target) {
        BLOCKS.computeIfAbsent(owner, k -> new HashSet<>()).add(target);
        dirty = true;
    }

    public static void unblock(UUID owner, UUID target) {
        Set<UUID> blocked = BLOCKS.get(owner);
        if (blocked != null) {
            blocked.remove(target);
            // Owners with no remaining blocks are dropped, so isBlocked and getBlocked treat them
            // like owners who never blocked anyone.
            if (blocked.isEmpty()) BLOCKS.remove(owner);
            dirty = true;
        }
    }

    public static boolean isBlocked(UUID owner, UUID sender) {
        Set<UUID> blocked = BLOCKS.get(owner);
        return blocked != null && blocked.contains(sender);
    }


    public static Set<UUID> getBlocked(UUID owner) {
        // Returns a read-only view, so callers cannot modify BLOCKS through it.
        return Collections.unmodifiableSet(BLOCKS.getOrDefault(owner, Collections.emptySet()));
    }

    /** ذخیره بلاک‌ها در فایل JSON */
    public static void save() {
        if (!dirty) return;
        try (FileWriter writer = new FileWriter(FILE)) {
            GSON.toJson(BLOCKS, writer);
            dirty = false;
        } catch (IOException e) {
            Chat_Mail.LOGGER.error("Failed to save blocks", e);
        }
    }

    /** بارگذاری بلاک‌ها از فایل JSON */
    public static void load() {
        if (!FILE.exists()) return;

        Type type = new TypeToken<Map<UUID, Set<UUID>>>(){}.getType();
        try (FileReader reader = new FileReader(FILE)) {
            // Reads keys and values as plain strings and converts each one with UUID.fromString.
            Map<String, List<String>> raw = GSON.fromJson(reader, new TypeToken<Map<String, List<String>>>(){}.getType());
            // An empty file, as an interrupted save leaves it, parses to null: no blocks to load.
            if (raw == null) return;

            for (Map.Entry<String, List<String>> entry : raw.entrySet()) {
                UUID owner = UUID.fromString(entry.getKey());
                Set<UUID> set = new HashSet<>();
                for (String s : entry.getValue()) set.add(UUID.fromString(s));
                BLOCKS.put(owner, set);
            }
        } catch (IOException e) {
            Chat_Mail.LOGGER.error("Failed to load blocks", e);
        }
    }

    public static void onServerStop() {
        save();
    }
}
