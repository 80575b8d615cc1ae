// Stand-in for Minecraft's PersistentStateManager (class_26): saved data kept in memory by id and written as NBT files <id>.dat in a folder of the world.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_26 implements AutoCloseable {
    public final Path directory;
    private final Supplier<? extends class_7225.class_7874> registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory, Supplier<? extends class_7225.class_7874> registries) {
        this.directory = directory;
        this.registries = registries;
    }

    public Path file(String id) { return directory.resolve(id + ".dat"); }

    /** The state with this id: already loaded, else read from its file, else freshly created. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        class_18 state = loaded.get(id);
        if (state == null) {
            state = Files.exists(file(id)) ? read(type, id) : type.constructor().get();
            loaded.put(id, state);
        }
        return (T) state;
    }

    private <T extends class_18> T read(class_18.class_8645<T> type, String id) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file(id))))) {
            class_2487 root = class_2507.method_10627(in);
            return type.deserializer().apply(root.method_10562("data"), registries.get());
        } catch (IOException e) {
            // An unreadable file throws here, while the game logs the error and creates a fresh
            // state instead.
            throw new UncheckedIOException("Could not read saved data " + file(id), e);
        }
    }

    /** Writes every dirty state to its file (through a temporary file) and marks it clean. */
    public void method_125() {
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            class_18 state = entry.getValue();
            if (!state.isDirty()) continue;
            class_2487 root = new class_2487();
            // Only the data tag is written; the game's files also hold a DataVersion entry.
            root.method_10566("data", state.method_75(new class_2487(), registries.get()));
            Path target = file(entry.getKey());
            try {
                Files.createDirectories(directory);
                Path temp = Files.createTempFile(directory, entry.getKey(), ".tmp");
                try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(temp)))) {
                    class_2507.method_10628(root, out);
                }
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not write saved data " + target, e);
            }
            state.method_78(false);
        }
    }

    @Override
    public void close() { method_125(); }
}
