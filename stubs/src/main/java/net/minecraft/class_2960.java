// Stand-in for net.minecraft.class_2960 (identifier): "namespace:path", namespace defaulting to minecraft.
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "ns:path" or "path"; null when the text is not a valid identifier. */
    public static class_2960 method_12829(String text) {
        if (text == null) {
            return null;
        }
        int colon = text.indexOf(':');
        // A leading colon leaves the namespace empty here, where the game falls back to minecraft.
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        return valid(namespace, path) ? new class_2960(namespace, path) : null;
    }

    public String method_12832() { return path; }

    public String method_12836() { return namespace; }

    /** Builds an identifier; throws IllegalArgumentException for invalid characters. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, path)) {
            // The game throws its own InvalidIdentifierException instead.
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    private static boolean valid(String namespace, String path) {
        // An empty path is rejected, though the game accepts one.
        return namespace != null && path != null && !path.isEmpty()
                && namespace.matches("[a-z0-9_.-]*") && path.matches("[a-z0-9_./-]+");
    }

    @Override public int compareTo(class_2960 other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }
}
