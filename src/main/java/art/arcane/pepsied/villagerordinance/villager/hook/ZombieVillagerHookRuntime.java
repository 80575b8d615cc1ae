/*
 * Tracks loaded zombie villagers by UUID and, on each tick, reshapes their conversion timers from
 * the current cure policy. After a cure it carries discount stacks and biome type from the zombie
 * villager over to the villager that replaces it. The load and unload handlers keep the two
 * tracking maps in step. tick first resolves queued cure snapshots and then scans the tracked
 * entities, telling a newly started conversion from an ongoing one by the conversion flag recorded
 * on the previous pass. When a tracked entity leaves with a conversion starter and no conversion
 * time left, a PendingCureDiscount is queued; later ticks search near its position for the
 * villager and apply it, or drop it after 40 game ticks.
 */
package art.arcane.pepsied.villagerordinance.villager.hook;

import art.arcane.pepsied.villagerordinance.config.VillagerOrdinanceConfigState;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;

import com.mojang.serialization.Dynamic;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1294;
import net.minecraft.class_1641;
import net.minecraft.class_1646;
import net.minecraft.class_238;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_3850;
import net.minecraft.class_3854;
import net.minecraft.class_4136;
import net.minecraft.class_4139;
import net.minecraft.class_6880;

public final class ZombieVillagerHookRuntime {
	/**
	 * Reflective handles are resolved once, at class initialization. The copy and
	 * load-from-dynamic methods may resolve to null, and their callers throw only when that
	 * storage path is actually reached; the gossip constructor and the required villager-data
	 * lookups throw IllegalStateException during initialization instead.
	 */
	private static final Field VILLAGER_CONVERSION_TIME = resolveZombieVillagerField("villagerConversionTime");
	private static final Field CONVERSION_STARTER = resolveZombieVillagerField("conversionStarter");
	private static final Field GOSSIPS = resolveZombieVillagerField("gossips");
	private static final Field GOSSIP_CONTAINER_ENTRIES = resolveGossipContainerField("gossips");
	private static final Constructor<?> ENTITY_GOSSIPS_CONSTRUCTOR = resolveEntityGossipsConstructor();
	private static final Field ENTITY_GOSSIPS_ENTRIES = resolveEntityGossipsField("entries");
	private static final Method GOSSIP_CONTAINER_COPY = resolveOptionalGossipContainerMethod("copy");
	private static final Method GOSSIP_CONTAINER_LOAD_FROM_DYNAMIC = resolveGossipContainerLoadFromDynamicMethod();
	private static final Method VILLAGER_DATA_TYPE_GETTER = resolveVillagerDataTypeGetter();
	private static final Method VILLAGER_DATA_TYPE_SETTER = resolveVillagerDataTypeSetter();
	/**
	 * Half-width of the cube searched around the zombie villager's last position, so a radius of
	 * 2.0 gives a 4 by 4 by 4 box.
	 */
	private static final double CURED_VILLAGER_SEARCH_RADIUS = 2.0D;
	/**
	 * A snapshot registered at game time 1000 expires at 1040 and is discarded on the first pass
	 * where game time exceeds 1040.
	 */
	private static final long PENDING_CURE_DISCOUNT_TTL_TICKS = 40L;

	/**
	 * Concurrent maps let the tick loops remove entries while iterating over entrySet without a
	 * ConcurrentModificationException.
	 */
	private final Map<UUID, class_1641> trackedZombieVillagers = new ConcurrentHashMap<>();
	/**
	 * The conversion flag seen on the previous pass, used to tell a conversion that just started
	 * from one already running.
	 */
	private final Map<UUID, Boolean> trackedConvertingStates = new ConcurrentHashMap<>();
	/**
	 * Keyed by zombie villager UUID, so each zombie villager has at most one queued snapshot.
	 */
	private final Map<UUID, PendingCureDiscount> pendingCureDiscounts = new ConcurrentHashMap<>();

	public void handleZombieVillagerLoad(class_1641 zombieVillager) {
		Objects.requireNonNull(zombieVillager, "zombieVillager");
		UUID zombieVillagerUuid = zombieVillager.method_5667();
		this.trackedZombieVillagers.put(zombieVillagerUuid, zombieVillager);
		// Recording the current flag at load makes the first tick treat an already-converting
		// entity as ongoing, so its timer isn't re-rolled as a new conversion.
		this.trackedConvertingStates.put(zombieVillagerUuid, zombieVillager.method_7198());

		if (!zombieVillager.method_7198()) {
			return;
		}

		applyLoadedConversionPolicy(zombieVillager, currentPolicy());
	}

