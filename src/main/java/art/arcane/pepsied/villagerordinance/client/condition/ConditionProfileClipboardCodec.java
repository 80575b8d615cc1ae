package art.arcane.pepsied.villagerordinance.client.condition;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A profile as one line of clipboard text: a prefix naming the mod and format version, then
 * Base64 of the name and the condition text on the following lines. One line survives chat and
 * messengers, and the prefix lets import tell a profile from any other clipboard content.
 */
@Environment(EnvType.CLIENT)
public final class ConditionProfileClipboardCodec {
    private static final String PREFIX = "villager_ordinance:condition_profile:";
    private static final String VERSION = "v1";

    private ConditionProfileClipboardCodec() {
    }

    public static String exportProfileData(ConditionProfileState profile) {
        Objects.requireNonNull(profile, "profile");
        // Import splits at the first newline, so the name ends there and everything after it is
        // condition text.
        String data = profile.name() + "\n" + ConditionTextFormatter.formatExploded(profile.model());
        // Base64 of the UTF-8 bytes keeps the profile on one line with no spaces, whatever
        // characters the name or values hold.
        return PREFIX + VERSION + ":" + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every failure is an IllegalArgumentException whose message the profile screen shows as it is.
     */
    public static ImportedProfile importProfileData(String encodedProfile) {
        // Trimming accepts a copy that picked up spaces or a trailing newline on the way.
        String trimmed = Objects.requireNonNull(encodedProfile, "encodedProfile").trim();
        if (!trimmed.startsWith(PREFIX)) {
            throw new IllegalArgumentException("The clipboard does not hold a Villager Ordinance profile");
        }
        String versioned = trimmed.substring(PREFIX.length());
        int separator = versioned.indexOf(':');
        // The version is the text between the prefix and the next colon, e.g. "v1" in
        // "...:v1:SGVs...".
        String version = separator < 0 ? versioned : versioned.substring(0, separator);
        if (!VERSION.equals(version)) {
            throw new IllegalArgumentException("Unsupported profile format '" + version + "'; this version reads " + VERSION);
        }

        String data;
        try {
            // A malformed payload makes the decoder throw, and it is rethrown with a message fit
            // for the screen.
            data = new String(Base64.getDecoder().decode(versioned.substring(separator + 1)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("The copied profile is damaged (not valid Base64)", exception);
        }
        int nameEnd = data.indexOf('\n');
        if (nameEnd < 0) {
            throw new IllegalArgumentException("The copied profile is damaged (no conditions)");
        }
        try {
            return new ImportedProfile(data.substring(0, nameEnd), ConditionTextParser.parse(data.substring(nameEnd + 1)));
        } catch (ConditionTextParser.ParseException exception) {
            // The parser's message already starts with "Line n:", so the player sees which
            // condition line failed.
            throw new IllegalArgumentException("The copied profile has invalid conditions: " + exception.getMessage(), exception);
        }
    }

    public record ImportedProfile(String embeddedName, ConditionEditorModel model) {
        public ImportedProfile {
            Objects.requireNonNull(embeddedName, "embeddedName");
            Objects.requireNonNull(model, "model");
        }
    }
}
