// Stand-in for Minecraft's GameProfileCache: the profiles of players who have joined, kept in
// usercache.json.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private static final Gson GSON = new Gson();
    private final Path file;
    /** UUID to name */
    private final Map<UUID, String> names = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        try {
            // A UUID-to-name object, not Minecraft's entry list with expiry dates.
            if (Files.exists(file)) names.putAll(GSON.fromJson(Files.readString(file), new TypeToken<Map<UUID, String>>() {}.getType()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void add(GameProfile profile) {
        names.put(profile.getId(), profile.getName());
        try {
            Files.writeString(file, GSON.toJson(names));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The profile of that name, in any case. */
    public Optional<GameProfile> m_10996_(String name) {
        // Stored names only; Minecraft also asks the profile service for unknown names.
        return names.entrySet().stream().filter(e -> e.getValue().equalsIgnoreCase(name)).findFirst()
                .map(e -> new GameProfile(e.getKey(), e.getValue()));
    }

    public Optional<GameProfile> m_11002_(UUID uuid) {
        return Optional.ofNullable(names.get(uuid)).map(name -> new GameProfile(uuid, name));
    }
}