	public void handleZombieVillagerUnload(class_1641 zombieVillager) {
		Objects.requireNonNull(zombieVillager, "zombieVillager");
		UUID zombieVillagerUuid = zombieVillager.method_5667();
		// Registration happens before the maps are cleared, while the entity's fields can still be
		// read; registerPendingCureDiscount itself decides whether this exit counts as a cure.
		registerPendingCureDiscount(zombieVillagerUuid, zombieVillager, currentPolicy());
		this.trackedZombieVillagers.remove(zombieVillagerUuid);
		this.trackedConvertingStates.remove(zombieVillagerUuid);
	}

	public void tick() {
		ZombieVillagerCurePolicy policy = currentPolicy();
		// Snapshots are resolved before the scan, so one queued during this pass is first looked
		// up on the next tick.
		applyPendingCureDiscounts(policy);

		for (var entry : this.trackedZombieVillagers.entrySet()) {
			class_1641 zombieVillager = entry.getValue();
			// A removed or non-living entry may be the cure finishing, so it is offered for a
			// snapshot before it is untracked.
			if (zombieVillager.method_31481() || !zombieVillager.method_5805()) {
				registerPendingCureDiscount(entry.getKey(), zombieVillager, policy);
				this.trackedZombieVillagers.remove(entry.getKey());
				this.trackedConvertingStates.remove(entry.getKey());
				continue;
			}

			boolean converting = zombieVillager.method_7198();
			// put returns the previous flag, which is false, or null if no entry exists, for a
			// conversion that started since the last pass.
			Boolean wasConverting = this.trackedConvertingStates.put(entry.getKey(), converting);
			if (!converting) {
				continue;
			}

			if (!Boolean.TRUE.equals(wasConverting)) {
				applyNewConversionPolicy(zombieVillager, policy);
				continue;
			}

			applyOngoingConversionPolicy(zombieVillager, policy);
		}
	}

	public void clear() {
		this.pendingCureDiscounts.clear();
		this.trackedZombieVillagers.clear();
		this.trackedConvertingStates.clear();
	}

	private void applyPendingCureDiscounts(ZombieVillagerCurePolicy policy) {
		for (var entry : this.pendingCureDiscounts.entrySet()) {
			PendingCureDiscount pending = entry.getValue();
			// Expired snapshots are dropped, as are those whose level reports method_8608.
			if (pending.serverLevel().method_8608() || pending.serverLevel().method_8510() > pending.expiresAtGameTime()) {
				this.pendingCureDiscounts.remove(entry.getKey());
				continue;
			}

			class_1646 villager = findCuredVillager(pending);
			// No matching villager yet: the snapshot stays queued and is retried each tick until
			// it expires.
			if (villager == null) {
				continue;
			}

			// Each apply step checks its own policy flag, so a snapshot queued for one feature
			// leaves the other untouched.
			applyPreservedBiomeType(villager, pending, policy);
			applyStackableCureDiscount(villager, pending, policy);
			// Removing the snapshot after a single application keeps the discount from being
			// rewritten on every later tick.
			this.pendingCureDiscounts.remove(entry.getKey());
		}
	}

	// Prefers villagers still carrying the cure's nausea effect, then the one closest to where the zombie villager was.
	private class_1646 findCuredVillager(PendingCureDiscount pending) {
		class_238 searchBox = new class_238(
				pending.centerX() - CURED_VILLAGER_SEARCH_RADIUS,
				pending.centerY() - CURED_VILLAGER_SEARCH_RADIUS,
				pending.centerZ() - CURED_VILLAGER_SEARCH_RADIUS,
				pending.centerX() + CURED_VILLAGER_SEARCH_RADIUS,
				pending.centerY() + CURED_VILLAGER_SEARCH_RADIUS,
				pending.centerZ() + CURED_VILLAGER_SEARCH_RADIUS
		);

		// Candidates pass the same two liveness checks that tick uses for tracked zombie
		// villagers.
		return pending.serverLevel().method_8390(
				class_1646.class,
				searchBox,
				villager -> villager.method_5805() && !villager.method_31481()
		).stream()
				.sorted((left, right) -> {
					boolean leftConfused = left.method_6059(class_1294.field_5916);
					boolean rightConfused = right.method_6059(class_1294.field_5916);
					if (leftConfused != rightConfused) {
						return leftConfused ? -1 : 1;
					}

					// Ties on the effect are broken by method_5649 measured from the snapshot
					// position.
					return Double.compare(
							left.method_5649(pending.centerX(), pending.centerY(), pending.centerZ()),
							right.method_5649(pending.centerX(), pending.centerY(), pending.centerZ())
					);
				})
				.findFirst()
				.orElse(null);
	}

