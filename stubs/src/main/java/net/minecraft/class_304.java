// Stand-in for net.minecraft.class_304 (KeyBinding): a named binding with a bound key and a press counter that the host feeds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 implements Comparable<class_304> {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    private final String category;
    private int boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.boundKey = code;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** True when the key code is the one this binding is bound to; an unbound binding (-1) matches nothing. */
    public boolean method_1417(int keyCode, int scanCode) {
        // The scan code and key type are ignored here; the game matches an unknown key code by
        // scan code.
        return this.boundKey != -1 && keyCode == this.boundKey;
    }

    /** Consumes one recorded press; false when none is left. */
    public boolean method_1436() {
        if (this.timesPressed == 0) {
            return false;
        }
        this.timesPressed--;
        return true;
    }

    @Override
    public int compareTo(class_304 other) {
        // Categories sort by raw name here, not by the game's own category order.
        int byCategory = this.category.compareTo(other.category);
        return byCategory != 0 ? byCategory : this.translationKey.compareTo(other.translationKey);
    }

    // Host side: press, release and rebind, as the keyboard would.
    public void press() {
        this.pressed = true;
        this.timesPressed++;
    }

    public void release() {
        this.pressed = false;
    }

    public boolean isPressed() {
        return this.pressed;
    }

    public void setBoundKey(int keyCode) {
        this.boundKey = keyCode;
    }

    public int getBoundKey() {
        return this.boundKey;
    }

    public String getTranslationKey() {
        return this.translationKey;
    }

    public String getCategory() {
        return this.category;
    }

    public class_3675.class_307 getType() {
        return this.type;
    }

    /** Presses (or releases) every binding bound to the key, as a key event outside any screen does. */
    public static void onKey(int keyCode, boolean down) {
        for (class_304 binding : all()) {
            if (binding.method_1417(keyCode, 0)) {
                if (down) {
                    binding.press();
                } else {
                    binding.release();
                }
            }
        }
    }

    public static List<class_304> all() {
        synchronized (ALL) {
            return List.copyOf(ALL);
        }
    }
}
