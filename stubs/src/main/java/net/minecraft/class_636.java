// Stand-in for net.minecraft.class_636 (ClientPlayerInteractionManager): records menu button clicks and hands them to a listener the host can set.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class class_636 {
    /** Every click as {containerId, buttonId}, oldest first. */
    public final List<int[]> buttonClicks = new ArrayList<>();
    private BiConsumer<Integer, Integer> listener;

    /** Tells the open menu with this container id that button buttonId was clicked. */
    public void method_2900(int containerId, int buttonId) {
        this.buttonClicks.add(new int[] {containerId, buttonId});
        if (this.listener != null) {
            this.listener.accept(containerId, buttonId);
        }
    }

    /** The host forwards clicks to the server side here (container id, button id). */
    public void setButtonClickListener(BiConsumer<Integer, Integer> listener) {
        this.listener = listener;
    }
}