	private void applyStackableCureDiscount(class_1646 villager, PendingCureDiscount pending, ZombieVillagerCurePolicy policy) {
		if (!policy.stackableDiscountsEnabled()) {
			return;
		}

		int targetStacks = policy.targetDiscountStacksAfterCure(pending.previousDiscountStacks());
		// The returned map is the villager's own gossip storage, so the puts below change the
		// villager directly.
		Object2IntMap<class_4139> playerGossips = writablePlayerGossips(villager.method_21651(), pending.playerUuid());
		// Both values overwrite any existing entries for this player rather than adding to them,
		// so the result depends only on targetStacks.
		playerGossips.put(class_4139.field_18427, policy.majorPositiveRawValueForStacks(targetStacks));
		playerGossips.put(class_4139.field_18426, policy.minorPositiveRawValueForStacks(targetStacks));
	}

	// A zombie villager leaving with a conversion starter and no conversion time left has just been cured.
	private void registerPendingCureDiscount(UUID zombieVillagerUuid, class_1641 zombieVillager, ZombieVillagerCurePolicy policy) {
		// The containsKey guard stops the unload path from replacing a snapshot that tick already
		// queued for the same UUID.
		if ((!policy.stackableDiscountsEnabled() && !policy.preserveZombieVillagerBiomeTypeOnCure())
				|| this.pendingCureDiscounts.containsKey(zombieVillagerUuid)) {
			return;
		}

		if (!(zombieVillager.method_37908() instanceof class_3218 serverLevel)) {
			return;
		}

		UUID conversionStarter = readConversionStarter(zombieVillager);
		// A null starter means no player started the conversion; a positive time means the entity
		// left before the conversion finished.
		if (conversionStarter == null || readConversionTime(zombieVillager) > 0) {
			return;
		}

		this.pendingCureDiscounts.put(zombieVillagerUuid, new PendingCureDiscount(
				serverLevel,
				zombieVillager.method_23317(),
				zombieVillager.method_23318(),
				zombieVillager.method_23321(),
				conversionStarter,
				previousDiscountStacks(zombieVillager, conversionStarter, policy),
				preservedVillagerBiomeType(zombieVillager, policy),
				serverLevel.method_8510() + PENDING_CURE_DISCOUNT_TTL_TICKS));
	}

	private void applyPreservedBiomeType(class_1646 villager, PendingCureDiscount pending, ZombieVillagerCurePolicy policy) {
		if (!policy.preserveZombieVillagerBiomeTypeOnCure() || pending.preservedVillagerBiomeType() == null) {
			return;
		}

		try {
			// The invoked method's return value is what gets passed back to the villager, which
			// works whether the resolved form mutates the data or returns a new one.
			class_3850 updatedVillagerData = (class_3850) VILLAGER_DATA_TYPE_SETTER.invoke(
					villager.method_7231(),
					pending.preservedVillagerBiomeType());
			villager.method_7195(updatedVillagerData);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to restore cured villager biome type", exception);
		}
	}

	private int previousDiscountStacks(class_1641 zombieVillager, UUID playerUuid, ZombieVillagerCurePolicy policy) {
		Object storedGossips = readStoredGossips(zombieVillager);
		// With no stored gossips, the snapshot counts zero previous stacks.
		if (storedGossips == null) {
			return 0;
		}

		// The stack count is read from a copy or a freshly loaded container, never from the zombie
		// villager's own stored object.
		class_4136 gossipContainer = copyStoredGossips(storedGossips);

		Object2IntMap<class_4139> playerGossips = gossipContainer.method_35120().get(playerUuid);
		if (playerGossips == null) {
			return 0;
		}

		// Missing entries count as 0, so a player with only one gossip kind still yields an
		// inferred count.
		return policy.inferExistingDiscountStacks(
				playerGossips.getOrDefault(class_4139.field_18427, 0),
				playerGossips.getOrDefault(class_4139.field_18426, 0));
	}

	private Object preservedVillagerBiomeType(class_1641 zombieVillager, ZombieVillagerCurePolicy policy) {
		if (!policy.preserveZombieVillagerBiomeTypeOnCure()) {
			return null;
		}

		try {
			// Kept as Object because the getter that resolved may return a different type,
			// depending on which VillagerData method exists.
			return VILLAGER_DATA_TYPE_GETTER.invoke(zombieVillager.method_7231());
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to read ZombieVillager biome type", exception);
		}
	}

