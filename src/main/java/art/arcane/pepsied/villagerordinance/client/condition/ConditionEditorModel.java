package art.arcane.pepsied.villagerordinance.client.condition;

import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.condition.ConditionTreeCodec;
import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The condition tree the player edits. Groups are addressed by child-index paths from the root,
 * which is how the editor screens navigate and come back after a child screen.
 */
@Environment(EnvType.CLIENT)
public final class ConditionEditorModel {
    private ConditionGroupState root;

    ConditionEditorModel() {
        this(new ConditionGroupState());
    }

    ConditionEditorModel(ConditionGroupState root) {
        this.root = Objects.requireNonNull(root, "root");
    }

    public ConditionGroupState rootGroup() {
        return root;
    }

    /**
     * Falls back to the root when the path no longer leads to a group, e.g. after replaceWith while
     * the editor still holds its old path.
     */
    public ConditionGroupState group(List<Integer> path) {
        // A stale path lands on the root, so add operations on such a path add to the root rather
        // than fail.
        return nodeAt(path) instanceof ConditionGroupState group ? group : root;
    }

    public ConditionEntryState conditionByPath(List<Integer> path) {
        if (nodeAt(path) instanceof ConditionEntryState condition) {
            return condition;
        }
        // Thrown both when the path ends at a group and when it leads nowhere.
        throw new IllegalArgumentException("No condition at path " + path);
    }

    public void addCondition(List<Integer> groupPath) {
        group(groupPath).children().add(new ConditionEntryState());
    }

    public void addGroup(List<Integer> groupPath) {
        group(groupPath).children().add(new ConditionGroupState());
    }

    public boolean canMoveChildUp(List<Integer> groupPath, int index) {
        // Also guards groupChildUp, which needs a sibling at index - 1.
        return index > 0 && index < group(groupPath).childCount();
    }

    public boolean canMoveChildDown(List<Integer> groupPath, int index) {
        // On an empty group the bound is -1, so every index is refused.
        return index >= 0 && index < group(groupPath).childCount() - 1;
    }

    public void moveChildUp(List<Integer> groupPath, int index) {
        if (canMoveChildUp(groupPath, index)) {
            Collections.swap(group(groupPath).children(), index, index - 1);
        }
    }

    public void moveChildDown(List<Integer> groupPath, int index) {
        if (canMoveChildDown(groupPath, index)) {
            Collections.swap(group(groupPath).children(), index, index + 1);
        }
    }

    /**
     * Wraps the child and the one above it in a new AND group at the upper position.
     */
    public void groupChildUp(List<Integer> groupPath, int index) {
        if (canMoveChildUp(groupPath, index)) {
            // E.g. children [A, B, C] with index 2 become [A, AND(B, C)].
            groupPair(group(groupPath).children(), index - 1);
        }
    }

    /**
     * Wraps the child and the one below it in a new AND group at the child's position.
     */
    public void groupChildDown(List<Integer> groupPath, int index) {
        if (canMoveChildDown(groupPath, index)) {
            groupPair(group(groupPath).children(), index);
        }
    }

    public boolean canUngroupChild(List<Integer> groupPath, int index) {
        ConditionGroupState parent = group(groupPath);
        return index >= 0 && index < parent.childCount() && parent.child(index) instanceof ConditionGroupState;
    }

    /**
     * Puts the child group's children in its place, in order; the group's own operator, scope and
     * switch are dropped with it.
     */
    public void ungroupChild(List<Integer> groupPath, int index) {
        if (canUngroupChild(groupPath, index)) {
            List<ConditionEditorNodeState> children = group(groupPath).children();
            // Remove first, then insert at the same index, so the former children take the group's
            // slot in order. E.g. [A, G(x, y), C] with index 1 becomes [A, x, y, C]; an empty
            // group simply disappears.
            ConditionGroupState dissolved = (ConditionGroupState) children.remove(index);
            children.addAll(index, dissolved.children());
        }
    }

    public void removeChild(List<Integer> groupPath, int index) {
        // No range check here, unlike the other operations: an index outside the group throws
        // IndexOutOfBoundsException.
        group(groupPath).children().remove(index);
    }

    /**
     * Counts the conditions that would be sent, so switched-off or still empty ones do not look
     * active on the overlay.
     */
    public String summary() {
        int conditions = activeConditionCount(root);
        if (conditions == 0) {
            return "No conditions";
        }
        // Shows only the root operator, even when nested groups use another one.
        return conditions + (conditions == 1 ? " condition" : " conditions") + " · " + root.operator().name();
    }

    public ConditionEditorModel copy() {
        return new ConditionEditorModel(root.copy());
    }

    /**
     * Copies the other tree in, so screens holding this instance see the change and later edits
     * to either model stay apart.
     */
    public void replaceWith(ConditionEditorModel other) {
        this.root = Objects.requireNonNull(other, "other").root.copy();
    }

    /**
     * Never throws, because the merchant screen sends this every second while the player may be
     * mid-edit: disabled nodes, disabled or unfinished fields and conditions without a usable field
     * are left out. A switched-off root sends an empty AND group, which matches nothing.
     */
    public ConditionTreePayload toPayload() {
        // root.toNode() is empty only when the root is switched off.
        ConditionNode tree = root.toNode().orElseGet(() -> ConditionGroup.and(List.of()));
        return ConditionTreeCodec.toPayload(tree);
    }

    private ConditionEditorNodeState nodeAt(List<Integer> path) {
        ConditionEditorNodeState node = root;
        for (int index : Objects.requireNonNull(path, "path")) {
            // Stepping into a condition or outside a group's range ends the walk with null. An
            // empty path gives the root itself.
            if (!(node instanceof ConditionGroupState group) || index < 0 || index >= group.childCount()) {
                return null;
            }
            node = group.child(index);
        }
        return node;
    }

    private static void groupPair(List<ConditionEditorNodeState> children, int firstIndex) {
        ConditionGroupState pair = new ConditionGroupState();
        // The first child is read, not removed, so firstIndex still points at its slot. Removing
        // the second child leaves that slot in place, and the pair then replaces the first child
        // there.
        pair.children().add(children.get(firstIndex));
        pair.children().add(children.remove(firstIndex + 1));
        children.set(firstIndex, pair);
    }

    private static int activeConditionCount(ConditionGroupState group) {
        // A disabled group hides every condition below it, even enabled ones, just as toNode
        // leaves the whole group out.
        if (!group.enabled()) {
            return 0;
        }
        int count = 0;
        for (ConditionEditorNodeState child : group.children()) {
            if (child instanceof ConditionGroupState childGroup) {
                count += activeConditionCount(childGroup);
            } else if (((ConditionEntryState) child).toNode().isPresent()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean equals(Object other) {
        // Compares whole trees by value, including order and every switch.
        return other instanceof ConditionEditorModel model && root.equals(model.root);
    }

    @Override
    public int hashCode() {
        return root.hashCode();
    }
}
