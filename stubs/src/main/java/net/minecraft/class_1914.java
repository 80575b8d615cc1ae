// Stand-in for Minecraft's TradeOffer (class_1914): costs, result, uses/max uses, xp, price multiplier, special price and demand, with an NBT codec.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;

public class class_1914 {
    /** Encodes an offer to an NBT compound and back (the ops must be NBT ops or registry ops over them). */
    public static final Codec<class_1914> field_48849 = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1914 offer) {
            // No rewardExp flag is written or read, because these offers have no player-experience
            // toggle, unlike Minecraft's offer, which carries and saves one.
            class_2487 tag = new class_2487();
            tag.method_10566("buy", stackTag(ops, offer.firstBuy));
            if (!offer.secondBuy.method_7960()) tag.method_10566("buyB", stackTag(ops, offer.secondBuy));
            tag.method_10566("sell", stackTag(ops, offer.sell));
            tag.method_10569("uses", offer.uses);
            tag.method_10569("maxUses", offer.maxUses);
            tag.method_10569("xp", offer.merchantExperience);
            tag.method_10566("priceMultiplier", class_2514.of(offer.priceMultiplier));
            tag.method_10569("specialPrice", offer.specialPrice);
            tag.method_10569("demand", offer.field_18677);
            return result((T) tag);
        }

        @Override
        public <T> DataResult<class_1914> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof class_2487 tag) || !tag.method_10545("buy") || !tag.method_10545("sell")) {
                return result(null);
            }
            class_1914 offer = new class_1914(stack(ops, tag.method_10580("buy")),
                    tag.method_10545("buyB") ? stack(ops, tag.method_10580("buyB")) : class_1799.field_8037,
                    stack(ops, tag.method_10580("sell")), num(tag, "uses").intValue(), num(tag, "maxUses").intValue(),
                    num(tag, "xp").intValue(), num(tag, "priceMultiplier").floatValue());
            offer.specialPrice = num(tag, "specialPrice").intValue();
            offer.field_18677 = num(tag, "demand").intValue();
            return result(offer);
        }
    };

    private final class_1799 firstBuy;
    private final class_1799 secondBuy;
    private final class_1799 sell;
    private int uses;
    private final int maxUses;
    private final int merchantExperience;
    private final float priceMultiplier;
    private int specialPrice;
    /** Demand bonus; the mod writes this exact field by reflection. */
    private int field_18677;

    public class_1914(class_9306 firstBuy, Optional<class_9306> secondBuy, class_1799 sell, int uses, int maxUses, int merchantExperience, float priceMultiplier) {
        this(stackOf(firstBuy), secondBuy.map(class_1914::stackOf).orElse(class_1799.field_8037), sell, uses, maxUses, merchantExperience, priceMultiplier);
    }

    /** Stand-in helper: an offer from plain stacks (an empty second cost means none). */
    public class_1914(class_1799 firstBuy, class_1799 secondBuy, class_1799 sell, int uses, int maxUses, int merchantExperience, float priceMultiplier) {
        this.firstBuy = firstBuy.method_7972();
        this.secondBuy = secondBuy == null ? class_1799.field_8037 : secondBuy.method_7972();
        this.sell = sell.method_7972();
        this.uses = uses;
        this.maxUses = maxUses;
        this.merchantExperience = merchantExperience;
        this.priceMultiplier = priceMultiplier;
    }

    protected class_1914() {
        this(class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, 0, 1, 0, 0.0F);
    }

    private static class_1799 stackOf(class_9306 item) {
        return item.itemStack();
    }

    /** Base price: the first cost as generated. */
    public class_1799 method_8246() { return firstBuy; }

    /** The first cost after demand and special price, clamped to 1..max stack size. */
    public class_1799 method_19272() {
        if (firstBuy.method_7960()) return firstBuy;
        int base = firstBuy.method_7947();
        // Here demand never falls below 0, because the restock helper clamps it, while Minecraft
        // lets demand go negative and relies on this Math.max alone; e.g. demand 0 with 2 of 12
        // uses becomes 0 here but -8 there.
        int demandBonus = Math.max(0, class_3532.method_15375(base * field_18677 * priceMultiplier));
        int count = Math.max(1, Math.min(base + demandBonus + specialPrice, firstBuy.method_7914()));
        class_1799 adjusted = firstBuy.method_7972();
        adjusted.method_7939(count);
        return adjusted;
    }

    public class_1799 method_8247() { return secondBuy; }
    public class_1799 method_8250() { return sell; }
    public int method_8249() { return uses; }
    public int method_8248() { return maxUses; }
    public int method_19279() { return merchantExperience; }
    public float method_19278() { return priceMultiplier; }
    public int method_19277() { return specialPrice; }
    public void method_19273(int specialPrice) { this.specialPrice = specialPrice; }
    public void method_19276() { specialPrice = 0; }
    public int method_21725() { return field_18677; }
    /** Use count goes up by one (a completed trade). */
    public void method_8244() { uses++; }
    public void method_19275() { uses = 0; }
    /** Locks the offer: uses jump to the maximum. */
    public void method_8254() { uses = maxUses; }
    public boolean method_8255() { return uses >= maxUses; }
    public boolean method_21834() { return uses > 0; }

    /** Stand-in helper: demand rises with uses and falls with unused stock, as applied on restock. */
    public void updateDemand() { field_18677 = Math.max(0, field_18677 + uses - (maxUses - uses)); }

    public class_1914 method_53881() {
        class_1914 copy = new class_1914(firstBuy, secondBuy, sell, uses, maxUses, merchantExperience, priceMultiplier);
        copy.specialPrice = specialPrice;
        copy.field_18677 = field_18677;
        return copy;
    }

    @Override
    public String toString() {
        return "TradeOffer[" + firstBuy + (secondBuy.method_7960() ? "" : " + " + secondBuy) + " -> " + sell
                + ", uses " + uses + "/" + maxUses + ", xp " + merchantExperience + ", demand " + field_18677 + ", special " + specialPrice + "]";
    }

    @SuppressWarnings("unchecked")
    private static <T> class_2520 stackTag(DynamicOps<T> ops, class_1799 stack) {
        return (class_2520) class_1799.field_24671.encodeStart(ops, stack).getOrThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T> class_1799 stack(DynamicOps<T> ops, class_2520 tag) {
        return class_1799.field_24671.parse(ops, (T) tag).getOrThrow();
    }

    private static Number num(class_2487 tag, String key) {
        return tag.method_10580(key) instanceof class_2514 n ? n.value() : 0;
    }

    private static <R> DataResult<R> result(R value) {
        return new DataResult<>() {
            @Override public R getOrThrow() {
                if (value == null) throw new IllegalStateException("Not a trade offer tag");
                return value;
            }
            @Override public Optional<R> result() { return Optional.ofNullable(value); }
        };
    }
}
