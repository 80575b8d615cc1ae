/*
 * Drives CycleSessionManager directly with hand-built requests for one villager. It pins when a
 * cycle session starts, keeps running or stops, and which stop reason wins. start, tick and stop
 * all act on the manager's session state, so each test's calls run in rising game-tick order. A
 * stop reason stays reported after its session ends. Every start uses the condition "sell item
 * equals minecraft:enchanted_book", so the offer list passed in decides whether there is a match.
 */
package art.arcane.pepsied.villagerordinance.cycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import art.arcane.pepsied.villagerordinance.condition.ConditionGroup;
import art.arcane.pepsied.villagerordinance.condition.ConditionMatcher;
import art.arcane.pepsied.villagerordinance.condition.ConditionTreeCodec;
import art.arcane.pepsied.villagerordinance.network.model.CycleSettings;
import art.arcane.pepsied.villagerordinance.network.model.CycleViewState.CycleStopReason;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferMeta;
import art.arcane.pepsied.villagerordinance.offer.OfferSnapshot;
import art.arcane.pepsied.villagerordinance.offer.OfferVisibility;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CycleSessionManagerRulesTest {
    // One reroll, at most 20 ticks (a longer request is cut to it), a reroll every 4 ticks.
    private static final AutoCyclePolicy POLICY = new AutoCyclePolicy(true, 1, 20, 4, false, false, 1);
    /**
     * One fixed target is used by every request, so all calls address the same session.
     */
    private static final VillagerTarget VILLAGER =
            new VillagerTarget(UUID.randomUUID(), 7, new VillagerTarget.WorldPosition("minecraft:overworld", 0, 64, 0));
    /**
     * PAPER never matches, VISIBLE_BOOK matches through a visible offer, and LOCKED_BOOK matches
     * only through its locked second offer.
     */
    private static final List<OfferSnapshot> PAPER = List.of(offer(OfferVisibility.VISIBLE, "paper"));
    private static final List<OfferSnapshot> VISIBLE_BOOK = List.of(offer(OfferVisibility.VISIBLE, "enchanted_book"));
    private static final List<OfferSnapshot> LOCKED_BOOK = List.of(offer(OfferVisibility.VISIBLE, "paper"), offer(OfferVisibility.LOCKED, "enchanted_book"));

    /**
     * JUnit creates a new instance for each test method by default, so each test starts with an
     * empty manager.
     */
    private final CycleSessionManager manager = new CycleSessionManager();

    @Test
    void startsAreDeniedWhenDisabledOrRunningAndTheRerollLimitStopsEvenOnResume() {
        // The disabled policy is refused before any session exists, so the next start is the
        // first.
        assertEquals(CycleResultStatus.DENIED_DISABLED, start(0, PAPER, false, new AutoCyclePolicy(false, 1, 20, 4, false, false, 1)).status());
        assertEquals(CycleResultStatus.STARTED, start(0, PAPER, false, POLICY).status());
        // A second start at tick 1 finds the session from tick 0 still running.
        assertEquals(CycleResultStatus.DENIED_ALREADY_ACTIVE, start(1, PAPER, false, POLICY).status());
        // Tick 2 is inside the 4-tick spacing from the start at tick 0, so the session only
        // reports RUNNING.
        assertEquals(CycleResultStatus.RUNNING, tick(2, PAPER, true).status());
        // At tick 4 the spacing has passed and the single allowed reroll is requested.
        CycleResult reroll = tick(4, PAPER, true);
        assertTrue(reroll.rerollRequested(), reroll::toString);
        // By tick 8 a second reroll would exceed the limit of 1, so the session stops.
        assertStop(CycleStopReason.MAX_REROLLS_REACHED, tick(8, PAPER, true));
        // Resuming carries the used reroll over, so the limit stops it at once.
        assertStop(CycleStopReason.MAX_REROLLS_REACHED, start(10, PAPER, true, POLICY));
        // With no session left, stop reports NO_ACTIVE_SESSION but still carries the last stop
        // reason.
        CycleResult none = manager.stop(CycleStopRequest.create(VILLAGER, 11, "minecraft:librarian", 1, PAPER, true));
        assertEquals(CycleResultStatus.NO_ACTIVE_SESSION, none.status());
        assertEquals(CycleStopReason.MAX_REROLLS_REACHED, none.cycleViewState().lastStop().reason());
    }

    @Test
    void stopsComeFromContextFirstThenAMatchThenTheLimitsOrThePlayer() {
        start(0, PAPER, false, POLICY);
        // The closed screen stops the session even though VISIBLE_BOOK would match.
        assertStop(CycleStopReason.GUI_CLOSED, tick(4, VISIBLE_BOOK, false));

        start(30, PAPER, false, POLICY);
        assertTrue(tick(34, PAPER, true).rerollRequested());
        // The last allowed reroll brought the match: a match, not the limit.
        assertStop(CycleStopReason.MATCHED_LOCKED_OFFER, tick(34, LOCKED_BOOK, true));

        start(100, PAPER, false, POLICY);
        // Tick 120 is 20 ticks after the start at tick 100, and no tick ran in between, so time
        // alone stops the session.
        assertStop(CycleStopReason.MAX_TIME_REACHED, tick(120, PAPER, true));

        start(200, PAPER, false, POLICY);
        // A player stop at tick 201 ends the running session with PLAYER_STOPPED.
        assertStop(CycleStopReason.PLAYER_STOPPED, manager.stop(CycleStopRequest.create(VILLAGER, 201, "minecraft:librarian", 1, PAPER, true)));
        // Starting while a matching offer already shows stops the session at once, before any
        // reroll.
        CycleResult alreadyMatching = start(300, VISIBLE_BOOK, false, POLICY);
        assertStop(CycleStopReason.MATCHED_VISIBLE_OFFER, alreadyMatching);
        assertEquals(0, alreadyMatching.cycleViewState().rerollsUsed());
    }

    /**
     * Builds a start request with the enchanted-book condition. The settings ask for 20, and their
     * other two limits are at the type maximum, so the policy's limits are the ones that bind.
     */
    private CycleResult start(long gameTick, List<OfferSnapshot> offers, boolean resume, AutoCyclePolicy policy) {
        return manager.start(CycleStartRequest.create(VILLAGER, UUID.randomUUID(),
                ConditionTreeCodec.toPayload(ConditionGroup.and(List.of(ConditionMatcher.sellItemEquals("minecraft:enchanted_book")))),
                new CycleSettings(20, Integer.MAX_VALUE, Long.MAX_VALUE), resume, gameTick, "minecraft:librarian", 1, offers, true), policy);
    }

    private CycleResult tick(long gameTick, List<OfferSnapshot> offers, boolean guiOpen) {
        // guiOpen fills two of the context's flags at once, and the other booleans stay true, so
        // false closes the screen in a single step.
        return manager.tick(CycleTickContext.create(VILLAGER, gameTick, "minecraft:librarian", 1, offers, true, guiOpen, guiOpen, true, true));
    }

    private static void assertStop(CycleStopReason reason, CycleResult result) {
        assertEquals(CycleResultStatus.STOPPED, result.status(), result::toString);
        assertEquals(reason, result.cycleViewState().lastStop().reason(), result::toString);
    }

    /**
     * Locked offers get the meta values 1 and 2, and visible ones get 0 and 1. Every offer sells
     * one item for five emeralds, with minecraft:air as the third stack.
     */
    private static OfferSnapshot offer(OfferVisibility visibility, String sellItem) {
        boolean locked = visibility == OfferVisibility.LOCKED;
        return new OfferSnapshot(new OfferMeta(visibility, locked ? 1 : 0, locked ? 2 : 1, 0), new ItemStackSnapshot("minecraft:" + sellItem, 1, false),
                new ItemStackSnapshot("minecraft:emerald", 5, false), new ItemStackSnapshot("minecraft:air", 0, true), List.of(), 5);
    }
}
