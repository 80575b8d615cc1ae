// Stand-in for Minecraft's EntityView (class_1924): players and entity searches by box and class.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public interface class_1924 {
    List<? extends class_1657> method_18456();

    /** Entities of the class whose box overlaps the given box and that pass the predicate. */
    <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate);

    default <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        // Spectators are kept, unlike Minecraft.
        return method_8390(type, box, entity -> true);
    }
}
