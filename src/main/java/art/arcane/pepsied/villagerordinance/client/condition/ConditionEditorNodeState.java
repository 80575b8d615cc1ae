package art.arcane.pepsied.villagerordinance.client.condition;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A child row of an editor group. Sealed so the model, formatter and payload builder can handle
 * groups and conditions exhaustively.
 */
@Environment(EnvType.CLIENT)
public sealed interface ConditionEditorNodeState permits ConditionGroupState, ConditionEntryState {

    /**
     * A disabled node stays in the editor but is left out of the payload, so it can be switched
     * back on without being rebuilt.
     */
    boolean enabled();

    /**
     * Only flips the flag; children and fields are kept, so switching back restores them.
     */
    void toggleEnabled();

    String summary();
}
