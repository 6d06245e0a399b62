/*
 * Holds the persisted settings, towns and per-player data, and Gson writes the whole object to a
 * JSON file in the world root. The path is transient, so it never goes into the file, and an
 * instance without a path ignores save(). load sets the path, repairs missing maps and a negative
 * cooldown, then writes the file at once. Players are keyed by UUID string, with a lowercase name
 * index for lookups by name.
 */
package khtp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

final class KHTpStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "khtp-data.json";

    /**
     * Gson skips transient fields, so a deserialised instance arrives with no path and load has to
     * assign it.
     */
    private transient Path path;

    boolean allowTeleportWhileInjured = false;
    int teleportCooldownSeconds = 30;
    /**
     * Keyed by the town number as a decimal string, for example "2".
     */
    Map<String, TpLocation> towns = new HashMap<>();
    Map<String, PlayerData> players = new HashMap<>();
    /**
     * Lowercased names map to UUID strings. Old names are never removed, so a renamed player can
     * still be found by a former name until someone else claims it.
     */
    Map<String, String> nameToUuid = new HashMap<>();

    private KHTpStore(Path path) {
        this.path = path;
    }

    static KHTpStore empty() {
        return new KHTpStore(null);
    }

    /**
     * A missing, unreadable or malformed file gives default settings. An unreadable or malformed
     * file is first moved aside to khtp-data.json.broken-MILLIS, so the defaults saved at the end
     * do not replace it.
     */
    static KHTpStore load(MinecraftServer server) {
        Path path = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        KHTpStore store = null;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson gives null for an empty file, so that case falls through to a fresh
                // instance with defaults.
                store = GSON.fromJson(reader, KHTpStore.class);
            } catch (IOException | RuntimeException exception) {
                KHTp.LOGGER.error("Failed to load {}", path, exception);
                try {
                    Files.move(path, path.resolveSibling(FILE_NAME + ".broken-" + System.currentTimeMillis()));
                } catch (IOException moveException) {
                    KHTp.LOGGER.error("Failed to move {} aside", path, moveException);
                }
            }
        }
        if (store == null) {
            store = new KHTpStore(path);
        }
        // Needed even for a loaded instance, because the transient path is not restored from the
        // file.
        store.path = path;
        store.ensureDefaults();
        // Writes the repaired values at once, and creates a new file if the old one was missing or
        // moved aside.
        store.save();
        return store;
    }

    void remember(ServerPlayer player) {
        PlayerData data = data(player.getUUID());
        data.lastKnownName = player.getScoreboardName();
        nameToUuid.put(player.getScoreboardName().toLowerCase(Locale.ROOT), player.getStringUUID());
    }

    PlayerData data(UUID uuid) {
        // Creates and stores an empty entry on first use, so callers can set fields on the result
        // directly.
        return players.computeIfAbsent(uuid.toString(), ignored -> new PlayerData());
    }

    Optional<UUID> findUuid(String playerName) {
        String uuid = nameToUuid.get(playerName.toLowerCase(Locale.ROOT));
        if (uuid == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(UUID.fromString(uuid));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    Stream<String> knownNames() {
        return players.values().stream()
                .map(data -> data.lastKnownName)
                .filter(name -> name != null && !name.isBlank());
    }

    void save() {
        if (path == null) {
            return;
        }
        try {
            Files.createDirectories(path.getParent());
            // Replaces the previous contents of the file with the full current state.
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            KHTp.LOGGER.error("Failed to save {}", path, exception);
        }
    }

    private void ensureDefaults() {
        // Zero is kept because it means no cooldown; only a negative value is reset to the default
        // of 30.
        if (teleportCooldownSeconds < 0) {
            teleportCooldownSeconds = 30;
        }
        if (towns == null) {
            towns = new HashMap<>();
        }
        if (players == null) {
            players = new HashMap<>();
        }
        if (nameToUuid == null) {
            nameToUuid = new HashMap<>();
        }
    }

    static final class PlayerData {
        String lastKnownName = "";
        TpLocation home;
        TpLocation base;
        long lastTeleportMillis = 0L;
    }
}
