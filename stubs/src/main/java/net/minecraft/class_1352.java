// Stand-in for Minecraft's Goal (class_1352): the hooks a goal selector calls, and the controls the goal claims.
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1352 {
    private final EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

    public class_1352() { }

    /** Whether the goal can start now. */
    public abstract boolean method_6264();
    /** Whether a running goal keeps running; by default, as long as it could start. */
    public boolean method_6266() { return method_6264(); }
    /** Called when the goal starts (base goal: nothing to do). */
    public void method_6269() { }
    /** Called when the goal stops (base goal: nothing to do). */
    public void method_6270() { }
    /** Called every tick while running (base goal: nothing to do). */
    public void method_6268() { }

    public void method_6265(EnumSet<class_4134> controls) {
        this.controls.clear();
        this.controls.addAll(controls);
    }

    public EnumSet<class_4134> getControls() { return controls; }

    /** Controls a goal can claim: field_18405 is movement, field_18406 is looking. */
    public static enum class_4134 {
        field_18405, field_18406, JUMP, TARGET;
    }
}
