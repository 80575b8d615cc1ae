package art.arcane.pepsied.villagerordinance.condition;

import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshotNbt;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Compiles client condition trees and tests them against previewed offers. It keeps no state, so
 * separate instances agree on every tree and the serialized compiled tree can key stored
 * nearest-match candidates.
 */
public final class ConditionEvaluator {
    /**
     * Ascending absolute row index, whatever order the offer collection arrived in.
     */
    private static final Comparator<OfferSnapshot> ROW_ORDER =
            Comparator.comparingInt(offer -> offer.meta().absoluteRowIndex());

    /**
     * Rejects a tree that decodes but could not be evaluated, so a bad payload fails here, where
     * the handlers log it and resync the client, rather than in the middle of a cycle. A tree
     * without matchers compiles, because the screens send one while no condition is set; it never
     * matches.
     */
    public ConditionNode compile(ConditionTreePayload payload) {
        ConditionNode root = ConditionTreeCodec.fromPayload(Objects.requireNonNull(payload, "payload"));
        validate(root);
        return root;
    }

    /**
     * Present only when the whole tree holds and at least one offer backs it. A tree that held
     * only through one branch of an OR root reports allRequestedConditionsMatched as false.
     */
    public Optional<OfferCollectionMatch> matchOfferCollection(Collection<OfferSnapshot> offers, ConditionNode tree) {
        Objects.requireNonNull(offers, "offers");
        Objects.requireNonNull(tree, "tree");
        // Without this an empty AND root would count as met, since no child fails, and every offer
        // would back it.
        if (fieldCount(tree) == 0) {
            return Optional.empty();
        }
        Optional<Set<OfferSnapshot>> satisfyingOffers = satisfyingOffers(tree, offers);
        if (satisfyingOffers.isEmpty()) {
            return Optional.empty();
        }

        // Only a negated set-scope group holds without naming an offer; the whole set backs it then.
        Collection<OfferSnapshot> backingOffers = satisfyingOffers.get().isEmpty() ? offers : satisfyingOffers.get();
        List<OfferSnapshot> matchedOffers = backingOffers.stream().distinct().sorted(ROW_ORDER).toList();
        // Still reached when the offer collection is empty and a negated set-scope group held on
        // nothing.
        if (matchedOffers.isEmpty()) {
            return Optional.empty();
        }
        // A matcher root is fully met once it matched. For a group, each counted child is asked on
        // its own whether it holds, so an OR root with an unmet branch reports false.
        boolean everyChildMet = !(tree instanceof ConditionGroup group)
                || conditions(group).stream().allMatch(child -> isSingleOffer(group)
                        ? offers.stream().anyMatch(offer -> holds(child, offer))
                        : satisfyingOffers(child, offers).isPresent());
        return Optional.of(new OfferCollectionMatch(matchedOffers, everyChildMet));
    }

    /**
     * Each condition of the root is worth 1: a met condition scores 1, any other the best
     * fraction of its fields one offer meets, or 0 on an offer that misses a mustBeMet field. The
     * totals depend on the tree alone, so an empty offer list gives the baseline, and a full match
     * scores its totals even when an OR root left a branch unmet.
     */
    public OfferCollectionScore scoreOfferCollection(Collection<OfferSnapshot> offers, ConditionNode tree) {
        Objects.requireNonNull(offers, "offers");
        Objects.requireNonNull(tree, "tree");
        // Empty for a tree without matchers, which gives a score of 0 of 0.
        List<ConditionNode> conditions = scoredConditions(tree);
        int totalFields = fieldCount(tree);
        if (matchOfferCollection(offers, tree).isPresent()) {
            return new OfferCollectionScore(
                    conditions.size(), conditions.size(), totalFields, totalFields, conditions.size(), conditions.size());
        }

        double matchedScore = 0.0D;
        int matchedFields = 0;
        int matchedConditions = 0;
        for (ConditionNode condition : conditions) {
            int fields = fieldCount(condition);
            int metFields;
            if (satisfyingOffers(condition, offers).isPresent()) {
                metFields = fields;
                matchedConditions++;
            } else {
                // No offer meets the condition, so credit is the best single offer's field count;
                // an empty offer list gives 0.
                metFields = offers.stream().mapToInt(offer -> fieldsMet(condition, offer)).max().orElse(0);
            }
            // fields is at least 1 because matcher-free nodes are never scored conditions; e.g. 2
            // met of 4 fields adds 0.5.
            matchedScore += (double) metFields / fields;
            matchedFields += metFields;
        }
        return new OfferCollectionScore(
                matchedScore, conditions.size(), matchedFields, totalFields, matchedConditions, conditions.size());
    }

