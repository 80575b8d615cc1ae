// Stand-in for Minecraft's ActionResult (class_1269): success (with or without a hand swing), pass, and pass-to-block.
package net.minecraft;

/**
 * Has no FAIL result, unlike Minecraft's ActionResult.
 */
public interface class_1269 {
    /** Success, and the hand swings. */
    class_9860 field_21466 = new class_9860(true);
    /** Success without a swing (consumed). */
    class_9860 field_5812 = new class_9860(false);
    /** Pass: nothing happened. */
    class_9859 field_5811 = new class_9859();
    /** Pass on to the clicked block's own action. */
    class_9857 field_5814 = new class_9857();

    /** Accepted means a success. */
    default boolean method_23665() { return this instanceof class_9860; }

    /** Success that swings on the client side, consumes on the server side. */
    static class_1269 method_29236(boolean clientSide) { return clientSide ? field_21466 : field_5812; }

    public static record class_9857() implements class_1269 {
    }
    public static record class_9859() implements class_1269 {
    }
    public static record class_9860(boolean swingHand) implements class_1269 {
    }
}
