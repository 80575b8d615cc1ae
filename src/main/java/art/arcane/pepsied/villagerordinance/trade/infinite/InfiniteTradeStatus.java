/*
 * Tells whether applySuccessfulTrade handled the offer or skipped it because the policy was off.
 */
package art.arcane.pepsied.villagerordinance.trade.infinite;

public enum InfiniteTradeStatus {
    APPLIED,
    BYPASSED_DISABLED
}