	private void applyLoadedConversionPolicy(class_1641 zombieVillager, ZombieVillagerCurePolicy policy) {
		if (policy.instantCure()) {
			setConversionTime(zombieVillager, 0);
			return;
		}

		// A timer loaded from saved state is passed through the policy's clamp rather than
		// re-rolled.
		setConversionTime(zombieVillager, policy.clampOngoingTicks(readConversionTime(zombieVillager)));
	}

	private void applyNewConversionPolicy(class_1641 zombieVillager, ZombieVillagerCurePolicy policy) {
		if (policy.instantCure()) {
			setConversionTime(zombieVillager, 0);
			return;
		}

		// With a minimum of 100 and a maximum of 300, range is 200 and the draw bound is 201; if
		// the minimum exceeds the maximum, range becomes 0 and no draw is made.
		int range = Math.max(0, policy.maximumCureTicks() - policy.minimumCureTicks());
		int randomOffset = range == 0 ? 0 : zombieVillager.method_59922().method_43048(range + 1);
		setConversionTime(zombieVillager, policy.configuredStartTicks(randomOffset));
	}

	private void applyOngoingConversionPolicy(class_1641 zombieVillager, ZombieVillagerCurePolicy policy) {
		if (policy.instantCure()) {
			setConversionTime(zombieVillager, 0);
			return;
		}

		int currentConversionTime = readConversionTime(zombieVillager);
		// Only timers above the maximum are lowered; a timer already below the minimum is left as
		// it is.
		if (currentConversionTime > policy.maximumCureTicks()) {
			setConversionTime(zombieVillager, policy.maximumCureTicks());
		}
	}

	private ZombieVillagerCurePolicy currentPolicy() {
		// The policy is rebuilt from the config state on every call, so a config change takes
		// effect on the next tick.
		return ZombieVillagerCurePolicy.fromGameplay(VillagerOrdinanceConfigState.gameplay());
	}

	private int readConversionTime(class_1641 zombieVillager) {
		try {
			return VILLAGER_CONVERSION_TIME.getInt(zombieVillager);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to read ZombieVillager conversion time", exception);
		}
	}

	private UUID readConversionStarter(class_1641 zombieVillager) {
		try {
			return (UUID) CONVERSION_STARTER.get(zombieVillager);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to read ZombieVillager conversion starter", exception);
		}
	}

	private Object readStoredGossips(class_1641 zombieVillager) {
		try {
			return GOSSIPS.get(zombieVillager);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to read ZombieVillager stored gossips", exception);
		}
	}

	// The stored gossips are either a live container or a serialized tag, depending on the game version.
	private class_4136 copyStoredGossips(Object storedGossips) {
		if (storedGossips instanceof class_4136 gossipContainer) {
			return invokeGossipContainerCopy(gossipContainer);
		}

		if (storedGossips instanceof class_2520 tag) {
			class_4136 gossipContainer = new class_4136();
			invokeGossipContainerLoadFromDynamic(gossipContainer, new Dynamic<>(class_2509.field_11560, tag));
			return gossipContainer;
		}

		throw new IllegalStateException("Unsupported ZombieVillager gossip storage type: " + storedGossips.getClass().getName());
	}

	private class_4136 invokeGossipContainerCopy(class_4136 gossipContainer) {
		if (GOSSIP_CONTAINER_COPY == null) {
			throw new IllegalStateException("Failed to resolve GossipContainer#copy");
		}

		try {
			return (class_4136) GOSSIP_CONTAINER_COPY.invoke(gossipContainer);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to invoke GossipContainer#copy", exception);
		}
	}

	private void invokeGossipContainerLoadFromDynamic(class_4136 gossipContainer, Dynamic<class_2520> storedGossips) {
		if (GOSSIP_CONTAINER_LOAD_FROM_DYNAMIC == null) {
			throw new IllegalStateException("Failed to resolve GossipContainer dynamic load method");
		}

		try {
			GOSSIP_CONTAINER_LOAD_FROM_DYNAMIC.invoke(gossipContainer, storedGossips);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to invoke GossipContainer dynamic load method", exception);
		}
	}

