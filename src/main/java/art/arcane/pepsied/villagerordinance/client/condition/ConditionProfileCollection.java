package art.arcane.pepsied.villagerordinance.client.condition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The saved profiles and which one is active. It always holds at least one profile and a valid
 * active index, so screens can read the active profile without checks.
 */
@Environment(EnvType.CLIENT)
public final class ConditionProfileCollection {
    private final List<ConditionProfileState> profiles;
    private int activeProfileIndex;

    ConditionProfileCollection(List<ConditionProfileState> profiles, int activeProfileIndex) {
        // The list is copied, so later changes to the caller's list do not reach this collection.
        this.profiles = new ArrayList<>(profiles);
        if (this.profiles.isEmpty()) {
            throw new IllegalArgumentException("A profile collection needs at least one profile");
        }
        // An out-of-range active index throws here, so activeProfile() can never fail later.
        this.activeProfileIndex = Objects.checkIndex(activeProfileIndex, this.profiles.size());
    }

    public int profileCount() {
        return profiles.size();
    }

    public ConditionProfileState profile(int index) {
        return profiles.get(index);
    }

    public int activeProfileIndex() {
        return activeProfileIndex;
    }

    public void setActiveProfileIndex(int index) {
        activeProfileIndex = Objects.checkIndex(index, profiles.size());
    }

    public ConditionProfileState activeProfile() {
        return profiles.get(activeProfileIndex);
    }

    public String activeProfileName() {
        return activeProfile().name();
    }

    /**
     * Appends a copy of the model under a name made unique, e.g. a second "Villager" becomes
     * "Villager (2)", and returns the new index.
     */
    public int addProfile(String baseName, ConditionEditorModel model) {
        Objects.requireNonNull(model, "model");
        // The index -1 matches no profile, so every existing name counts. The model is copied, so
        // later edits by the caller do not change the saved profile.
        profiles.add(new ConditionProfileState(uniqueName(baseName, -1), model.copy()));
        return profiles.size() - 1;
    }

    public void overwriteProfile(int index, ConditionEditorModel model) {
        // The name stays and the model is copied. An out-of-range index throws from get before
        // anything changes.
        profiles.set(index, new ConditionProfileState(profiles.get(index).name(), Objects.requireNonNull(model, "model").copy()));
    }

    /**
     * A blank name keeps the old one; any other is trimmed and made unique among the other
     * profiles.
     */
    public void renameProfile(int index, String name) {
        // The index is checked first, so a bad index throws even when the name is blank.
        ConditionProfileState profile = profiles.get(index);
        if (Objects.requireNonNull(name, "name").isBlank()) {
            return;
        }
        // The profile's own index is ignored, so keeping its name or only changing its case adds
        // no suffix.
        profiles.set(index, new ConditionProfileState(uniqueName(name, index), profile.model()));
    }

    public boolean canDeleteProfile(int index) {
        // Refusing to delete the only profile keeps the collection from ever being empty.
        return profiles.size() > 1 && index >= 0 && index < profiles.size();
    }

    /**
     * The active index keeps pointing at the same profile; when that profile is the one deleted,
     * the profile taking its place (or the new last one) becomes active.
     */
    public void deleteProfile(int index) {
        if (!canDeleteProfile(index)) {
            return;
        }
        profiles.remove(index);
        // With A, B, C and C active (2): deleting A gives index 1, still C. Deleting C gives index
        // 2 equal to the new size, so it drops to 1, now B. Deleting the active B leaves index 1,
        // which is now C.
        if (index < activeProfileIndex || activeProfileIndex == profiles.size()) {
            activeProfileIndex--;
        }
    }

    public boolean canMoveProfileUp(int index) {
        return index > 0 && index < profiles.size();
    }

    public boolean canMoveProfileDown(int index) {
        return index >= 0 && index < profiles.size() - 1;
    }

    public void moveProfileUp(int index) {
        if (canMoveProfileUp(index)) {
            swap(index, index - 1);
        }
    }

    public void moveProfileDown(int index) {
        if (canMoveProfileDown(index)) {
            swap(index, index + 1);
        }
    }

    public void replaceActiveModel(ConditionEditorModel model) {
        overwriteProfile(activeProfileIndex, model);
    }

    /**
     * Each model is copied, so edits to the copy never reach this collection.
     */
    public ConditionProfileCollection copy() {
        List<ConditionProfileState> copies = new ArrayList<>();
        for (ConditionProfileState profile : profiles) {
            copies.add(new ConditionProfileState(profile.name(), profile.model().copy()));
        }
        return new ConditionProfileCollection(copies, activeProfileIndex);
    }

    // The active index follows the profile it pointed at.
    private void swap(int first, int second) {
        Collections.swap(profiles, first, second);
        if (activeProfileIndex == first) {
            activeProfileIndex = second;
        } else if (activeProfileIndex == second) {
            activeProfileIndex = first;
        }
    }

    private String uniqueName(String baseName, int ignoredIndex) {
        // A blank name becomes "Profile". Other names are trimmed, so " Villager " and "Villager"
        // collide.
        String base = Objects.requireNonNull(baseName, "baseName").isBlank() ? "Profile" : baseName.trim();
        String candidate = base;
        // Suffixes start at 2 and count up until free, so the loop ends once it passes the number
        // of profiles.
        for (int suffix = 2; nameTaken(candidate, ignoredIndex); suffix++) {
            candidate = base + " (" + suffix + ")";
        }
        return candidate;
    }

    private boolean nameTaken(String name, int ignoredIndex) {
        for (int index = 0; index < profiles.size(); index++) {
            // The comparison ignores case, so "villager" counts as taken when "Villager" exists.
            if (index != ignoredIndex && profiles.get(index).name().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
