/*
 * Lets the user pick one string from a fixed list, filtered by a search query and shown ten rows
 * per page. Every search edit resets to the first page and calls refreshResults, which filters,
 * sorts, clamps the page, and relabels or hides a fixed pool of row buttons. A row click passes
 * its entry to onSelect, the optional empty button passes null, and both then show the parent
 * screen; cancel shows the parent without calling onSelect. Labels come from the optional
 * provider, otherwise from ConditionFilterState.displayResourceLocation.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.condition.ConditionFilterState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Modal resource picker with search and pagination.
 */
@Environment(EnvType.CLIENT)
public final class IdentifierPickerScreen extends Minecraft1211Screen {
    /**
     * Sets both the number of row buttons built and the page stride used to index filteredEntries.
     */
    private static final int RESULTS_PER_PAGE = 10;

    private final class_437 parent;
    private final List<String> entries;
    private final Consumer<String> onSelect;
    private final class_2561 emptySelectionLabel;
    /**
     * Sorted to the top when present in the results; null disables pinning.
     */
    private final String pinnedEntry;
    private final class_2561 searchHint;
    private final Function<String, String> displayLabelProvider;
    private final List<class_4185> resultButtons = new ArrayList<>();

    private class_342 searchBox;
    private class_4185 previousButton;
    private class_4185 nextButton;
    private class_4185 emptyButton;

    /**
     * Replaced on every refresh; row buttons read it at click time, so they always follow the
     * current filter and page.
     */
    private List<String> filteredEntries = List.of();
    private int page;

    public IdentifierPickerScreen(
            class_437 parent,
            class_2561 title,
            List<String> entries,
            Consumer<String> onSelect,
            class_2561 emptySelectionLabel,
            String pinnedEntry
    ) {
        // The shorter constructors fill in the default search hint and a null label provider,
        // which falls back to displayResourceLocation.
        this(parent, title, entries, onSelect, emptySelectionLabel, pinnedEntry, class_2561.method_43471("screen.villager_ordinance.search_hint"), null);
    }

    public IdentifierPickerScreen(
            class_437 parent,
            class_2561 title,
            List<String> entries,
            Consumer<String> onSelect,
            class_2561 emptySelectionLabel,
            String pinnedEntry,
            class_2561 searchHint
    ) {
        this(parent, title, entries, onSelect, emptySelectionLabel, pinnedEntry, searchHint, null);
    }

    public IdentifierPickerScreen(
            class_437 parent,
            class_2561 title,
            List<String> entries,
            Consumer<String> onSelect,
            class_2561 emptySelectionLabel,
            String pinnedEntry,
            Function<String, String> displayLabelProvider
    ) {
        this(parent, title, entries, onSelect, emptySelectionLabel, pinnedEntry, class_2561.method_43471("screen.villager_ordinance.search_hint"), displayLabelProvider);
    }

    public IdentifierPickerScreen(
            class_437 parent,
            class_2561 title,
            List<String> entries,
            Consumer<String> onSelect,
            class_2561 emptySelectionLabel,
            String pinnedEntry,
            class_2561 searchHint,
            Function<String, String> displayLabelProvider
    ) {
        super(title);
        this.parent = Objects.requireNonNull(parent, "parent");
        // List.copyOf keeps later changes to the caller's list out of this screen, and throws on a
        // null list or null elements.
        this.entries = List.copyOf(entries);
        this.onSelect = Objects.requireNonNull(onSelect, "onSelect");
        // A null label leaves the empty-selection button both hidden and inactive.
        this.emptySelectionLabel = emptySelectionLabel;
        this.pinnedEntry = pinnedEntry;
        this.searchHint = searchHint;
        this.displayLabelProvider = displayLabelProvider;
    }

    @Override
    protected void method_25426() {
        // The widgets sit in a 360-wide column centered on the screen.
        int left = this.field_22789 / 2 - 180;
        int top = 26;

        this.searchBox = new class_342(this.field_22793, left, top, 360, 20, class_2561.method_43471("screen.villager_ordinance.search"));
        // Each edit restarts at page 0 so a narrower query does not open on a page past its
        // results.
        this.searchBox.method_1863(value -> {
            this.page = 0;
            this.refreshResults();
        });
        this.method_37063(this.searchBox);

        this.emptyButton = this.method_37063(class_4185.method_46430(this.emptySelectionLabel == null ? class_2561.method_43473() : this.emptySelectionLabel, button -> this.select(null))
                .method_46434(left, top + 26, 172, 20).method_46431());
        this.emptyButton.field_22764 = this.emptySelectionLabel != null;
        this.emptyButton.field_22763 = this.emptySelectionLabel != null;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.cancel"), button -> this.method_25419())
                .method_46434(left + 188, top + 26, 172, 20).method_46431());

