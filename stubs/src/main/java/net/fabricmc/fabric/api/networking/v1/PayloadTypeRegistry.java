// Stand-in for Fabric API's PayloadTypeRegistry: holds, per direction, the codec registered for each payload type id,
// and moves a payload through it (encode into a fresh class_9129, decode back) for the in-process network.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Only the play registries here; Fabric API also has configurationC2S() and configurationS2C().
 */
public interface PayloadTypeRegistry<B extends class_2540> {
    static PayloadTypeRegistry<class_9129> playC2S() {
        return Codecs.C2S;
    }

    static PayloadTypeRegistry<class_9129> playS2C() {
        return Codecs.S2C;
    }

    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    /** The registry of one direction; transfer() is what the in-process connection calls. */
    final class Codecs implements PayloadTypeRegistry<class_9129> {
        public static final Codecs C2S = new Codecs("C2S");
        public static final Codecs S2C = new Codecs("S2C");
        private final String direction;
        private final Map<class_8710.class_9154<?>, class_8710.class_9155<? super class_9129, ?>> types = new LinkedHashMap<>();

        private Codecs(String direction) {
            this.direction = direction;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends class_8710> class_8710.class_9155<? super class_9129, T> register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
            if (types.containsKey(id)) {
                throw new IllegalArgumentException(direction + " payload type already registered: " + id);
            }
            class_8710.class_9155<? super class_9129, T> type = new class_8710.class_9155<>(id, (class_9139<class_9129, T>) codec);
            types.put(id, type);
            return type;
        }

        /** Encodes the payload with its registered codec into a fresh buffer and decodes a new payload from it. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public class_8710 transfer(class_8710 payload) {
            class_8710.class_9155 type = types.get(payload.method_56479());
            if (type == null) {
                throw new IllegalArgumentException("No " + direction + " codec registered for payload type " + payload.method_56479());
            }
            class_9139 codec = type.codec();
            class_9129 buffer = new class_9129(Unpooled.buffer());
            codec.encode(payload, buffer);
            return (class_8710) codec.decode(buffer);
        }
    }
}
