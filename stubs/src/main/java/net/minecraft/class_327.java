// Stand-in for net.minecraft.class_327 (TextRenderer): measures, trims and word-wraps plain text with a small fixed table of glyph advances.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** Line height in GUI pixels. */
    public int field_2126 = 9;
    /** Height of one wrapped line, as the screens multiply it by a line count. */
    public int field_22760 = 9;

    public int method_1727(String text) {
        int width = 0;
        String plain = stripFormatting(text);
        for (int i = 0; i < plain.length(); i++) {
            width += advance(plain.charAt(i));
        }
        return width;
    }

    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String line : this.wrap(plain(text), width)) {
            lines.add(() -> line);
        }
        return lines;
    }

    /** The longest prefix of text that is at most maxWidth wide. */
    public String method_27523(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i));
            if (width > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /** Height of the text wrapped to width: one line height per wrapped line. */
    public int method_44378(class_5348 text, int width) {
        return this.wrap(plain(text), width).size() * this.field_2126;
    }

    /** Glyph advance in GUI pixels, glyph plus one pixel of spacing. */
    public static int advance(char c) {
        // Widths come from this fixed table rather than the font's own glyph widths as in the
        // game, so measured and drawn positions differ from the real renderer.
        if ("i!.,:;|'".indexOf(c) >= 0) {
            return 2;
        }
        if ("l`".indexOf(c) >= 0) {
            return 3;
        }
        if ("It[] ".indexOf(c) >= 0) {
            return 4;
        }
        if ("fk<>\"(){}*".indexOf(c) >= 0) {
            return 5;
        }
        return 6;
    }

    /** Splits on newlines, then breaks each line at spaces (or inside a word too long for the width). */
    public List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : stripFormatting(text).split("\n", -1)) {
            String rest = paragraph;
            while (this.method_1727(rest) > width && rest.length() > 1) {
                String fits = this.method_27523(rest, width);
                int cut = fits.lastIndexOf(' ');
                if (cut <= 0) {
                    cut = Math.max(1, fits.length());
                }
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(rest);
        }
        return lines;
    }

    /** Removes section-sign formatting codes such as "\u00a7a". */
    public static String stripFormatting(String text) {
        if (text == null) {
            return "";
        }
        return text.indexOf('\u00a7') < 0 ? text : text.replaceAll("\u00a7.?", "");
    }

    /** The plain string of a text, a wrapped line or any other text-like object. */
    public static String plain(Object text) {
        if (text instanceof class_5348 visitable) {
            return visitable.getString();
        }
        if (text instanceof class_5481 line) {
            return line.getString();
        }
        return text == null ? "" : text.toString();
    }
}
