// Stand-in for Minecraft's TradeOfferList (class_1916): an ordered list of trade offers with a deep copy.
package net.minecraft;

public class class_1916 extends java.util.ArrayList<class_1914> {
    public class_1916() { }

    /** A new list holding a copy of every offer. */
    public class_1916 method_53882() {
        class_1916 copy = new class_1916();
        for (class_1914 offer : this) copy.add(offer.method_53881());
        return copy;
    }
}
