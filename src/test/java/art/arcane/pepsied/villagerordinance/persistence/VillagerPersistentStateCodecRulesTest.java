/*
 * Checks the persistent-state codec from both directions. A full state must decode back to an
 * equal value; it carries a locked trade cache, a preview deck, a condition tree and one
 * nearest-match candidate. Hand-built streams then check the older-layout and malformed-input
 * rules. The encoded helper runs a Writer lambda against a DataOutputStream and Base64-encodes the
 * bytes, so a test can craft a stream without going through encode. Each malformed input tried
 * here is expected to fail with IllegalArgumentException.
 */
package art.arcane.pepsied.villagerordinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.network.model.ConditionTreePayload;
import art.arcane.pepsied.villagerordinance.offer.EnchantmentSnapshot;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;
import art.arcane.pepsied.villagerordinance.offer.cache.LockedTradeCache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2487;
import org.junit.jupiter.api.Test;

class VillagerPersistentStateCodecRulesTest {
    /**
     * Built from the two longs 1 and 2, so a hand-written stream reproduces this UUID by writing
     * 1L and then 2L.
     */
    private static final UUID VILLAGER = new UUID(1L, 2L);

    @Test
    void aFullStateRoundTripsAndAnOldLayoutReadsWithEmptyParts() throws IOException {
        // The same tag object goes into the deck entry and into the candidate's offer list, so the
        // equality check after decoding covers both copies.
        class_2487 offerTag = new class_2487();
        offerTag.method_10582("sell", "minecraft:enchanted_book");
        offerTag.method_10569("uses", 3);
        PersistentPreviewDeck deck = new PersistentPreviewDeck("minecraft:librarian", List.of(new PersistentPreviewEntry(offerTag, 3, 1)));
        OfferSnapshot visible = new OfferSnapshot(new OfferMeta(OfferVisibility.VISIBLE, 0, 1, 0),
                new ItemStackSnapshot("minecraft:enchanted_book", 1, false, "{id:\"minecraft:enchanted_book\"}"),
                new ItemStackSnapshot("minecraft:emerald", 12, false, "{id:\"minecraft:emerald\"}"),
                new ItemStackSnapshot("minecraft:book", 1, false, ""),
                List.of(new EnchantmentSnapshot("minecraft:mending", 1)), 12, true, 5);
        VillagerPersistentState state = new VillagerPersistentState(VILLAGER,
                Optional.of(LockedTradeCache.create(VILLAGER, "minecraft:librarian", 1, List.of(visible))),
                Optional.of(deck),
                Optional.of(new ConditionTreePayload("villager_ordinance:condition_tree_v3", "AQAAA0FORAAAAAAA")),
                List.of(new PersistentNearestMatchCandidate("key", "minecraft:librarian", 1, 0.5, 1.0, 1, 2, 0, 1,
                        List.of(offerTag), Optional.of(deck))));
        // The check depends on the state and all its parts having value equality. A codec that
        // dropped, reordered or altered any optional part would fail here.
        assertEquals(state, VillagerPersistentStateCodec.decode(VillagerPersistentStateCodec.encode(state)));

        // v1 had only the cache flag: no deck, tree or candidate bytes may be read after it.
        VillagerPersistentState v1 = VillagerPersistentStateCodec.decode(encoded(output -> {
            // Header written by hand: the version string, the UUID as the same two longs as
            // VILLAGER, then a false cache flag. The expected value shows that absent parts come
            // back as Optional.empty and an empty candidate list.
            output.writeUTF("villager_ordinance:persistent_state/v1");
            output.writeLong(1L);
            output.writeLong(2L);
            output.writeBoolean(false);
        }));
        assertEquals(new VillagerPersistentState(VILLAGER, Optional.empty(), Optional.empty(), Optional.empty(), List.of()), v1);
    }

    @Test
    void badInputIsRejectedWithIllegalArgumentException() throws IOException {
        // Only the condition tree is present, so removing the last three bytes cuts into the tree
        // payload and leaves the decoder reading past the end.
        String valid = VillagerPersistentStateCodec.encode(new VillagerPersistentState(VILLAGER, Optional.empty(),
                Optional.empty(), Optional.of(new ConditionTreePayload("v", "tree")), List.of()));
        byte[] bytes = Base64.getDecoder().decode(valid);
        // The cut bytes are re-encoded as valid Base64, so this input reaches the byte reader and
        // tests a short stream rather than bad text.
        String truncated = Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(bytes, bytes.length - 3));
        // The version string is unknown to the decoder and nothing follows it.
        String unknownVersion = encoded(output -> output.writeUTF("villager_ordinance:persistent_state/v9"));
        // A v8 header with three false flags and then a candidate count of -1, which the decoder
        // must turn into IllegalArgumentException.
        String negativeCandidates = encoded(output -> {
            output.writeUTF("villager_ordinance:persistent_state/v8");
            output.writeLong(1L);
            output.writeLong(2L);
            output.writeBoolean(false);
            output.writeBoolean(false);
            output.writeBoolean(false);
            output.writeInt(-1);
        });
        // The bad string is also the assertion message, so a failure names the input that was
        // wrongly accepted. The first entry fails at the Base64 step because of its space and '!'.
        for (String bad : List.of("not base64 !", truncated, unknownVersion, negativeCandidates)) {
            assertThrows(IllegalArgumentException.class, () -> VillagerPersistentStateCodec.decode(bad), bad);
        }
        // The untouched original still decodes and reports its tree, so each failure above comes
        // from the edit made to it, not from the base layout.
        assertTrue(VillagerPersistentStateCodec.decode(valid).hasStoredConditionTree());
    }

    /**
     * Lets the lambdas throw IOException, which the standard functional interfaces do not allow.
     */
    private interface Writer {
        void write(DataOutputStream output) throws IOException;
    }

    /**
     * Try-with-resources closes the DataOutputStream before toByteArray is read, so all written
     * bytes are in the buffer.
     */
    private static String encoded(Writer writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream output = new DataOutputStream(bytes)) {
            writer.write(output);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
