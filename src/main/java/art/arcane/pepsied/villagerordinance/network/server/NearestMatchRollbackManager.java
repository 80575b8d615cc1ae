/*
 * Keeps, for each villager and serialized condition tree, the best-scoring candidate seen so far:
 * profession, tier, score counts, tags of the villager's current offers and an optional preview
 * deck. consider scores a snapshot's previewed offers against a tree and stores a new candidate
 * only when shouldReplace prefers it, while forceStore and forceStoreCandidate overwrite without
 * comparing. The ConditionNode overloads serialize the tree with ConditionTreeCodec and defer to
 * the String-key ones, so both forms reach the same entry. Candidates are converted to and from
 * PersistentNearestMatchCandidate for saving and restoring, and the clear methods drop one entry,
 * one villager or all of them.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.condition.ConditionEvaluator;
import art.arcane.pepsied.villagerordinance.condition.ConditionNode;
import art.arcane.pepsied.villagerordinance.condition.ConditionTreeCodec;
import art.arcane.pepsied.villagerordinance.persistence.PersistentNearestMatchCandidate;
import art.arcane.pepsied.villagerordinance.persistence.PersistentPreviewDeck;
import art.arcane.pepsied.villagerordinance.persistence.PersistentPreviewEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

import net.minecraft.class_2487;

public final class NearestMatchRollbackManager {
    private final ConditionEvaluator conditionEvaluator = new ConditionEvaluator();
    /**
     * Each key pairs a villager UUID with a serialized tree, so one villager can hold a separate
     * candidate for every tree. ConcurrentHashMap makes get, put, remove and compute atomic per
     * key.
     */
    private final ConcurrentMap<NearestMatchKey, NearestMatchCandidate> candidates = new ConcurrentHashMap<>();

    /**
     * Serializes the tree to build its key and wraps the already-built deck in a supplier. The
     * deck is only taken along if a candidate with matched fields is captured.
     */
    boolean consider(
            LiveVillagerSnapshot snapshot,
            ConditionNode conditionTree,
            Optional<PersistentPreviewDeck> previewDeck
    ) {
        return consider(snapshot, ConditionTreeCodec.serialize(conditionTree), conditionTree, () -> previewDeck);
    }

    /**
     * Returns true only when this call's candidate is the one left stored. Scoring uses the
     * previewed offers, not the visible ones. The deck supplier is invoked only when at least one
     * field matched, so the deck is fetched only when it will be captured.
     */
    boolean consider(
            LiveVillagerSnapshot snapshot,
            String conditionTreeKey,
            ConditionNode conditionTree,
            Supplier<Optional<PersistentPreviewDeck>> previewDeckSupplier
    ) {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(previewDeckSupplier, "previewDeckSupplier");
        NearestMatchKey key = new NearestMatchKey(snapshot.target().villagerUuid(), conditionTreeKey);
        // This read is a pre-check without a lock. The same decision is made again inside compute
        // below, because another thread may store a candidate in between.
        NearestMatchCandidate existing = candidates.get(key);
        ConditionEvaluator.OfferCollectionScore score =
                conditionEvaluator.scoreOfferCollection(snapshot.previewedOffers(), conditionTree);
        // A tree without matchers scores 0 of 0 and has no nearest match to keep.
        if (score.totalFieldCount() == 0 || !shouldReplace(existing, snapshot, score)) {
            return false;
        }
        // With no matched field, the stored candidate still keeps the profession, tier and score,
        // but has no offer tags and no deck. For example, a tree with 4 fields and 0 matches on an
        // unseen villager stores such an empty candidate, because shouldReplace accepts any
        // candidate when nothing is stored.
        NearestMatchCandidate proposedCandidate =
                score.matchedFieldCount() > 0
                        ? NearestMatchCandidate.capture(snapshot, conditionTreeKey, score, previewDeckSupplier.get().orElse(null))
                        : NearestMatchCandidate.empty(snapshot, conditionTreeKey, score);
        // compute re-runs shouldReplace against whatever is stored now, atomically for this key. A
        // better candidate stored meanwhile by another thread is therefore kept instead of being
        // overwritten.
        candidates.compute(key, (ignored, current) -> shouldReplace(current, snapshot, score) ? proposedCandidate : current);
        // Record equality decides the result. If a concurrent store won inside compute, the stored
        // value differs and this returns false.
        return Objects.equals(candidates.get(key), proposedCandidate);
    }

    /**
     * Serializing the tree produces the same key that consider's ConditionNode overload stores
     * under.
     */
    Optional<NearestMatchCandidate> candidateFor(UUID villagerUuid, ConditionNode conditionTree) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(conditionTree, "conditionTree");
        return candidateFor(villagerUuid, ConditionTreeCodec.serialize(conditionTree));
    }

    /**
     * Returns empty when nothing is stored for this villager and tree key.
     */
    Optional<NearestMatchCandidate> candidateFor(UUID villagerUuid, String conditionTreeKey) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        return Optional.ofNullable(candidates.get(new NearestMatchKey(villagerUuid, conditionTreeKey)));
    }

    /**
     * A villager with several tree keys appears once. Sorting by the UUID's string form, not by
     * UUID's own ordering, gives the same order on every call.
     */
    public List<UUID> villagerUuidsWithCandidates() {
        return candidates.keySet().stream()
                .map(NearestMatchKey::villagerUuid)
                .distinct()
                .sorted(Comparator.comparing(UUID::toString))
                .toList();
    }

    /**
     * Only candidates with a positive matched score are returned, ordered by tree key, so empty
     * placeholders stored by consider are never persisted. A villager with no entries yields an
     * empty list.
     */
    public List<PersistentNearestMatchCandidate> snapshotPersistentCandidates(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        return candidates.entrySet().stream()
                .filter(entry -> entry.getKey().villagerUuid().equals(villagerUuid))
                .map(Map.Entry::getValue)
                .filter(NearestMatchCandidate::hasAnyMatchedFields)
                .sorted(Comparator.comparing(NearestMatchCandidate::conditionTreeKey))
                .map(NearestMatchCandidate::toPersistent)
                .toList();
    }

    /**
     * This replaces rather than merges: all of the villager's entries are removed first, so
     * restoring an empty list clears the villager. Keys are built from the given UUID, and a later
     * element with a duplicate tree key overwrites an earlier one.
     */
    public void restorePersistentCandidates(UUID villagerUuid, List<PersistentNearestMatchCandidate> persistentCandidates) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(persistentCandidates, "persistentCandidates");
        clear(villagerUuid);
        for (PersistentNearestMatchCandidate persistentCandidate : persistentCandidates) {
            // A null element throws NullPointerException after the villager's old entries have
            // already been removed.
            Objects.requireNonNull(persistentCandidate, "persistentCandidate");
            // Persisted values pass through the candidate constructor's checks. A stored entry
            // with, say, a tier of 0 throws IllegalArgumentException here.
            candidates.put(
                    new NearestMatchKey(villagerUuid, persistentCandidate.conditionTreeKey()),
                    NearestMatchCandidate.fromPersistent(persistentCandidate)
            );
        }
    }

    public boolean clearCandidate(UUID villagerUuid, ConditionNode conditionTree) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(conditionTree, "conditionTree");
        return clearCandidate(villagerUuid, ConditionTreeCodec.serialize(conditionTree));
    }

    /**
     * Returns true only if an entry was actually removed for this villager and key.
     */
    public boolean clearCandidate(UUID villagerUuid, String conditionTreeKey) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        return candidates.remove(new NearestMatchKey(villagerUuid, conditionTreeKey)) != null;
    }

    /**
     * removeIf on the key set removes the backing map entries, dropping every tree key held for
     * this villager.
     */
    public void clear(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        candidates.keySet().removeIf(key -> key.villagerUuid().equals(villagerUuid));
    }

    public void clear() {
        candidates.clear();
    }

    /**
     * Pulls the profession, tier and score parts out of the snapshot and the score for the
     * comparison below.
     */
    private boolean shouldReplace(
            NearestMatchCandidate existing,
            LiveVillagerSnapshot snapshot,
            ConditionEvaluator.OfferCollectionScore proposedScore
    ) {
        return shouldReplace(
                existing,
                snapshot.professionId(),
                snapshot.highestUnlockedTier(),
                proposedScore.matchedScore(),
                proposedScore.matchedFieldCount()
        );
    }

    /**
     * Scores and builds a candidate exactly as consider does, but stores it without shouldReplace.
     * There is also no zero-field check, so a tree scoring 0 of 0 fields reaches the candidate
     * constructor, which rejects a totalFieldCount below 1 with IllegalArgumentException.
     */
    boolean forceStore(
            LiveVillagerSnapshot snapshot,
            String conditionTreeKey,
            ConditionNode conditionTree,
            Supplier<Optional<PersistentPreviewDeck>> previewDeckSupplier
    ) {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        Objects.requireNonNull(conditionTree, "conditionTree");
        Objects.requireNonNull(previewDeckSupplier, "previewDeckSupplier");
        ConditionEvaluator.OfferCollectionScore score =
                conditionEvaluator.scoreOfferCollection(snapshot.previewedOffers(), conditionTree);
        NearestMatchCandidate forcedCandidate =
                score.matchedFieldCount() > 0
                        ? NearestMatchCandidate.capture(snapshot, conditionTreeKey, score, previewDeckSupplier.get().orElse(null))
                        : NearestMatchCandidate.empty(snapshot, conditionTreeKey, score);
        return forceStoreCandidate(snapshot.target().villagerUuid(), forcedCandidate);
    }

    /**
     * Overwrites whatever is stored for the candidate's tree key. Returns true when the stored
     * value changed by record equality, so storing an equal candidate again returns false.
     */
    boolean forceStoreCandidate(UUID villagerUuid, NearestMatchCandidate forcedCandidate) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        Objects.requireNonNull(forcedCandidate, "forcedCandidate");
        NearestMatchKey key = new NearestMatchKey(villagerUuid, forcedCandidate.conditionTreeKey());
        NearestMatchCandidate previousCandidate = candidates.put(key, forcedCandidate);
        return !Objects.equals(previousCandidate, forcedCandidate);
    }

    /**
     * A null existing candidate, or one with a different profession or tier, is replaced whatever
     * the new score, since a candidate applies only to its own profession and tier. Otherwise a
     * strictly higher matched score wins, or the same score with more matched fields. Example:
     * against an existing 2.0 with 3 fields, 2.0 with 4 fields replaces, 1.5 with 5 fields does
     * not, and 2.0 with 3 fields keeps the existing one.
     */
    private boolean shouldReplace(
            NearestMatchCandidate existing,
            String professionId,
            int highestUnlockedTier,
            double matchedScore,
            int matchedFieldCount
    ) {
        if (existing == null) {
            return true;
        }
        if (!existing.professionId().equals(professionId)) {
            return true;
        }
        if (existing.highestUnlockedTier() != highestUnlockedTier) {
            return true;
        }
        if (matchedScore > existing.matchedScore()) {
            return true;
        }
        // Scores are compared with exact double equality, so two scores that differ only by
        // rounding count as different.
        return matchedScore == existing.matchedScore()
                && matchedFieldCount > existing.matchedFieldCount();
    }

    /**
     * Record equality makes two keys with the same UUID and the same tree string equal, which is
     * what the map lookups rely on.
     */
    private record NearestMatchKey(UUID villagerUuid, String conditionTreeKey) {
        private NearestMatchKey {
            Objects.requireNonNull(villagerUuid, "villagerUuid");
            Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
        }
    }

    /**
     * Immutable record of a best match. It holds the profession and tier at capture, the matched
     * and total score, field and condition counts, tags of the villager's offers, and a preview
     * deck that is null when absent.
     */
    record NearestMatchCandidate(
            String conditionTreeKey,
            String professionId,
            int highestUnlockedTier,
            double matchedScore,
            double totalScore,
            int matchedFieldCount,
            int totalFieldCount,
            int matchedConditionCount,
            int totalConditionCount,
            List<class_2487> visibleOfferTags,
            PersistentPreviewDeck previewDeck
    ) {
        NearestMatchCandidate {
            Objects.requireNonNull(conditionTreeKey, "conditionTreeKey");
            Objects.requireNonNull(professionId, "professionId");
            // The checks require a tier of at least 1, at least one field and one condition, a
            // positive total score, and matched values within their totals.
            if (highestUnlockedTier < 1) {
                throw new IllegalArgumentException("highestUnlockedTier must be >= 1");
            }
            if (matchedScore < 0.0D) {
                throw new IllegalArgumentException("matchedScore must be >= 0");
            }
            if (totalScore <= 0.0D) {
                throw new IllegalArgumentException("totalScore must be > 0");
            }
            if (matchedFieldCount < 0) {
                throw new IllegalArgumentException("matchedFieldCount must be >= 0");
            }
            if (totalFieldCount < 1) {
                throw new IllegalArgumentException("totalFieldCount must be >= 1");
            }
            // The matched score may exceed the total by up to 1.0E-9 to allow for floating-point
            // summing. For example, a matched 3.0000000001 against a total of 3.0 passes, while
            // 3.00001 throws.
            if (matchedScore > totalScore + 1.0E-9D) {
                throw new IllegalArgumentException("matchedScore cannot exceed totalScore");
            }
            if (matchedFieldCount > totalFieldCount) {
                throw new IllegalArgumentException("matchedFieldCount cannot exceed totalFieldCount");
            }
            if (matchedConditionCount < 0) {
                throw new IllegalArgumentException("matchedConditionCount must be >= 0");
            }
            if (totalConditionCount < 1) {
                throw new IllegalArgumentException("totalConditionCount must be >= 1");
            }
            if (matchedConditionCount > totalConditionCount) {
                throw new IllegalArgumentException("matchedConditionCount cannot exceed totalConditionCount");
            }
            // Each tag is null-checked and passed through method_10553 before being stored, and
            // the list is made unmodifiable. A null list or a null tag throws
            // NullPointerException.
            List<class_2487> copiedVisibleOffers = new ArrayList<>(visibleOfferTags.size());
            for (class_2487 offerTag : visibleOfferTags) {
                copiedVisibleOffers.add(Objects.requireNonNull(offerTag, "offerTag").method_10553());
            }
            visibleOfferTags = List.copyOf(copiedVisibleOffers);
            // A null deck stays null; any other deck is rebuilt with copyPreviewDeck.
            previewDeck = previewDeck == null ? null : copyPreviewDeck(previewDeck);
        }

        /**
         * The offer tags come from the live entity's current offers via method_8264 and
         * Minecraft12111Compat.serializeMerchantOffer, not from the snapshot's visibleOffers list.
         */
        static NearestMatchCandidate capture(
                LiveVillagerSnapshot snapshot,
                String conditionTreeKey,
                ConditionEvaluator.OfferCollectionScore score,
                PersistentPreviewDeck previewDeck
        ) {
            List<class_2487> visibleOfferTags =
                    snapshot.villager().method_8264().stream()
                            .map(offer -> Minecraft12111Compat.serializeMerchantOffer(offer))
                            .toList();
            return new NearestMatchCandidate(
                    conditionTreeKey,
                    snapshot.professionId(),
                    snapshot.highestUnlockedTier(),
                    score.matchedScore(),
                    score.totalScore(),
                    score.matchedFieldCount(),
                    score.totalFieldCount(),
                    score.matchedConditionCount(),
                    score.totalConditionCount(),
                    visibleOfferTags,
                    previewDeck
            );
        }

        /**
         * Keeps the score but no offer tags and no deck. consider and forceStore build this form
         * when no field matched.
         */
        static NearestMatchCandidate empty(
                LiveVillagerSnapshot snapshot,
                String conditionTreeKey,
                ConditionEvaluator.OfferCollectionScore score
        ) {
            return new NearestMatchCandidate(
                    conditionTreeKey,
                    snapshot.professionId(),
                    snapshot.highestUnlockedTier(),
                    score.matchedScore(),
                    score.totalScore(),
                    score.matchedFieldCount(),
                    score.totalFieldCount(),
                    score.matchedConditionCount(),
                    score.totalConditionCount(),
                    List.of(),
                    null
            );
        }

        /**
         * Tests matchedScore, not matchedFieldCount. snapshotPersistentCandidates uses this test
         * to leave candidates without a positive score out of persistence.
         */
        boolean hasAnyMatchedFields() {
            return matchedScore > 0.0D;
        }

        /**
         * True only when both profession and tier equal the snapshot's. A mismatch in either of
         * these same two fields also makes shouldReplace accept a new candidate.
         */
        boolean appliesTo(LiveVillagerSnapshot snapshot) {
            return professionId.equals(snapshot.professionId())
                    && highestUnlockedTier == snapshot.highestUnlockedTier();
        }

        /**
         * A null deck becomes Optional.empty in the persistent form. fromPersistent maps it back
         * to null with orElse(null).
         */
        PersistentNearestMatchCandidate toPersistent() {
            return new PersistentNearestMatchCandidate(
                    conditionTreeKey,
                    professionId,
                    highestUnlockedTier,
                    matchedScore,
                    totalScore,
                    matchedFieldCount,
                    totalFieldCount,
                    matchedConditionCount,
                    totalConditionCount,
                    visibleOfferTags,
                    Optional.ofNullable(previewDeck)
            );
        }

        /**
         * Rebuilds through the canonical constructor, so the tags are processed and the deck is
         * rebuilt just as for a freshly captured candidate.
         */
        static NearestMatchCandidate fromPersistent(PersistentNearestMatchCandidate persistentCandidate) {
            Objects.requireNonNull(persistentCandidate, "persistentCandidate");
            return new NearestMatchCandidate(
                    persistentCandidate.conditionTreeKey(),
                    persistentCandidate.professionId(),
                    persistentCandidate.highestUnlockedTier(),
                    persistentCandidate.matchedScore(),
                    persistentCandidate.totalScore(),
                    persistentCandidate.matchedFieldCount(),
                    persistentCandidate.totalFieldCount(),
                    persistentCandidate.matchedConditionCount(),
                    persistentCandidate.totalConditionCount(),
                    persistentCandidate.visibleOfferTags(),
                    persistentCandidate.persistentPreviewDeck().orElse(null)
            );
        }

        /**
         * Builds a new deck with the same profession id and a new entry for each entry, carrying
         * over its offer tag, tier and slot-in-tier.
         */
        private static PersistentPreviewDeck copyPreviewDeck(PersistentPreviewDeck previewDeck) {
            return new PersistentPreviewDeck(
                    previewDeck.professionId(),
                    previewDeck.entries().stream()
                            .map(entry -> new PersistentPreviewEntry(entry.offerTag(), entry.tier(), entry.slotInTier()))
                            .toList()
            );
        }
    }
}
