/*
 * Decides, for one request and one policy, whether a villager's nitwit state becomes unemployed.
 * It keeps no state and only computes a new result record. It checks prevention of new nitwits
 * first, then conversion of existing ones, and otherwise leaves the villager unchanged.
 */
package art.arcane.pepsied.villagerordinance.villager.nitwit;

import java.util.Objects;

public final class NitwitPolicyService {
    public NitwitPolicyResult apply(
        final NitwitPolicyRequest request,
        final NitwitPolicy policy
    ) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(policy, "policy");

        // Prevention needs all three flags, and it converts whatever the current profession is, so
        // it takes priority over the existing-nitwit branch.
        if (request.newNitwitWouldAppear()
            && request.preventionAllowed()
            && policy.preventNewNitwits()) {
            return new NitwitPolicyResult(
                NitwitPolicyStatus.PREVENTED_NEW_NITWIT,
                "Nitwit creation was prevented at "
                    + describeHook(request.hook())
                    + " and converted to unemployed without running detrain logic.",
                request.villagerState().convertToUnemployed(),
                true
            );
        }

        // Reached only when prevention did not apply; it converts only a villager whose
        // professionId is exactly minecraft:nitwit.
        if (request.villagerState().isNitwit() && policy.convertExistingNitwitsToUnemployed()) {
            return new NitwitPolicyResult(
                NitwitPolicyStatus.CONVERTED_EXISTING_NITWIT,
                "Existing nitwit was converted to unemployed at "
                    + describeHook(request.hook())
                    + " without running detrain logic.",
                request.villagerState().convertToUnemployed(),
                true
            );
        }

        // In every other case the original state comes back unchanged, with converted set to
        // false.
        return new NitwitPolicyResult(
            NitwitPolicyStatus.NO_ACTION,
            "Nitwit policy left the villager unchanged at " + describeHook(request.hook()) + ".",
            request.villagerState(),
            false
        );
    }

    private String describeHook(final NitwitPolicyHook hook) {
        // This switch expression has no default, so adding a hook constant requires a new case
        // here.
        return switch (hook) {
            case SPAWN_OR_JOIN_WORLD -> "spawn/join-world";
            case MATURATION -> "maturation";
            case CHUNK_OR_ENTITY_LOAD -> "chunk/entity load";
        };
    }
}
