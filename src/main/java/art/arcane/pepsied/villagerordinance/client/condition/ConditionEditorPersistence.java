/*
 * Every read and save goes through readStored, which parses the file into a JsonObject and gives
 * an empty object when the file is missing or unreadable. Saves read that object first, change
 * only their own keys and write it back whole, so profile data and panel switches never erase each
 * other. currentProfiles rebuilds each profile model with ConditionTextParser, the reverse of the
 * formatExploded text saveProfiles writes.
 */
package art.arcane.pepsied.villagerordinance.client.condition;

import art.arcane.pepsied.villagerordinance.VillagerOrdinance;
import art.arcane.pepsied.villagerordinance.platform.PlatformServices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-local store of the condition profiles and the merchant screen's panel switches, kept as
 * one JSON file beside the config files so it survives restarts. Each profile's tree is stored as
 * the text view's format, which already round-trips every editor flag. The file is read on every
 * call, so all screens see the latest save without shared state.
 */
@Environment(EnvType.CLIENT)
public final class ConditionEditorPersistence {
    /**
     * storePath resolves this name against the platform's config directory.
     */
    private static final String FILE_NAME = "villager_ordinance-conditions.json";
    /**
     * saveProfiles stamps this number, and currentProfiles rejects any other stored version,
     * falling back to the default profile.
     */
    private static final int FORMAT_VERSION = 1;
    private static final String DEFAULT_PROFILE_NAME = "Default";
    private static final String VILLAGER_INFO_PANEL_KEY = "villagerInfoPanelVisible";
    private static final String POI_DEBUG_PANEL_KEY = "poiDebugPanelVisible";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private ConditionEditorPersistence() {
    }

    /**
     * A fresh collection each call, so callers may edit it freely. Missing or unreadable data gives
     * one empty default profile rather than an error, since the screens cannot open without one.
     */
    public static ConditionProfileCollection currentProfiles() {
        JsonObject stored = readStored();
        // A file holding only panel switches, for example after savePanelVisibility on a fresh
        // install, has no profiles key yet.
        if (!stored.has("profiles")) {
            return defaultProfiles();
        }
        try {
            // A missing version key makes get return null, and the resulting NullPointerException
            // is caught below as a RuntimeException.
            if (stored.get("version").getAsInt() != FORMAT_VERSION) {
                throw new IllegalStateException("unsupported version " + stored.get("version"));
            }
            List<ConditionProfileState> profiles = new ArrayList<>();
            for (JsonElement element : stored.getAsJsonArray("profiles")) {
                JsonObject profile = element.getAsJsonObject();
                profiles.add(new ConditionProfileState(
                        profile.get("name").getAsString(),
                        ConditionTextParser.parse(profile.get("conditions").getAsString())));
            }
            // An empty profiles array still gives one default profile, so the active index below
            // always has a profile to point at.
            if (profiles.isEmpty()) {
                return defaultProfiles();
            }
            // Clamped into range: with 2 profiles, a stored 5 becomes min(5, 1) = 1 and a stored
            // -3 becomes 0. A missing activeProfile key throws and falls back to the defaults.
            int activeIndex = stored.get("activeProfile").getAsInt();
            return new ConditionProfileCollection(profiles, Math.max(0, Math.min(activeIndex, profiles.size() - 1)));
        } catch (ConditionTextParser.ParseException | RuntimeException exception) {
            VillagerOrdinance.LOGGER.warn("Ignoring unreadable condition profiles in {}: {}", storePath(), exception.getMessage());
            return defaultProfiles();
        }
    }

    /**
     * Each call reads and parses the whole file again, so the model returned is a fresh copy not
     * tied to any screen.
     */
    public static ConditionEditorModel currentModel() {
        return currentProfiles().activeProfile().model();
    }

    public static String currentProfileName() {
        return currentProfiles().activeProfileName();
    }

    public static void saveProfiles(ConditionProfileCollection profiles) {
        Objects.requireNonNull(profiles, "profiles");
        JsonArray array = new JsonArray();
        for (int index = 0; index < profiles.profileCount(); index++) {
            JsonObject profile = new JsonObject();
            profile.addProperty("name", profiles.profile(index).name());
            profile.addProperty("conditions", ConditionTextFormatter.formatExploded(profiles.profile(index).model()));
            array.add(profile);
        }
        // The existing object is reused so the panel switch keys survive; the profiles array is
        // replaced whole, never merged.
        JsonObject stored = readStored();
        stored.addProperty("version", FORMAT_VERSION);
        stored.addProperty("activeProfile", profiles.activeProfileIndex());
        stored.add("profiles", array);
        writeStored(stored);
    }

    public static boolean currentVillagerInfoPanelVisible(boolean defaultVisible) {
        return storedFlag(VILLAGER_INFO_PANEL_KEY, defaultVisible);
    }

    public static boolean currentPoiDebugPanelVisible(boolean defaultVisible) {
        return storedFlag(POI_DEBUG_PANEL_KEY, defaultVisible);
    }

    public static void savePanelVisibility(boolean villagerInfoPanelVisible, boolean poiDebugPanelVisible) {
        JsonObject stored = readStored();
        stored.addProperty(VILLAGER_INFO_PANEL_KEY, villagerInfoPanelVisible);
        stored.addProperty(POI_DEBUG_PANEL_KEY, poiDebugPanelVisible);
        writeStored(stored);
    }

    /**
     * Only the POI key is written, so the stored villager info flag stays as it was.
     */
    public static void savePoiDebugPanelVisibility(boolean poiDebugPanelVisible) {
        JsonObject stored = readStored();
        stored.addProperty(POI_DEBUG_PANEL_KEY, poiDebugPanelVisible);
        writeStored(stored);
    }

    private static ConditionProfileCollection defaultProfiles() {
        return new ConditionProfileCollection(List.of(new ConditionProfileState(DEFAULT_PROFILE_NAME, new ConditionEditorModel())), 0);
    }

    private static boolean storedFlag(String key, boolean defaultValue) {
        JsonElement value = readStored().get(key);
        // Only a JSON boolean counts; a string "true" or a number 1 yields the default instead.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : defaultValue;
    }

    private static JsonObject readStored() {
        Path path = storePath();
        if (!Files.exists(path)) {
            return new JsonObject();
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(path));
            // A top-level array or primitive is treated as empty, so the next save writes a new
            // object over it.
            return root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        } catch (IOException | RuntimeException exception) {
            VillagerOrdinance.LOGGER.warn("Ignoring unreadable condition editor file {}: {}", path, exception.getMessage());
            return new JsonObject();
        }
    }

    /**
     * A failed write is logged, not thrown, because it runs from button handlers and screen
     * closes that cannot recover from it.
     */
    private static void writeStored(JsonObject stored) {
        Path path = storePath();
        try {
            // Creates the config directory when it does not exist yet, so the first save does not
            // fail.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(stored));
        } catch (IOException exception) {
            VillagerOrdinance.LOGGER.warn("Could not save condition editor file {}: {}", path, exception.getMessage());
        }
    }

    private static Path storePath() {
        return PlatformServices.platformBridge().configDirectory().resolve(FILE_NAME);
    }
}
