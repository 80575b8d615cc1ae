// Stand-in for Fabric API's KeyBindingHelper: remembers the mod's key bindings so the host/client can list and press them.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_304;

public class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Registering the same binding again is ignored here, while Fabric API throws.
        if (!REGISTERED.contains(keyBinding)) {
            REGISTERED.add(keyBinding);
        }
        return keyBinding;
    }

    /** Host hook: every key binding registered so far, in order. */
    public static List<class_304> registeredKeyBindings() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
