// Stand-in for net.minecraft.class_1041 (Window): a handle, the scaled GUI size and the set of keys the host holds down.
package net.minecraft;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class class_1041 implements AutoCloseable {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, class_1041> BY_HANDLE = new ConcurrentHashMap<>();
    private final long handle = NEXT_HANDLE.getAndIncrement();
    private final Set<Integer> heldKeys = new HashSet<>();
    private int scaledWidth;
    private int scaledHeight;

    public class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        BY_HANDLE.put(this.handle, this);
    }

    /**
     * Handles count up from 1 here; in the game this is the GLFW window pointer.
     */
    public long method_4490() {
        return this.handle;
    }

    public int scaledWidth() {
        return this.scaledWidth;
    }

    public int scaledHeight() {
        return this.scaledHeight;
    }

    public void setScaledSize(int width, int height) {
        this.scaledWidth = width;
        this.scaledHeight = height;
    }

    public synchronized void setKeyDown(int keyCode, boolean down) {
        if (down) {
            this.heldKeys.add(keyCode);
        } else {
            this.heldKeys.remove(keyCode);
        }
    }

    public synchronized boolean isKeyDown(int keyCode) {
        return this.heldKeys.contains(keyCode);
    }

    static class_1041 byHandle(long handle) {
        return BY_HANDLE.get(handle);
    }

    /**
     * Only unregisters the handle, unlike the game, which destroys the GLFW window.
     */
    @Override
    public void close() {
        BY_HANDLE.remove(this.handle);
    }
}
