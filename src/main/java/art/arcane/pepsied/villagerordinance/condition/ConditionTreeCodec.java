/*
 * Converts condition trees to and from a Base64 string of DataOutputStream fields, wrapped in a
 * payload tagged with a format version. Writing always uses the v3 layout. Each node starts with a
 * type byte and a negated flag; a group then writes its operator name, singleOfferScope, child
 * count and children in order, and a matcher writes mustBeMet, field name, comparison name,
 * argument count and arguments. Reading picks which flags to expect from the payload version, and
 * flags absent from older layouts default to false. Enum values are stored by name, so renaming a
 * constant makes stored trees that use it unreadable.
 */
package art.arcane.pepsied.villagerordinance.condition;

import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

public final class ConditionTreeCodec {
    /**
     * toPayload stamps this version on every payload, and fromPayload reads the full v3 layout
     * only when it sees this tag.
     */
    public static final String FORMAT_VERSION = "villager_ordinance:condition_tree_v3";

    private static final String PREVIOUS_FORMAT_VERSION = "villager_ordinance:condition_tree_v2";
    private static final String LEGACY_FORMAT_VERSION = "villager_ordinance:condition_tree_v1";
    /**
     * Type tags that open each encoded node; readNode rejects any other byte.
     */
    private static final byte NODE_GROUP = 1;
    private static final byte NODE_MATCHER = 2;

    private ConditionTreeCodec() {
    }

    public static ConditionTreePayload toPayload(ConditionNode root) {
        return new ConditionTreePayload(FORMAT_VERSION, serialize(root));
    }

    public static ConditionNode fromPayload(ConditionTreePayload payload) {
        Objects.requireNonNull(payload, "payload");
        // v2 and v3 carry the mustBeMet flag; only v3 carries the singleOfferScope flag
        boolean includeMustBeMet = FORMAT_VERSION.equals(payload.formatVersion())
                || PREVIOUS_FORMAT_VERSION.equals(payload.formatVersion());
        // This flag is true only for v3, so v1 and v2 payloads read singleOfferScope as false
        // without consuming a byte.
        boolean includeSingleOfferScope = FORMAT_VERSION.equals(payload.formatVersion());
        // Any version string other than the three known ones is rejected before decoding starts.
        if (!includeMustBeMet && !LEGACY_FORMAT_VERSION.equals(payload.formatVersion())) {
            throw new IllegalArgumentException("Unsupported condition tree format version: " + payload.formatVersion());
        }
        return deserialize(payload.serializedTree(), includeMustBeMet, includeSingleOfferScope);
    }

    /**
     * Produces the v3 layout without a version tag, which matches the one-argument deserialize
     * because that form also assumes v3.
     */
    public static String serialize(ConditionNode root) {
        Objects.requireNonNull(root, "root");

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // writeUTF throws UTFDataFormatException for a string whose modified UTF-8 form exceeds
        // 65535 bytes; that error surfaces here as IllegalStateException.
        try (DataOutputStream output = new DataOutputStream(byteStream)) {
            writeNode(output, root);
        } catch (IOException e) {
            throw new IllegalStateException("Unexpected error serializing condition tree", e);
        }

        return Base64.getEncoder().encodeToString(byteStream.toByteArray());
    }

    /**
     * Assumes the v3 layout, so it reads both the mustBeMet and singleOfferScope flags.
     */
    public static ConditionNode deserialize(String serializedTree) {
        return deserialize(serializedTree, true, true);
    }

