/*
 * Decides whether a player may deal with a given villager under the menu they currently have open.
 * On the logical client the answer comes from the client sync state. On the server it comes from a
 * map that holds at most one session per player; approve calls overwrite that session and clear
 * calls remove it. A session stored with -1 is pending and matches any container id, while any
 * other session must match the player's current container id as well as the villager UUID.
 */
package art.arcane.pepsied.villagerordinance.network;

import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.network.sync.VillagerOrdinanceClientSyncState;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;

public final class RemoteMerchantValidityAccess {
    /**
     * Marks a pending session that matches whatever container id the player has open.
     */
    private static final int ANY_CONTAINER_ID = -1;

    /**
     * Keyed by player UUID, so a new approval for a player replaces their earlier session.
     */
    private static final Map<UUID, ServerRemoteMerchantSession> SERVER_REMOTE_SESSIONS = new ConcurrentHashMap<>();

    private RemoteMerchantValidityAccess() {
    }

    public static boolean allows(class_1657 player, UUID villagerUuid) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(villagerUuid, "villagerUuid");

        // This is the id of the menu the player has open, and a bound session must match it.
        int containerId = player.field_7512.field_7763;
        if (player.method_37908().method_8608()) {
            return VillagerOrdinanceClientSyncState.remoteMerchantValidityAllowed(villagerUuid, containerId);
        }
        return serverAllows(player.method_5667(), villagerUuid, containerId);
    }

    public static void approveServer(UUID playerUuid, VillagerTarget villager, int containerId) {
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(villager, "villager");
        if (containerId < 0) {
            throw new IllegalArgumentException("containerId must be >= 0");
        }
        SERVER_REMOTE_SESSIONS.put(playerUuid, new ServerRemoteMerchantSession(villager, containerId));
    }

    public static void approveServerPending(UUID playerUuid, VillagerTarget villager) {
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(villager, "villager");
        SERVER_REMOTE_SESSIONS.put(playerUuid, new ServerRemoteMerchantSession(villager, ANY_CONTAINER_ID));
    }

    public static void clearServerPlayer(UUID playerUuid) {
        Objects.requireNonNull(playerUuid, "playerUuid");
        SERVER_REMOTE_SESSIONS.remove(playerUuid);
    }

    public static void clearServerVillager(UUID villagerUuid) {
        Objects.requireNonNull(villagerUuid, "villagerUuid");
        // Drops the session of every player whose session targets this villager.
        SERVER_REMOTE_SESSIONS.entrySet().removeIf(entry -> entry.getValue().villager().villagerUuid().equals(villagerUuid));
    }

    public static boolean serverAllows(UUID playerUuid, UUID villagerUuid, int containerId) {
        Objects.requireNonNull(playerUuid, "playerUuid");
        Objects.requireNonNull(villagerUuid, "villagerUuid");

        ServerRemoteMerchantSession session = SERVER_REMOTE_SESSIONS.get(playerUuid);
        // For example, a pending session for villager V allows V under container 3 or 7, while a
        // session bound to 3 allows V only while container 3 is open.
        return session != null
                && (session.containerId() == ANY_CONTAINER_ID || session.containerId() == containerId)
                && session.villager().villagerUuid().equals(villagerUuid);
    }

    public static Map<UUID, ServerRemoteMerchantSession> serverSessionsSnapshot() {
        // Returns an immutable copy, so callers cannot change the live sessions through it.
        return Map.copyOf(SERVER_REMOTE_SESSIONS);
    }

    public record ServerRemoteMerchantSession(VillagerTarget villager, int containerId) {
        public ServerRemoteMerchantSession {
            Objects.requireNonNull(villager, "villager");
            // Accepts -1 for pending sessions and rejects anything lower.
            if (containerId < ANY_CONTAINER_ID) {
                throw new IllegalArgumentException("containerId must be >= 0");
            }
        }
    }
}
