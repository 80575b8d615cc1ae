// Stand-in for net.minecraft.class_2371 (defaulted list): a plain growable list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2371<E> extends java.util.AbstractList<E> {
    private final List<E> items = new ArrayList<>();

    /** Stand-in helper. */
    public class_2371() { }

    /** An empty list. */
    public static <E> class_2371<E> create() {
        return new class_2371<>();
    }

    @Override public E get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }
    /**
     * Accepts null, while Minecraft's DefaultedList rejects null in set and add.
     */
    @Override public E set(int index, E value) { return items.set(index, value); }
    @Override public void add(int index, E value) { items.add(index, value); }
    @Override public E remove(int index) { return items.remove(index); }
}