    /**
     * Walks the whole tree, so one bad matcher anywhere rejects the payload.
     */
    private static void validate(ConditionNode node) {
        if (node instanceof ConditionGroup group) {
            group.children().forEach(ConditionEvaluator::validate);
            return;
        }

        ConditionMatcher matcher = (ConditionMatcher) node;
        List<String> arguments = matcher.arguments();
        if (matcher.field() == ConditionField.SELL_ITEM_NBT_PATH) {
            // arguments[0] is the path and the rest are values; fieldValues and expectedValues
            // index on this.
            if (arguments.size() < 2) {
                throw new IllegalArgumentException("SELL_ITEM_NBT_PATH needs a path followed by a value");
            }
            ItemStackSnapshotNbt.validatePath(arguments.get(0));
        }
        for (String argument : arguments) {
            // An empty string means the argument passes; any other text names what was expected in
            // the error. Fields not listed accept any text.
            String expected = switch (matcher.field()) {
                case TIER, TRADE_ROW, BASE_PRICE -> wholeNumber(argument).isPresent() ? "" : "a whole number";
                case VISIBILITY -> Arrays.stream(OfferVisibility.values())
                        .anyMatch(visibility -> visibility.name().equals(argument.trim().toUpperCase(Locale.ROOT)))
                        ? "" : "VISIBLE or LOCKED";
                case SELL_ITEM_ENCHANTMENT -> enchantmentRequirement(argument).isPresent()
                        ? "" : "an enchantment id, or id@level with level >= 1";
                default -> "";
            };
            if (!expected.isEmpty()) {
                throw new IllegalArgumentException(
                        matcher.field() + " argument '" + argument + "' is invalid; expected " + expected);
            }
        }
    }

    /**
     * A matcher, or a group with singleOfferScope or made only of matchers (the depth planner's
     * rule), must hold on one offer; everything below it inherits that.
     */
    private static boolean isSingleOffer(ConditionNode node) {
        return !(node instanceof ConditionGroup group)
                || group.singleOfferScope()
                || group.children().stream().allMatch(ConditionMatcher.class::isInstance);
    }

    /**
     * Children without any matcher are skipped, so an empty group neither helps nor blocks its
     * parent and is not counted as a condition.
     */
    private static List<ConditionNode> conditions(ConditionGroup group) {
        return group.children().stream().filter(child -> fieldCount(child) > 0).toList();
    }

    /**
     * A single-offer or negated root is one condition, since it cannot be split without changing
     * its meaning; otherwise each child of the root is one.
     */
    private static List<ConditionNode> scoredConditions(ConditionNode tree) {
        if (isSingleOffer(tree) || tree.negated()) {
            // A matcher-free root gives no conditions rather than one condition worth nothing.
            return fieldCount(tree) == 0 ? List.of() : List.of(tree);
        }
        return conditions((ConditionGroup) tree);
    }

    private static int fieldCount(ConditionNode node) {
        if (node instanceof ConditionGroup group) {
            // Counts matchers only; a group adds nothing itself, so an empty group counts 0 and
            // conditions() drops it.
            return group.children().stream().mapToInt(ConditionEvaluator::fieldCount).sum();
        }
        return 1;
    }

    /**
     * Empty when the node does not hold; otherwise the offers that make it hold, which is empty
     * only for a negated set-scope group. In set scope each child may be met by a different offer.
     */
    private static Optional<Set<OfferSnapshot>> satisfyingOffers(ConditionNode node, Collection<OfferSnapshot> offers) {
        if (isSingleOffer(node)) {
            // LinkedHashSet keeps input order and drops duplicate offers.
            Set<OfferSnapshot> holding = offers.stream()
                    .filter(offer -> holds(node, offer))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            return holding.isEmpty() ? Optional.empty() : Optional.of(holding);
        }

        ConditionGroup group = (ConditionGroup) node;
        List<ConditionNode> children = conditions(group);
        // Union of the offers of every met child; unmet children add nothing, even under OR.
        Set<OfferSnapshot> satisfying = new LinkedHashSet<>();
        int metChildren = 0;
        for (ConditionNode child : children) {
            Optional<Set<OfferSnapshot>> childOffers = satisfyingOffers(child, offers);
            if (childOffers.isPresent()) {
                metChildren++;
                satisfying.addAll(childOffers.get());
            }
        }
        // With no counted children, AND is met and OR is not.
        boolean met = group.operator() == ConditionOperator.AND ? metChildren == children.size() : metChildren > 0;
        if (group.negated()) {
            // A held negation names no particular offer, so the set is empty and callers fall back
            // to the whole collection.
            return met ? Optional.empty() : Optional.of(Set.of());
        }
        return met ? Optional.of(satisfying) : Optional.empty();
    }

