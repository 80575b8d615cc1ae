/*
 * Turns a VillagerPersistentState into a Base64 string and back, using a DataOutputStream binary
 * layout headed by a format tag. encode always writes the V8 layout: the villager UUID, then a
 * presence boolean followed by the part for each of the locked trade cache, preview deck and
 * condition tree, then a counted list of nearest-match candidates. decode accepts V1 through V8
 * and uses the tag to decide which fields exist, filling absent ones with empty or zero values.
 * Writer and reader helpers must therefore stay in the same field order. Malformed input surfaces
 * as IllegalArgumentException.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2507;

public final class VillagerPersistentStateCodec {
    /**
     * Only V8 is written; the older tags are recognised by decode so that payloads stored in those
     * layouts still load.
     */
    private static final String FORMAT_VERSION_V1 = "villager_ordinance:persistent_state/v1";
    private static final String FORMAT_VERSION_V2 = "villager_ordinance:persistent_state/v2";
    private static final String FORMAT_VERSION_V3 = "villager_ordinance:persistent_state/v3";
    private static final String FORMAT_VERSION_V4 = "villager_ordinance:persistent_state/v4";
    private static final String FORMAT_VERSION_V5 = "villager_ordinance:persistent_state/v5";
    private static final String FORMAT_VERSION_V6 = "villager_ordinance:persistent_state/v6";
    private static final String FORMAT_VERSION_V7 = "villager_ordinance:persistent_state/v7";
    private static final String FORMAT_VERSION_V8 = "villager_ordinance:persistent_state/v8";

    private VillagerPersistentStateCodec() {
    }

    public static String encode(VillagerPersistentState persistentState) {
        Objects.requireNonNull(persistentState, "persistentState");

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // Every writeUTF below stores a two-byte length, so a string over 65535 encoded bytes
        // throws UTFDataFormatException, which the catch turns into IllegalStateException.
        try (DataOutputStream output = new DataOutputStream(byteStream)) {
            output.writeUTF(FORMAT_VERSION_V8);
            writeUuid(output, persistentState.villagerUuid());
            // Each optional part is a boolean flag followed by its body only when true; decode
            // reads the flag first and skips the body when it is false.
            output.writeBoolean(persistentState.hasLockedTradeCache());
            if (persistentState.hasLockedTradeCache()) {
                writeLockedTradeCache(output, persistentState.lockedTradeCache().orElseThrow());
            }

            output.writeBoolean(persistentState.hasPersistentPreviewDeck());
            if (persistentState.hasPersistentPreviewDeck()) {
                writePersistentPreviewDeck(output, persistentState.persistentPreviewDeck().orElseThrow());
            }

            output.writeBoolean(persistentState.hasStoredConditionTree());
            if (persistentState.hasStoredConditionTree()) {
                writeConditionTreePayload(output, persistentState.storedConditionTree().orElseThrow());
            }

            // The count precedes the candidates so decode knows how many to read; there is no
            // presence flag, and an empty list is just a zero.
            output.writeInt(persistentState.nearestMatchCandidates().size());
            for (PersistentNearestMatchCandidate nearestMatchCandidate : persistentState.nearestMatchCandidates()) {
                writeNearestMatchCandidate(output, nearestMatchCandidate);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to encode villager persistent state", exception);
        }

        // The byte array is taken after try-with-resources has closed the DataOutputStream, so
        // every written byte is included.
        return Base64.getEncoder().encodeToString(byteStream.toByteArray());
    }

    /**
     * Failures from the checks shown here, whether bad Base64, an unknown tag, a short payload or
     * a negative count, are reported as IllegalArgumentException.
     */
    public static VillagerPersistentState decode(String encodedState) {
        Objects.requireNonNull(encodedState, "encodedState");

        byte[] bytes;
        try {
            // Base64 errors are rewrapped with a clearer message; the basic decoder rejects
            // characters outside its alphabet.
            bytes = Base64.getDecoder().decode(encodedState);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Persistent state was not valid Base64", exception);
        }

        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
            String formatVersion = input.readUTF();
            // An unrecognised tag stops decoding before any field after it is read.
            if (!FORMAT_VERSION_V1.equals(formatVersion)
                    && !FORMAT_VERSION_V2.equals(formatVersion)
                    && !FORMAT_VERSION_V3.equals(formatVersion)
                    && !FORMAT_VERSION_V4.equals(formatVersion)
                    && !FORMAT_VERSION_V5.equals(formatVersion)
                    && !FORMAT_VERSION_V6.equals(formatVersion)
                    && !FORMAT_VERSION_V7.equals(formatVersion)
                    && !FORMAT_VERSION_V8.equals(formatVersion)) {
                throw new IllegalArgumentException("Unsupported persistent state format: " + formatVersion);
            }

            UUID villagerUuid = readUuid(input);
            boolean hasLockedTradeCache = input.readBoolean();
            // Feature flags by version: stack NBT strings exist from V3, offer out-of-stock flags
            // from V7 and merchant XP from V8. They are passed down so that offers in older
            // payloads read fewer fields.
            boolean includesSerializedStackNbt = FORMAT_VERSION_V3.equals(formatVersion)
                    || FORMAT_VERSION_V4.equals(formatVersion)
                    || FORMAT_VERSION_V5.equals(formatVersion)
                    || FORMAT_VERSION_V6.equals(formatVersion)
                    || FORMAT_VERSION_V7.equals(formatVersion)
                    || FORMAT_VERSION_V8.equals(formatVersion);
            boolean includesOfferOutOfStock = FORMAT_VERSION_V7.equals(formatVersion) || FORMAT_VERSION_V8.equals(formatVersion);
            boolean includesOfferMerchantXp = FORMAT_VERSION_V8.equals(formatVersion);
            Optional<LockedTradeCache> lockedTradeCache = hasLockedTradeCache
                    ? Optional.of(readLockedTradeCache(input, includesSerializedStackNbt, includesOfferOutOfStock, includesOfferMerchantXp))
                    : Optional.empty();

            // V1 has no deck field at all, so no flag is read. V2–V4 and V5–V8 go through separate
            // branches that read the same flag-then-deck layout, leaving an empty deck when the
            // flag is false.
            Optional<PersistentPreviewDeck> persistentPreviewDeck = Optional.empty();
            if ((FORMAT_VERSION_V2.equals(formatVersion) || FORMAT_VERSION_V3.equals(formatVersion) || FORMAT_VERSION_V4.equals(formatVersion))
                    && input.readBoolean()) {
                persistentPreviewDeck = Optional.of(readPersistentPreviewDeck(input));
            }
            if (FORMAT_VERSION_V5.equals(formatVersion)
                    || FORMAT_VERSION_V6.equals(formatVersion)
                    || FORMAT_VERSION_V7.equals(formatVersion)
                    || FORMAT_VERSION_V8.equals(formatVersion)) {
                persistentPreviewDeck = input.readBoolean() ? Optional.of(readPersistentPreviewDeck(input)) : Optional.empty();
            }

            Optional<ConditionTreePayload> storedConditionTree = Optional.empty();
            // Condition trees exist from V6. The && short-circuit means the flag byte is read only
            // for those versions, so V1–V5 payloads stay aligned.
            if ((FORMAT_VERSION_V6.equals(formatVersion) || FORMAT_VERSION_V7.equals(formatVersion) || FORMAT_VERSION_V8.equals(formatVersion))
                    && input.readBoolean()) {
                storedConditionTree = Optional.of(readConditionTreePayload(input));
            }

            // Candidates exist from V4. Only V4 stores scores as ints; V5 onward stores them as
            // doubles. For V1–V3 no count is read and the list is empty.
            List<PersistentNearestMatchCandidate> nearestMatchCandidates = FORMAT_VERSION_V4.equals(formatVersion)
                    || FORMAT_VERSION_V5.equals(formatVersion)
                    || FORMAT_VERSION_V6.equals(formatVersion)
                    || FORMAT_VERSION_V7.equals(formatVersion)
                    || FORMAT_VERSION_V8.equals(formatVersion)
                    ? readNearestMatchCandidates(
                            input,
                            FORMAT_VERSION_V5.equals(formatVersion)
                                    || FORMAT_VERSION_V6.equals(formatVersion)
                                    || FORMAT_VERSION_V7.equals(formatVersion)
                                    || FORMAT_VERSION_V8.equals(formatVersion))
                    : List.of();
            // The constructor re-validates the result, including the UUID match between the state
            // and its cache.
            return new VillagerPersistentState(
                    villagerUuid,
                    lockedTradeCache,
                    persistentPreviewDeck,
                    storedConditionTree,
                    nearestMatchCandidates
            );
        } catch (IOException exception) {
            // An EOFException from a payload that ends early and a UTFDataFormatException from a
            // malformed string both land here. Negative counts and unknown visibility names throw
            // IllegalArgumentException directly instead.
            throw new IllegalArgumentException("Persistent state payload was truncated or invalid", exception);
        }
    }

    private static void writeConditionTreePayload(DataOutputStream output, ConditionTreePayload conditionTreePayload) throws IOException {
        output.writeUTF(conditionTreePayload.formatVersion());
        output.writeUTF(conditionTreePayload.serializedTree());
    }

    private static ConditionTreePayload readConditionTreePayload(DataInputStream input) throws IOException {
        // Java evaluates constructor arguments left to right, so the first readUTF yields
        // formatVersion and the second serializedTree, matching the write order.
        return new ConditionTreePayload(input.readUTF(), input.readUTF());
    }

    private static void writeLockedTradeCache(DataOutputStream output, LockedTradeCache lockedTradeCache) throws IOException {
        // The cache repeats the villager UUID even though the state already wrote it; on decode
        // the two must match or the VillagerPersistentState constructor throws.
        writeUuid(output, lockedTradeCache.villagerUuid());
        output.writeUTF(lockedTradeCache.professionId());
        output.writeInt(lockedTradeCache.highestUnlockedTier());
        List<OfferSnapshot> previewedOffers = lockedTradeCache.previewedOffers();
        output.writeInt(previewedOffers.size());
        for (OfferSnapshot previewedOffer : previewedOffers) {
            writeOfferSnapshot(output, previewedOffer);
        }
    }

    /**
     * Reads fields in the order writeLockedTradeCache wrote them; the three flags only affect how
     * each offer is read.
     */
    private static LockedTradeCache readLockedTradeCache(
            DataInputStream input,
            boolean includesSerializedStackNbt,
            boolean includesOfferOutOfStock,
            boolean includesOfferMerchantXp
    ) throws IOException {
        UUID villagerUuid = readUuid(input);
        String professionId = input.readUTF();
        int highestUnlockedTier = input.readInt();
        int previewedOfferCount = input.readInt();
        // encode never writes a negative size, and a negative value would also make the ArrayList
        // constructor throw, so it is rejected first with a clear message.
        if (previewedOfferCount < 0) {
            throw new IllegalArgumentException("previewedOfferCount must be >= 0");
        }

        List<OfferSnapshot> previewedOffers = new ArrayList<>(previewedOfferCount);
        for (int index = 0; index < previewedOfferCount; index++) {
            // Offers are read with the same version flags as the outer payload, since the offer
            // layout changes with the format version.
            previewedOffers.add(readOfferSnapshot(input, includesSerializedStackNbt, includesOfferOutOfStock, includesOfferMerchantXp));
        }

        return LockedTradeCache.create(villagerUuid, professionId, highestUnlockedTier, previewedOffers);
    }

    private static void writePersistentPreviewDeck(DataOutputStream output, PersistentPreviewDeck persistentPreviewDeck) throws IOException {
        output.writeUTF(persistentPreviewDeck.professionId());
        // The entry count precedes the entries so the reader knows where the deck ends; the nested
        // deck inside a candidate uses this same method.
        output.writeInt(persistentPreviewDeck.entries().size());

        for (PersistentPreviewEntry entry : persistentPreviewDeck.entries()) {
            // Each entry is its offer tag, written by class_2507.method_10628 straight into the
            // stream, followed by tier and slotInTier. readPersistentPreviewDeck reads the tag
            // back with method_10627, so those two calls must stay paired.
            class_2507.method_10628(entry.offerTag(), output);
            output.writeInt(entry.tier());
            output.writeInt(entry.slotInTier());
        }
    }

    private static PersistentPreviewDeck readPersistentPreviewDeck(DataInputStream input) throws IOException {
        String professionId = input.readUTF();
        int entryCount = input.readInt();
        if (entryCount < 0) {
            throw new IllegalArgumentException("entryCount must be >= 0");
        }

        List<PersistentPreviewEntry> entries = new ArrayList<>(entryCount);
        for (int index = 0; index < entryCount; index++) {
            class_2487 offerTag = class_2507.method_10627(input);
            // Arguments evaluate left to right, so the first readInt is tier and the second is
            // slotInTier, as written.
            entries.add(new PersistentPreviewEntry(offerTag, input.readInt(), input.readInt()));
        }

        return new PersistentPreviewDeck(professionId, entries);
    }

    private static void writeNearestMatchCandidate(DataOutputStream output, PersistentNearestMatchCandidate nearestMatchCandidate) throws IOException {
        output.writeUTF(nearestMatchCandidate.conditionTreeKey());
        output.writeUTF(nearestMatchCandidate.professionId());
        output.writeInt(nearestMatchCandidate.highestUnlockedTier());
        // Scores are always written as doubles; only V4 payloads hold ints, which
        // readNearestMatchCandidates widens.
        output.writeDouble(nearestMatchCandidate.matchedScore());
        output.writeDouble(nearestMatchCandidate.totalScore());
        output.writeInt(nearestMatchCandidate.matchedFieldCount());
        output.writeInt(nearestMatchCandidate.totalFieldCount());
        output.writeInt(nearestMatchCandidate.matchedConditionCount());
        output.writeInt(nearestMatchCandidate.totalConditionCount());
        output.writeInt(nearestMatchCandidate.visibleOfferTags().size());

        for (class_2487 visibleOfferTag : nearestMatchCandidate.visibleOfferTags()) {
            class_2507.method_10628(visibleOfferTag, output);
        }
        // A candidate may carry its own preview deck, stored in the same layout as the state-level
        // deck behind a presence flag.
        output.writeBoolean(nearestMatchCandidate.persistentPreviewDeck().isPresent());
        if (nearestMatchCandidate.persistentPreviewDeck().isPresent()) {
            writePersistentPreviewDeck(output, nearestMatchCandidate.persistentPreviewDeck().orElseThrow());
        }
    }

    /**
     * includeDecimalScores is true from V5; every other candidate field has the same layout in all
     * versions that have candidates.
     */
    private static List<PersistentNearestMatchCandidate> readNearestMatchCandidates(DataInputStream input, boolean includeDecimalScores) throws IOException {
        int candidateCount = input.readInt();
        if (candidateCount < 0) {
            throw new IllegalArgumentException("candidateCount must be >= 0");
        }

        List<PersistentNearestMatchCandidate> nearestMatchCandidates = new ArrayList<>(candidateCount);
        for (int index = 0; index < candidateCount; index++) {
            String conditionTreeKey = input.readUTF();
            String professionId = input.readUTF();
            int highestUnlockedTier = input.readInt();
            // For V4, a stored int score such as 3 reads as 3.0; from V5 the full double is read,
            // so 2.5 stays 2.5.
            double matchedScore = includeDecimalScores ? input.readDouble() : input.readInt();
            double totalScore = includeDecimalScores ? input.readDouble() : input.readInt();
            int matchedFieldCount = input.readInt();
            int totalFieldCount = input.readInt();
            int matchedConditionCount = input.readInt();
            int totalConditionCount = input.readInt();
            // Each candidate's tag count is checked on its own, because a corrupt count here would
            // otherwise make the ArrayList constructor throw without a clear message.
            int visibleOfferTagCount = input.readInt();
            if (visibleOfferTagCount < 0) {
                throw new IllegalArgumentException("visibleOfferTagCount must be >= 0");
            }

            List<class_2487> visibleOfferTags = new ArrayList<>(visibleOfferTagCount);
            for (int visibleOfferIndex = 0; visibleOfferIndex < visibleOfferTagCount; visibleOfferIndex++) {
                visibleOfferTags.add(class_2507.method_10627(input));
            }
            Optional<PersistentPreviewDeck> persistentPreviewDeck = input.readBoolean()
                    ? Optional.of(readPersistentPreviewDeck(input))
                    : Optional.empty();

            nearestMatchCandidates.add(new PersistentNearestMatchCandidate(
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
                    persistentPreviewDeck
            ));
        }

        return List.copyOf(nearestMatchCandidates);
    }

    private static void writeOfferSnapshot(DataOutputStream output, OfferSnapshot offerSnapshot) throws IOException {
        // Field order here is the V8 offer layout; readOfferSnapshot reads the same sequence and
        // drops the trailing fields that older versions lack.
        writeOfferMeta(output, offerSnapshot.meta());
        writeItemStackSnapshot(output, offerSnapshot.sellItem());
        writeItemStackSnapshot(output, offerSnapshot.firstBuyItem());
        writeItemStackSnapshot(output, offerSnapshot.secondBuyItem());
        // Enchantments are a count followed by id and level pairs; readOfferSnapshot builds each
        // EnchantmentSnapshot with readUTF then readInt, in that order.
        output.writeInt(offerSnapshot.sellItemEnchantments().size());
        for (EnchantmentSnapshot enchantment : offerSnapshot.sellItemEnchantments()) {
            output.writeUTF(enchantment.enchantmentId());
            output.writeInt(enchantment.level());
        }
        output.writeInt(offerSnapshot.basePrice());
        // outOfStock and merchantXp are always written, though pre-V7 and pre-V8 payloads
        // respectively lack them.
        output.writeBoolean(offerSnapshot.outOfStock());
        output.writeInt(offerSnapshot.merchantXp());
    }

    private static OfferSnapshot readOfferSnapshot(
            DataInputStream input,
            boolean includesSerializedStackNbt,
            boolean includesOfferOutOfStock,
            boolean includesOfferMerchantXp
    ) throws IOException {
        // The three item snapshots are read in write order: sell, first buy, second buy.
        OfferMeta meta = readOfferMeta(input);
        ItemStackSnapshot sellItem = readItemStackSnapshot(input, includesSerializedStackNbt);
        ItemStackSnapshot firstBuyItem = readItemStackSnapshot(input, includesSerializedStackNbt);
        ItemStackSnapshot secondBuyItem = readItemStackSnapshot(input, includesSerializedStackNbt);
        int enchantmentCount = input.readInt();
        if (enchantmentCount < 0) {
            throw new IllegalArgumentException("enchantmentCount must be >= 0");
        }

        List<EnchantmentSnapshot> enchantments = new ArrayList<>(enchantmentCount);
        for (int index = 0; index < enchantmentCount; index++) {
            enchantments.add(new EnchantmentSnapshot(input.readUTF(), input.readInt()));
        }

        int basePrice = input.readInt();
        // The && short-circuit skips the byte read for pre-V7 payloads, which then default to not
        // out of stock; pre-V8 payloads get merchant XP 0.
        boolean outOfStock = includesOfferOutOfStock && input.readBoolean();
        int merchantXp = includesOfferMerchantXp ? input.readInt() : 0;
        return new OfferSnapshot(meta, sellItem, firstBuyItem, secondBuyItem, enchantments, basePrice, outOfStock, merchantXp);
    }

    private static void writeOfferMeta(DataOutputStream output, OfferMeta meta) throws IOException {
        // Visibility is stored by enum constant name, so renaming a constant makes stored payloads
        // fail in OfferVisibility.valueOf with IllegalArgumentException.
        output.writeUTF(meta.visibility().name());
        output.writeInt(meta.absoluteRowIndex());
        output.writeInt(meta.tier());
        output.writeInt(meta.slotInTier());
    }

    private static OfferMeta readOfferMeta(DataInputStream input) throws IOException {
        OfferVisibility visibility = OfferVisibility.valueOf(input.readUTF());
        int absoluteRowIndex = input.readInt();
        int tier = input.readInt();
        int slotInTier = input.readInt();
        return new OfferMeta(visibility, absoluteRowIndex, tier, slotInTier);
    }

    private static void writeItemStackSnapshot(DataOutputStream output, ItemStackSnapshot itemStackSnapshot) throws IOException {
        output.writeUTF(itemStackSnapshot.itemId());
        output.writeInt(itemStackSnapshot.count());
        output.writeBoolean(itemStackSnapshot.empty());
        output.writeUTF(itemStackSnapshot.serializedStackNbt());
    }

    private static ItemStackSnapshot readItemStackSnapshot(DataInputStream input, boolean includesSerializedStackNbt) throws IOException {
        String itemId = input.readUTF();
        int count = input.readInt();
        boolean empty = input.readBoolean();
        // Payloads before V3 have no NBT string, so an empty one is supplied instead of reading.
        String serializedStackNbt = includesSerializedStackNbt ? input.readUTF() : "";
        return new ItemStackSnapshot(itemId, count, empty, serializedStackNbt);
    }

    private static void writeUuid(DataOutputStream output, UUID uuid) throws IOException {
        // A UUID is 16 bytes, most significant half first; readUuid reads the halves in the same
        // order because constructor arguments evaluate left to right.
        output.writeLong(uuid.getMostSignificantBits());
        output.writeLong(uuid.getLeastSignificantBits());
    }

    private static UUID readUuid(DataInputStream input) throws IOException {
        return new UUID(input.readLong(), input.readLong());
    }
}
