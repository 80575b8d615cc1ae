// Stand-in for net.minecraft.class_1291 (status effect): an effect type; its id lives in class_7923.field_41174.
package net.minecraft;

public class class_1291 {
    public class_1291() { }

    @Override public String toString() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }
}