    private static boolean holds(ConditionNode node, OfferSnapshot offer) {
        if (node instanceof ConditionMatcher matcher) {
            // A negated matcher holds exactly when its comparison fails.
            return comparisonHolds(matcher, offer) != matcher.negated();
        }

        ConditionGroup group = (ConditionGroup) node;
        boolean met = group.operator() == ConditionOperator.AND
                ? conditions(group).stream().allMatch(child -> holds(child, offer))
                : conditions(group).stream().anyMatch(child -> holds(child, offer));
        return met != group.negated();
    }

    /**
     * Fields one offer meets toward partial credit, or 0 when it misses a mustBeMet field. A
     * negated group counts all or nothing, since its inner fields being met is the opposite of
     * progress.
     */
    private static int fieldsMet(ConditionNode condition, OfferSnapshot offer) {
        return missesRequiredField(condition, offer) ? 0 : fieldsHeld(condition, offer);
    }

    private static boolean missesRequiredField(ConditionNode node, OfferSnapshot offer) {
        if (node instanceof ConditionMatcher matcher) {
            // mustBeMet is searched for anywhere in the subtree, including under a negated group.
            return matcher.mustBeMet() && !holds(matcher, offer);
        }
        return ((ConditionGroup) node).children().stream().anyMatch(child -> missesRequiredField(child, offer));
    }

    private static int fieldsHeld(ConditionNode node, OfferSnapshot offer) {
        if (node instanceof ConditionMatcher matcher) {
            return holds(matcher, offer) ? 1 : 0;
        }
        ConditionGroup group = (ConditionGroup) node;
        if (group.negated()) {
            // All of the group's matchers or none.
            return holds(group, offer) ? fieldCount(group) : 0;
        }
        return group.children().stream().mapToInt(child -> fieldsHeld(child, offer)).sum();
    }

    /**
     * Every field is read as a list of values: one for a scalar, none for an empty item or absent
     * data. EQUALS and CONTAINS ask whether any argument is among them, NOT_EQUALS whether none
     * is, and the ordering comparisons compare numbers.
     */
    private static boolean comparisonHolds(ConditionMatcher matcher, OfferSnapshot offer) {
        List<String> values = fieldValues(matcher, offer);
        List<String> expected = expectedValues(matcher);
        return switch (matcher.comparison()) {
            // IS_EMPTY and IS_NOT_EMPTY ignore the arguments.
            case IS_EMPTY -> values.isEmpty();
            case IS_NOT_EMPTY -> !values.isEmpty();
            // Holds when no argument equals any value, so it also holds when the field has no
            // values.
            case NOT_EQUALS -> !anyValueMet(matcher.field(), ConditionComparison.EQUALS, values, expected);
            default -> anyValueMet(matcher.field(), matcher.comparison(), values, expected);
        };
    }

    private static List<String> fieldValues(ConditionMatcher matcher, OfferSnapshot offer) {
        return switch (matcher.field()) {
            case VISIBILITY -> List.of(offer.meta().visibility().name());
            case TIER -> List.of(Integer.toString(offer.meta().tier()));
            case TRADE_ROW -> List.of(Integer.toString(offer.meta().userFacingTradeRow()));
            case BASE_PRICE -> List.of(Integer.toString(offer.basePrice()));
            case SELL_ITEM -> itemIds(offer.sellItem());
            case FIRST_BUY_ITEM -> itemIds(offer.firstBuyItem());
            case SECOND_BUY_ITEM -> itemIds(offer.secondBuyItem());
            // Written as "id@level", the same shape as the argument, so both parse alike.
            case SELL_ITEM_ENCHANTMENT -> offer.sellItemEnchantments().stream()
                    .map(enchantment -> enchantment.enchantmentId() + "@" + enchantment.level())
                    .toList();
            case SELL_ITEM_EFFECT -> ItemStackSnapshotNbt.effectIds(offer.sellItem());
            // validate guarantees a path and at least one value for this field.
            case SELL_ITEM_NBT_PATH -> ItemStackSnapshotNbt
                    .itemTagValueAtPath(offer.sellItem(), matcher.arguments().get(0))
                    .stream()
                    .toList();
        };
    }

    private static List<String> itemIds(ItemStackSnapshot item) {
        return item.empty() ? List.of() : List.of(item.itemId());
    }

    private static List<String> expectedValues(ConditionMatcher matcher) {
        List<String> arguments = matcher.arguments();
        return switch (matcher.field()) {
            case VISIBILITY -> arguments.stream().map(argument -> argument.trim().toUpperCase(Locale.ROOT)).toList();
            // Drops the path; each value is canonicalized against it so it compares in the form
            // read from the item.
            case SELL_ITEM_NBT_PATH -> arguments.subList(1, arguments.size()).stream()
                    .map(value -> ItemStackSnapshotNbt.canonicalizeExpectedValue(arguments.get(0), value))
                    .toList();
            // Trimmed but case kept, so only VISIBILITY compares without regard to case.
            default -> arguments.stream().map(String::trim).toList();
        };
    }

