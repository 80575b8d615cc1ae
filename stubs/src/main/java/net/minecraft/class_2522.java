// Stand-in for net.minecraft.class_2522 (SNBT reader): parses the text form that the stand-in tags print.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2522 {
    private final String text;
    private int pos;

    private class_2522(String text) {
        this.text = text;
    }

    public static class_2487 method_10718(String text) throws CommandSyntaxException {
        class_2522 reader = new class_2522(text);
        try {
            class_2520 tag = reader.value();
            reader.skipSpace();
            if (tag instanceof class_2487 compound && reader.pos == text.length()) {
                return compound;
            }
        } catch (RuntimeException ignored) {
            // Malformed input is reported below as a syntax error.
        }
        throw new CommandSyntaxException("Malformed SNBT: " + text);
    }

    private class_2520 value() {
        skipSpace();
        char c = text.charAt(pos);
        if (c == '{') {
            class_2487 compound = new class_2487();
            pos++;
            if (!consume('}')) {
                do {
                    String key = word();
                    expect(':');
                    compound.method_10566(key, value());
                } while (consume(','));
                expect('}');
            }
            return compound;
        }
        // Only plain lists; the typed array forms such as [I; 1, 2] that Minecraft's SNBT reader
        // accepts fail here.
        if (c == '[') {
            class_2499 list = new class_2499();
            pos++;
            if (!consume(']')) {
                do {
                    list.add(value());
                } while (consume(','));
                expect(']');
            }
            return list;
        }
        if (c == '"' || c == '\'') {
            return class_2519.method_23256(word());
        }
        String token = word();
        if (token.matches("[-+]?\\d+[bBsSlL]?")) {
            char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
            String digits = Character.isDigit(suffix) ? token : token.substring(0, token.length() - 1);
            return class_2514.of(suffix == 'b' ? (Number) Byte.parseByte(digits) : suffix == 's' ? (Number) Short.parseShort(digits)
                    : suffix == 'l' ? (Number) Long.parseLong(digits) : (Number) Integer.parseInt(digits));
        }
        if (token.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?[fFdD]?")) {
            char suffix = Character.toLowerCase(token.charAt(token.length() - 1));
            return suffix == 'f' ? class_2514.of(Float.parseFloat(token)) : class_2514.of(Double.parseDouble(token));
        }
        if (token.equals("true") || token.equals("false")) {
            return class_2514.of((byte) (token.equals("true") ? 1 : 0));
        }
        return class_2519.method_23256(token);
    }

    /** A quoted string or a bare word. */
    private String word() {
        skipSpace();
        char quote = text.charAt(pos);
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            pos++;
            for (char c = text.charAt(pos++); c != quote; c = text.charAt(pos++)) {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
                }
                out.append(c);
            }
            return out.toString();
        }
        // Bare words take any Unicode letter or digit, while Minecraft's reader allows only ASCII
        // letters, digits and _-.+ unquoted.
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._+-".indexOf(text.charAt(pos)) >= 0)) {
            out.append(text.charAt(pos++));
        }
        if (out.length() == 0) {
            throw new IllegalArgumentException("Expected a value at " + pos);
        }
        return out.toString();
    }

    private boolean consume(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!consume(c)) {
            throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
        }
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
