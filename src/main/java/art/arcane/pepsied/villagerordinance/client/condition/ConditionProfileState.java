package art.arcane.pepsied.villagerordinance.client.condition;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A named, saved condition tree. The model is mutable, so the collection stores copies and hands
 * out this record for reading.
 */
@Environment(EnvType.CLIENT)
public record ConditionProfileState(String name, ConditionEditorModel model) {
    /**
     * Both parts are required. The record keeps the model it is given and does not copy it.
     */
    public ConditionProfileState {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(model, "model");
    }

    public String summary() {
        return model.summary();
    }
}