    private static boolean anyValueMet(
            ConditionField field,
            ConditionComparison comparison,
            List<String> values,
            List<String> expected) {
        // Any argument against any value; false when either list is empty.
        return expected.stream().anyMatch(wanted -> values.stream().anyMatch(value -> valueMet(field, comparison, value, wanted)));
    }

    private static boolean valueMet(ConditionField field, ConditionComparison comparison, String value, String wanted) {
        if (field == ConditionField.SELL_ITEM_ENCHANTMENT) {
            // Both sides parse: validate checked the argument, and fieldValues writes the id@level
            // form.
            EnchantmentRequirement actual = enchantmentRequirement(value).orElseThrow();
            EnchantmentRequirement requirement = enchantmentRequirement(wanted).orElseThrow();
            // "id@N" asks for at least level N, so EQUALS and CONTAINS compare levels with >=.
            ConditionComparison levelComparison =
                    comparison == ConditionComparison.EQUALS || comparison == ConditionComparison.CONTAINS
                            ? ConditionComparison.GREATER_THAN_OR_EQUAL
                            : comparison;
            return actual.id().equals(requirement.id())
                    && compareNumbers(levelComparison, actual.minimumLevel(), requirement.minimumLevel());
        }

        OptionalLong actualNumber = wholeNumber(value);
        OptionalLong wantedNumber = wholeNumber(wanted);
        // Numeric text compares as numbers, so "05" equals "5"; ordering comparisons on
        // non-numeric text never hold.
        if (actualNumber.isPresent() && wantedNumber.isPresent()) {
            return compareNumbers(comparison, actualNumber.getAsLong(), wantedNumber.getAsLong());
        }
        return (comparison == ConditionComparison.EQUALS || comparison == ConditionComparison.CONTAINS)
                && value.equals(wanted);
    }

    private static boolean compareNumbers(ConditionComparison comparison, long actual, long wanted) {
        return switch (comparison) {
            case GREATER_THAN -> actual > wanted;
            case GREATER_THAN_OR_EQUAL -> actual >= wanted;
            case LESS_THAN -> actual < wanted;
            case LESS_THAN_OR_EQUAL -> actual <= wanted;
            // EQUALS and CONTAINS land here as equality; NOT_EQUALS was already turned into a
            // negated EQUALS.
            default -> actual == wanted;
        };
    }

    private static OptionalLong wholeNumber(String text) {
        try {
            // Trims first, so " 3 " parses; text beyond the long range is not a number.
            return OptionalLong.of(Long.parseLong(text.trim()));
        } catch (NumberFormatException exception) {
            return OptionalLong.empty();
        }
    }

    /**
     * Reads the "id" or "id@N" form ConditionMatcher.sellItemHasEnchantment writes; a bare id
     * means level 1, which every enchantment has.
     */
    private static Optional<EnchantmentRequirement> enchantmentRequirement(String text) {
        // The last '@' splits, e.g. "minecraft:sharpness@5" gives id minecraft:sharpness and level
        // 5.
        int separator = text.lastIndexOf('@');
        String id = (separator < 0 ? text : text.substring(0, separator)).trim();
        OptionalLong level = separator < 0 ? OptionalLong.of(1) : wholeNumber(text.substring(separator + 1));
        // The level must fit an int and be at least 1, so "x@0", "x@" and "@3" are rejected.
        if (id.isEmpty() || level.isEmpty() || level.getAsLong() < 1 || level.getAsLong() > Integer.MAX_VALUE) {
            return Optional.empty();
        }
        return Optional.of(new EnchantmentRequirement(id, (int) level.getAsLong()));
    }

    private record EnchantmentRequirement(String id, int minimumLevel) {
    }

    /**
     * matchedOffers is non-empty, distinct and in row order.
     */
    public record OfferCollectionMatch(List<OfferSnapshot> matchedOffers, boolean allRequestedConditionsMatched) {
        public OfferCollectionMatch {
            // An unmodifiable copy; List.copyOf also rejects null elements.
            matchedOffers = List.copyOf(matchedOffers);
        }
    }

    /**
     * Field counts are matchers (the UI's "Fields"); condition counts and scores are per condition
     * of the root (the UI's "Conditions"), so matchedScore can be fractional, e.g. 1.5 of 4.
     */
    public record OfferCollectionScore(
            double matchedScore,
            double totalScore,
            int matchedFieldCount,
            int totalFieldCount,
            int matchedConditionCount,
            int totalConditionCount) {
    }
}
