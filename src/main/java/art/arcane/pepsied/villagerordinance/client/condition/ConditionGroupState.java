package art.arcane.pepsied.villagerordinance.client.condition;

import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.condition.ConditionOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * An editable group of conditions and nested groups, combined by AND or OR.
 */
@Environment(EnvType.CLIENT)
public final class ConditionGroupState implements ConditionEditorNodeState {
    private boolean enabled;
    private ConditionOperator operator;
    private boolean singleOfferScope;
    private final List<ConditionEditorNodeState> children = new ArrayList<>();

    ConditionGroupState() {
        // A new group is enabled, uses AND and tests each child on any offer.
        this(true, ConditionOperator.AND, false);
    }

    ConditionGroupState(boolean enabled, ConditionOperator operator, boolean singleOfferScope) {
        this.enabled = enabled;
        this.operator = Objects.requireNonNull(operator, "operator");
        this.singleOfferScope = singleOfferScope;
    }

    @Override
    public boolean enabled() {
        return enabled;
    }

    @Override
    public void toggleEnabled() {
        enabled = !enabled;
    }

    public ConditionOperator operator() {
        return operator;
    }

    public void toggleOperator() {
        // Two-way switch: AND becomes OR, and anything else becomes AND.
        operator = operator == ConditionOperator.AND ? ConditionOperator.OR : ConditionOperator.AND;
    }

    /**
     * When set, every child must hold on the same offer instead of each on any offer.
     */
    public boolean singleOfferScope() {
        return singleOfferScope;
    }

    public void toggleSingleOfferScope() {
        singleOfferScope = !singleOfferScope;
    }

    public void clearChildren() {
        children.clear();
    }

    public int childCount() {
        return children.size();
    }

    /**
     * Null when the index is out of range: ConditionEditorScreen walks its kept group path with
     * this after replaceWith, and a path that no longer exists must end that walk, not crash it.
     */
    public ConditionEditorNodeState child(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public String summary() {
        return summary(singleOfferScope);
    }

    /**
     * Takes the effective scope because a scope inherited from an ancestor is not stored on this
     * group.
     */
    public String summary(boolean effectiveSingleOfferScope) {
        // E.g. "OR · 2 entries · Row". Disabled children are counted too.
        return operator.name()
                + " · " + children.size() + (children.size() == 1 ? " entry" : " entries")
                + (effectiveSingleOfferScope ? " · Row" : "");
    }

    /**
     * The live child list, for the model's reordering and for the parser.
     */
    List<ConditionEditorNodeState> children() {
        return children;
    }

    /**
     * Empty only when the group is off; a group left without usable children is still sent, and
     * the evaluator skips it.
     */
    Optional<ConditionNode> toNode() {
        if (!enabled) {
            return Optional.empty();
        }
        List<ConditionNode> nodes = new ArrayList<>();
        for (ConditionEditorNodeState child : children) {
            Optional<ConditionNode> node = child instanceof ConditionGroupState group
                    ? group.toNode()
                    : ((ConditionEntryState) child).toNode();
            // Disabled or unusable children are dropped, and the remaining ones keep their order.
            node.ifPresent(nodes::add);
        }
        // The scope switch is passed as stored; a nested group left off still gets false here.
        return Optional.of(new ConditionGroup(operator, false, singleOfferScope, nodes));
    }

    ConditionGroupState copy() {
        ConditionGroupState copy = new ConditionGroupState(enabled, operator, singleOfferScope);
        for (ConditionEditorNodeState child : children) {
            // Deep copy, so nested groups and conditions of the copy edit apart from this tree.
            copy.children.add(child instanceof ConditionGroupState group
                    ? group.copy()
                    : ((ConditionEntryState) child).copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // Child order counts, matching how the payload is built.
        return other instanceof ConditionGroupState group
                && enabled == group.enabled
                && operator == group.operator
                && singleOfferScope == group.singleOfferScope
                && children.equals(group.children);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, operator, singleOfferScope, children);
    }
}