	@SuppressWarnings("unchecked")
	private Object2IntMap<class_4139> writablePlayerGossips(class_4136 gossipContainer, UUID playerUuid) {
		try {
			// This is the container's own map, so an EntityGossips inserted below becomes part of
			// the villager's gossip for that player.
			Map<UUID, Object> entriesByPlayer = (Map<UUID, Object>) GOSSIP_CONTAINER_ENTRIES.get(gossipContainer);
			Object entityGossips = entriesByPlayer.get(playerUuid);
			if (entityGossips == null) {
				entityGossips = ENTITY_GOSSIPS_CONSTRUCTOR.newInstance();
				entriesByPlayer.put(playerUuid, entityGossips);
			}

			return (Object2IntMap<class_4139>) ENTITY_GOSSIPS_ENTRIES.get(entityGossips);
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to access Villager gossip entries", exception);
		}
	}

	private void setConversionTime(class_1641 zombieVillager, int conversionTime) {
		try {
			// Negative inputs are stored as 0.
			VILLAGER_CONVERSION_TIME.setInt(zombieVillager, Math.max(0, conversionTime));
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to set ZombieVillager conversion time", exception);
		}
	}

	private static Field resolveZombieVillagerField(String name) {
		return RuntimeReflectionResolver.resolveDeclaredField(class_1641.class, name);
	}

	private static Field resolveGossipContainerField(String name) {
		return RuntimeReflectionResolver.resolveDeclaredField(class_4136.class, name);
	}

	private static Constructor<?> resolveEntityGossipsConstructor() {
		try {
			Class<?> entityGossipsClass = RuntimeReflectionResolver.resolveClass("net.minecraft.world.entity.ai.gossip.GossipContainer$EntityGossips");
			Constructor<?> constructor = entityGossipsClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor;
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Failed to resolve GossipContainer$EntityGossips constructor", exception);
		}
	}

	private static Field resolveEntityGossipsField(String name) {
		Class<?> entityGossipsClass = RuntimeReflectionResolver.resolveClass("net.minecraft.world.entity.ai.gossip.GossipContainer$EntityGossips");
		return RuntimeReflectionResolver.resolveDeclaredField(entityGossipsClass, name);
	}

	private static Method resolveOptionalGossipContainerMethod(String name, Class<?>... parameterTypes) {
		try {
			return RuntimeReflectionResolver.resolveDeclaredMethod(class_4136.class, name, parameterTypes);
		} catch (IllegalStateException exception) {
			return null;
		}
	}

	// The dynamic load method is named differently across game versions.
	private static Method resolveGossipContainerLoadFromDynamicMethod() {
		Method method = resolveOptionalGossipContainerMethod("update", Dynamic.class);
		return method != null ? method : resolveOptionalGossipContainerMethod("deserialize", Dynamic.class);
	}

	private static Method resolveVillagerDataTypeGetter() {
		// getType is tried first; if it is missing, type is required.
		Method method = resolveOptionalVillagerDataMethod("getType");
		return method != null ? method : requireVillagerDataMethod("type");
	}

	private static Method resolveVillagerDataTypeSetter() {
		// setType taking class_3854 is tried first; if it is missing, withType taking class_6880
		// is required.
		Method method = resolveOptionalVillagerDataMethod("setType", class_3854.class);
		return method != null ? method : requireVillagerDataMethod("withType", class_6880.class);
	}

	private static Method resolveOptionalVillagerDataMethod(String name, Class<?>... parameterTypes) {
		try {
			return RuntimeReflectionResolver.resolveDeclaredMethod(class_3850.class, name, parameterTypes);
		} catch (IllegalStateException exception) {
			return null;
		}
	}

	private static Method requireVillagerDataMethod(String name, Class<?>... parameterTypes) {
		Method method = resolveOptionalVillagerDataMethod(name, parameterTypes);
		if (method == null) {
			throw new IllegalStateException("Failed to resolve VillagerData#" + name);
		}

		return method;
	}

	/**
	 * Snapshot of a cured zombie villager's level, position, curing player, previous stacks, biome
	 * type and expiry; the compact constructor rejects a null level or player and raises negative
	 * stack counts to 0.
	 */
	private record PendingCureDiscount(
			class_3218 serverLevel,
			double centerX,
			double centerY,
			double centerZ,
			UUID playerUuid,
			int previousDiscountStacks,
			Object preservedVillagerBiomeType,
			long expiresAtGameTime
	) {
		private PendingCureDiscount {
			Objects.requireNonNull(serverLevel, "serverLevel");
			Objects.requireNonNull(playerUuid, "playerUuid");
			previousDiscountStacks = Math.max(0, previousDiscountStacks);
		}
	}
}
