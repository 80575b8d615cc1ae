// Stand-in for net.minecraft.class_2499 (NBT list tag): a mutable list of tags.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2499 extends java.util.AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() { }

    public class_2520 method_10534(int index) { return items.get(index); }

    /** Stand-in helper: type id of the elements (0 when empty). */
    public byte elementType() { return items.isEmpty() ? 0 : items.get(0).typeId(); }

    @Override public int size() { return items.size(); }
    @Override public class_2520 get(int index) { return items.get(index); }
    @Override public class_2520 set(int index, class_2520 tag) { return items.set(index, java.util.Objects.requireNonNull(tag)); }
    @Override public void add(int index, class_2520 tag) { items.add(index, java.util.Objects.requireNonNull(tag)); }
    @Override public class_2520 remove(int index) { return items.remove(index); }
    @Override public byte typeId() { return 9; }

    @Override public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        items.forEach(tag -> copy.items.add(tag.method_10707()));
        return copy;
    }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            out.append(i == 0 ? "" : ",").append(items.get(i));
        }
        return out.append(']').toString();
    }
}
