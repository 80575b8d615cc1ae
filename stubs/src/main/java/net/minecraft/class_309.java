// Stand-in for net.minecraft.class_309 (Keyboard): holds the clipboard string.
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    public void method_1455(String text) {
        this.clipboard = text == null ? "" : text;
    }

    public String method_1460() {
        return this.clipboard;
    }
}