    private static ConditionNode deserialize(
            String serializedTree,
            boolean includeMustBeMet,
            boolean includeSingleOfferScope) {
        Objects.requireNonNull(serializedTree, "serializedTree");

        byte[] bytes;
        try {
            // Uses the basic Base64 alphabet, the same one serialize uses; URL-safe or
            // MIME-wrapped text fails here.
            bytes = Base64.getDecoder().decode(serializedTree);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Condition tree was not valid Base64", e);
        }

        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
            ConditionNode root = readNode(input, includeMustBeMet, includeSingleOfferScope);
            // ByteArrayInputStream reports the exact unread count, so bytes left after the root
            // node, such as two concatenated trees, are rejected.
            if (input.available() > 0) {
                throw new IllegalArgumentException("Condition tree had trailing unread bytes");
            }
            return root;
        } catch (IOException e) {
            throw new IllegalArgumentException("Condition tree could not be decoded", e);
        }
    }

    /**
     * Field order here must match readNode exactly. A group writes its operator before
     * singleOfferScope, while a matcher writes mustBeMet before its field.
     */
    private static void writeNode(DataOutputStream output, ConditionNode node) throws IOException {
        if (node instanceof ConditionGroup group) {
            output.writeByte(NODE_GROUP);
            output.writeBoolean(group.negated());
            output.writeUTF(group.operator().name());
            output.writeBoolean(group.singleOfferScope());
            // The child count is an int and each child follows depth-first in list order.
            output.writeInt(group.children().size());
            for (ConditionNode child : group.children()) {
                writeNode(output, child);
            }
            return;
        }

        if (node instanceof ConditionMatcher matcher) {
            output.writeByte(NODE_MATCHER);
            output.writeBoolean(matcher.negated());
            output.writeBoolean(matcher.mustBeMet());
            output.writeUTF(matcher.field().name());
            output.writeUTF(matcher.comparison().name());
            output.writeInt(matcher.arguments().size());
            for (String argument : matcher.arguments()) {
                output.writeUTF(argument);
            }
            return;
        }

        throw new IllegalArgumentException("Unsupported condition node type: " + node.getClass().getName());
    }

    private static ConditionNode readNode(
            DataInputStream input,
            boolean includeMustBeMet,
            boolean includeSingleOfferScope) throws IOException {
        // The type byte and negated flag come first for both node kinds, so they are read before
        // branching.
        byte nodeType = input.readByte();
        boolean negated = input.readBoolean();

        return switch (nodeType) {
            case NODE_GROUP -> {
                ConditionOperator operator = readEnum(input.readUTF(), ConditionOperator.class);
                // The && short-circuits, so for v1 and v2 no byte is consumed and the flag stays
                // false.
                boolean singleOfferScope = includeSingleOfferScope && input.readBoolean();
                int childCount = input.readInt();
                if (childCount < 0) {
                    throw new IllegalArgumentException("Condition group child count must be >= 0");
                }
                // Each child takes at least one byte, so a count larger than the remaining bytes,
                // such as a corrupt Integer.MAX_VALUE, fails before the list is preallocated.
                if (childCount > input.available()) {
                    throw new IllegalArgumentException("Condition group child count exceeds remaining data");
                }

                List<ConditionNode> children = new ArrayList<>(childCount);
                for (int i = 0; i < childCount; i++) {
                    children.add(readNode(input, includeMustBeMet, includeSingleOfferScope));
                }
                // The group constructor copies the children list; recursion depth follows the
                // tree's nesting.
                yield new ConditionGroup(operator, negated, singleOfferScope, children);
            }
            case NODE_MATCHER -> {
                // The && short-circuits, so v1 payloads consume no byte here and mustBeMet stays
                // false.
                boolean mustBeMet = includeMustBeMet && input.readBoolean();
                ConditionField field = readConditionField(input.readUTF());
                ConditionComparison comparison = readEnum(input.readUTF(), ConditionComparison.class);
                int argumentCount = input.readInt();
                if (argumentCount < 0) {
                    throw new IllegalArgumentException("Condition matcher argument count must be >= 0");
                }
                // Each argument carries at least a two-byte length prefix, so a count above the
                // remaining bytes cannot be valid.
                if (argumentCount > input.available()) {
                    throw new IllegalArgumentException("Condition matcher argument count exceeds remaining data");
                }

                List<String> arguments = new ArrayList<>(argumentCount);
                for (int i = 0; i < argumentCount; i++) {
                    arguments.add(input.readUTF());
                }
                // The matcher constructor enforces argument-count rules, so IS_EMPTY with
                // arguments, or EQUALS with none, throws IllegalArgumentException here.
                yield new ConditionMatcher(field, comparison, negated, mustBeMet, arguments);
            }
            default -> throw new IllegalArgumentException("Unknown condition node type byte: " + nodeType);
        };
    }

    /**
     * Writing always emits TRADE_ROW, so this mapping only affects reading.
     */
    private static ConditionField readConditionField(String name) {
        // SLOT_IN_TIER is read as TRADE_ROW
        if ("SLOT_IN_TIER".equals(name)) {
            return ConditionField.TRADE_ROW;
        }
        return readEnum(name, ConditionField.class);
    }

    /**
     * Names must match exactly, including case, unlike the planner's visibility parsing; an
     * unknown name is rethrown with the enum's simple name in the message.
     */
    private static <E extends Enum<E>> E readEnum(String name, Class<E> enumType) {
        try {
            return Enum.valueOf(enumType, name);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown " + enumType.getSimpleName() + " value: " + name, e);
        }
    }
}