        int rowY = top + 56;
        // Cleared first so rebuilding the widgets does not keep buttons from the previous build.
        this.resultButtons.clear();
        for (int index = 0; index < RESULTS_PER_PAGE; index++) {
            final int resultIndex = index;
            class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43473(), ignored -> {
                // The entry index is computed when clicked: on page 2, row 3 picks entry 2 * 10 +
                // 3 = 23. Hidden rows are inactive, so the index stays within the list.
                this.select(this.filteredEntries.get(this.page * RESULTS_PER_PAGE + resultIndex));
            }).method_46434(left, rowY + (index * 22), 360, 20).method_46431());
            this.resultButtons.add(button);
        }

        this.previousButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            this.page = Math.max(0, this.page - 1);
            this.refreshResults();
        }).method_46434(left, this.field_22790 - 34, 32, 20).method_46431());
        this.nextButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
            // The page may run past the end here; refreshResults clamps it back.
            this.page += 1;
            this.refreshResults();
        }).method_46434(left + 328, this.field_22790 - 34, 32, 20).method_46431());

        // refreshResults writes the active flags of previousButton and nextButton, so it runs only
        // after both exist.
        this.refreshResults();
        this.method_48265(this.searchBox);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, -1379082);
        if (this.searchHint != null) {
            guiGraphics.method_27534(this.field_22793, this.searchHint, this.field_22789 / 2, 18, -6377028);
        }
        this.renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys other than Escape and Tab go to the search box first. The screen's own handling
        // runs for Escape and Tab, or if both checks fail.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && keyCode != GLFW.GLFW_KEY_TAB
                && (this.searchBox.method_25404(keyCode, scanCode, modifiers) || this.searchBox.method_20315())) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Typed characters go to the search box first; the default handling only sees those it
        // does not consume.
        if (this.searchBox.method_25400(codePoint, modifiers)) {
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    private void refreshResults() {
        // The query is trimmed and lowercased with Locale.ROOT; before the search box exists it is
        // empty, so every entry passes.
        String query = this.searchBox == null ? "" : this.searchBox.method_1882().trim().toLowerCase(Locale.ROOT);
        // An entry passes when the query is blank or found in its full id, its id after the first
        // colon, or its display label, all lowercased. Example: "minecraft:farmer" matches "farm"
        // through both the full and short id.
        this.filteredEntries = this.entries.stream()
                .filter(entry -> query.isBlank()
                        || entry.toLowerCase(Locale.ROOT).contains(query)
                        || shortId(entry).toLowerCase(Locale.ROOT).contains(query)
                        || displayEntry(entry).toLowerCase(Locale.ROOT).contains(query))
                .sorted(comparator(query))
                .toList();

        // With 25 results the last page is (25 - 1) / 10 = 2, giving pages 0 to 2; an empty list
        // yields page 0.
        int maxPage = this.filteredEntries.isEmpty() ? 0 : (this.filteredEntries.size() - 1) / RESULTS_PER_PAGE;
        this.page = Math.max(0, Math.min(this.page, maxPage));

        int offset = this.page * RESULTS_PER_PAGE;
        for (int index = 0; index < this.resultButtons.size(); index++) {
            class_4185 button = this.resultButtons.get(index);
            int filteredIndex = offset + index;
            // Rows past the end of the results are hidden and made inactive, so a stale label
            // cannot be clicked.
            if (filteredIndex < this.filteredEntries.size()) {
                String entry = this.filteredEntries.get(filteredIndex);
                button.method_25355(class_2561.method_43470(displayEntry(entry)));
                button.field_22764 = true;
                button.field_22763 = true;
            } else {
                button.field_22764 = false;
                button.field_22763 = false;
            }
        }

        this.previousButton.field_22763 = this.page > 0;
        // Next is active only when entries remain past this page: on page 2 of 25 results, 20 + 10
        // = 30 is not below 25, so it is off.
        this.nextButton.field_22763 = offset + RESULTS_PER_PAGE < this.filteredEntries.size();
    }

    private void select(String identifier) {
        this.onSelect.accept(identifier);
        this.field_22787.method_1507(this.parent);
    }

    private Comparator<String> comparator(String query) {
        return (left, right) -> {
            // Arguments are swapped so the pinned entry, compared as true, sorts before the rest.
            int pinnedComparison = Boolean.compare(this.isPinned(right, query), this.isPinned(left, query));
            if (pinnedComparison != 0) {
                return pinnedComparison;
            }

            int displayComparison = displayEntry(left).compareToIgnoreCase(displayEntry(right));
            if (displayComparison != 0) {
                return displayComparison;
            }

            // Entries with equal labels ignoring case fall back to the raw string, which gives a
            // fixed order.
            return left.compareTo(right);
        };
    }

    private boolean isPinned(String entry, String query) {
        // Only the entry equal to pinnedEntry can be pinned, and only while it matches the query
        // by the same rules as the filter.
        if (this.pinnedEntry == null || !this.pinnedEntry.equals(entry)) {
            return false;
        }

        return query.isBlank()
                || this.pinnedEntry.toLowerCase(Locale.ROOT).contains(query)
                || shortId(this.pinnedEntry).toLowerCase(Locale.ROOT).contains(query)
                || displayEntry(this.pinnedEntry).toLowerCase(Locale.ROOT).contains(query);
    }

    private String displayEntry(String entry) {
        if (this.displayLabelProvider != null) {
            return this.displayLabelProvider.apply(entry);
        }
        return ConditionFilterState.displayResourceLocation(entry);
    }

    private String shortId(String entry) {
        // Keeps the text after the first colon: "a:b:c" gives "b:c", and a string without a colon
        // is returned whole.
        int separator = entry.indexOf(':');
        return separator >= 0 ? entry.substring(separator + 1) : entry;
    }
}
