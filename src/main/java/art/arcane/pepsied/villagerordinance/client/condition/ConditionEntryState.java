package art.arcane.pepsied.villagerordinance.client.condition;

import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.condition.ConditionOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One condition: filters that must all hold on the same offer, e.g. "sell item is an enchanted
 * book" and "it carries Mending".
 */
@Environment(EnvType.CLIENT)
public final class ConditionEntryState implements ConditionEditorNodeState {
    private boolean enabled;
    private final List<ConditionFilterState> filters = new ArrayList<>();

    ConditionEntryState() {
        this(true);
    }

    ConditionEntryState(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean enabled() {
        return enabled;
    }

    @Override
    public void toggleEnabled() {
        enabled = !enabled;
    }

    public int filterCount() {
        return filters.size();
    }

    /**
     * The live filter, so the filter screen edits this condition directly.
     */
    public ConditionFilterState filter(int index) {
        return filters.get(index);
    }

    public void addFilter() {
        filters.add(new ConditionFilterState());
    }

    void addFilter(ConditionFilterState filter) {
        filters.add(Objects.requireNonNull(filter, "filter"));
    }

    public void removeFilter(int index) {
        filters.remove(index);
    }

    public boolean canMoveFilterUp(int index) {
        return index > 0 && index < filters.size();
    }

    public boolean canMoveFilterDown(int index) {
        return index >= 0 && index < filters.size() - 1;
    }

    public void moveFilterUp(int index) {
        if (canMoveFilterUp(index)) {
            Collections.swap(filters, index, index - 1);
        }
    }

    public void moveFilterDown(int index) {
        if (canMoveFilterDown(index)) {
            Collections.swap(filters, index, index + 1);
        }
    }

    /**
     * Lists only the fields that are switched on, since those are the ones the condition tests.
     */
    @Override
    public String summary() {
        String summary = filters.stream()
                .filter(ConditionFilterState::enabled)
                .map(ConditionFilterState::summary)
                .collect(Collectors.joining(" & "));
        return summary.isEmpty() ? "No active fields" : summary;
    }

    /**
     * An AND of the usable matchers in single-offer scope, so every field is tested on one offer;
     * empty when the condition is off or has no usable field, since it would test nothing.
     */
    Optional<ConditionNode> toNode() {
        if (!enabled) {
            return Optional.empty();
        }
        List<ConditionNode> matchers = new ArrayList<>();
        for (ConditionFilterState filter : filters) {
            filter.toMatcher().ifPresent(matchers::add);
        }
        return matchers.isEmpty()
                ? Optional.empty()
                : Optional.of(new ConditionGroup(ConditionOperator.AND, false, true, matchers));
    }

    public ConditionEntryState copy() {
        ConditionEntryState copy = new ConditionEntryState(enabled);
        filters.forEach(filter -> copy.filters.add(filter.copy()));
        return copy;
    }

    /**
     * Copies the other condition in, as ConditionEditorModel.replaceWith does for a tree, so a
     * screen's Cancel can put back the copy it took when it opened.
     */
    public void replaceWith(ConditionEntryState other) {
        enabled = Objects.requireNonNull(other, "other").enabled;
        filters.clear();
        other.filters.forEach(filter -> filters.add(filter.copy()));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConditionEntryState entry && enabled == entry.enabled && filters.equals(entry.filters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, filters);
    }
}
