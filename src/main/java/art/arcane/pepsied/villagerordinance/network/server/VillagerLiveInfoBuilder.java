/*
 * Builds a VillagerInfoState for one villager and an optional player by collecting breeding, work,
 * restock, iron golem, reputation, pricing and inventory details into numbers and display strings.
 * build calls one private collector for each section and passes the WorkInfo result into
 * restockInfo, so the work check must run first. Several villager fields are read reflectively
 * through Field handles that are resolved once when the class initializes. The only mutable state
 * is a per-villager cache of workstation pathing results, reused for up to 20 ticks and dropped
 * through evict or clear.
 */
package art.arcane.pepsied.villagerordinance.network.server;

import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.network.model.VillagerInfoState;
import art.arcane.pepsied.villagerordinance.network.model.VillagerTarget;
import art.arcane.pepsied.villagerordinance.offer.ItemStackSnapshot;
import art.arcane.pepsied.villagerordinance.platform.RuntimeReflectionResolver;
import art.arcane.pepsied.villagerordinance.villager.hook.IronGolemSpawnHandler;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_11;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3852;
import net.minecraft.class_4139;
import net.minecraft.class_4140;
import net.minecraft.class_4153;
import net.minecraft.class_4158;
import net.minecraft.class_4208;
import net.minecraft.class_6880;
import net.minecraft.class_7477;
import net.minecraft.class_7923;

final class VillagerLiveInfoBuilder {
	/**
	 * How long after the memory stored under field_19385 golemSleepInfo still counts the villager
	 * as having slept recently. It equals TICKS_PER_DAY but is a separate constant.
	 */
	private static final long GOLEM_SLEEP_WINDOW_TICKS = 24000L;
	/**
	 * Day length in dayTime units; restockInfo and ticksUntilNextDayBoundary use it to find which
	 * day a time falls in.
	 */
	private static final long TICKS_PER_DAY = 24000L;
	/**
	 * Maximum age in game ticks for a stored pathing result to be reused; the bound is inclusive,
	 * so the result is reused for 21 distinct tick values.
	 */
	private static final long WORKSTATION_REACHABILITY_CACHE_TTL_TICKS = 20L;
	/**
	 * Resolved once at class initialization and then read through intField or longField. The three
	 * resolved here are required, unlike the optional field below.
	 */
	private static final Field FOOD_LEVEL_FIELD = resolveVillagerField("foodLevel");
	private static final Field LAST_RESTOCK_GAME_TIME_FIELD = resolveVillagerField("lastRestockGameTime");
	private static final Field NUMBER_OF_RESTOCKS_TODAY_FIELD = resolveVillagerField("numberOfRestocksToday");
	/**
	 * May be null; restockInfo then never detects a day change and uses the stored restock
	 * counters as they are.
	 */
	private static final Field LAST_RESTOCK_CHECK_DAY_TIME_FIELD =
			VillagerRuntimeCompat.resolveOptionalVillagerField("lastRestockCheckDayTime");
	/**
	 * Keyed by villager UUID, with one entry per villager. A fresh path check overwrites the
	 * entry, and entries are removed only by evict or clear.
	 */
	private final Map<UUID, WorkstationReachabilityCache> workstationReachabilityCache = new ConcurrentHashMap<>();

	/**
	 * villager and target must be non-null; player may be null, in which case the reputation and
	 * pricing sections return placeholder lines. The two action flags are passed through
	 * unchanged.
	 */
	VillagerInfoState build(
			class_1646 villager,
			VillagerTarget target,
			class_3222 player,
			boolean emptyInventoryActionEnabled,
			boolean pickupActionEnabled
	) {
		Objects.requireNonNull(villager, "villager");
		Objects.requireNonNull(target, "target");

		BreedingInfo breedingInfo = breedingInfo(villager);
		WorkInfo workInfo = workInfo(villager);
		// Needs the WorkInfo computed just above so the restock status can mention blocked
		// workstation pathing.
		RestockInfo restockInfo = restockInfo(villager, workInfo);
		List<String> ironGolemInfoLines = ironGolemInfoLines(villager);
		ReputationInfo reputationInfo = reputationInfo(villager, player);
		List<String> pricingBreakdownLines = pricingBreakdownLines(villager, player);
		List<ItemStackSnapshot> inventorySlots = inventorySlots(villager);

		return new VillagerInfoState(
				target,
				breedingInfo.willingToBreed(),
				breedingInfo.cooldownSeconds(),
				breedingInfo.babyGrowthSeconds(),
				breedingInfo.missingRequirements(),
				workInfo.canWorkAtWorkstation(),
				workInfo.status(),
				restockInfo.secondsUntilReady(),
				restockInfo.status(),
				ironGolemInfoLines,
				reputationInfo.totalReputation(),
				reputationInfo.gossipLines(),
				pricingBreakdownLines,
				inventorySlots,
				emptyInventoryActionEnabled,
				pickupActionEnabled
		);
	}

	/**
	 * A positive method_5618 value is read as breeding cooldown and a negative one as baby growth
	 * time, each rounded up to whole seconds. The villager is willing to breed only when no
	 * requirement is added below.
	 */
	private BreedingInfo breedingInfo(class_1646 villager) {
		List<String> missingRequirements = new ArrayList<>();
		int age = villager.method_5618();
		long cooldownSeconds = age > 0 ? ticksToSecondsCeil(age) : 0L;
		// Widening to long before negating keeps Integer.MIN_VALUE from overflowing back to a
		// negative value.
		long babyGrowthSeconds = age < 0 ? ticksToSecondsCeil(-(long) age) : 0L;
		// Stored food plus inventory food. For example, a stored level of 4 plus two items worth 4
		// points each reaches 12 and meets the threshold below.
		int totalFoodPoints = foodLevel(villager) + countFoodPointsInInventory(villager);
		ChildBedCapacityInfo childBedCapacity = childBedCapacity(villager);

		// The else-if means a baby never also gets the cooldown message, even though its age value
		// is negative anyway.
		if (villager.method_6109()) {
			missingRequirements.add("Villager is a baby.");
		} else if (age > 0) {
			missingRequirements.add("Breeding cooldown active (" + cooldownSeconds + "s remaining).");
		}

		if (villager.method_6113()) {
			missingRequirements.add("Villager is sleeping.");
		}

		if (totalFoodPoints < 12) {
			missingRequirements.add("Needs more food (" + totalFoodPoints + "/12 food points).");
		}

		// The villager's own bed use is counted: the nearby count includes this villager, so 5
		// beds and 5 villagers report no capacity.
		if (!childBedCapacity.hasCapacity()) {
			missingRequirements.add(
					"No vacant bed for a child (beds: " + childBedCapacity.homeBedCount()
							+ ", villagers: " + childBedCapacity.nearbyVillagerCount() + ")."
			);
		}

		return new BreedingInfo(
				missingRequirements.isEmpty(),
				cooldownSeconds,
				babyGrowthSeconds,
				List.copyOf(missingRequirements)
		);
	}

	/**
	 * Runs the checks in a fixed order and returns the first failure's message. Only the last step
	 * does pathfinding, and it goes through the reachability cache.
	 */
	private WorkInfo workInfo(class_1646 villager) {
		class_3852 profession = villager.method_7231().method_16924();
		if (profession == class_3852.field_17051) {
			return new WorkInfo(false, "Villager is unemployed.");
		}
		if (profession == class_3852.field_17062) {
			return new WorkInfo(false, "Villager is a nitwit and cannot work.");
		}

		Optional<class_4208> jobSite = villager.method_18868().method_18904(class_4140.field_18439);
		if (jobSite.isEmpty()) {
			return new WorkInfo(false, "No job site is linked.");
		}

		class_4208 globalPos = jobSite.get();
		// The dimension check must come before the lookup below, because the POI lookup only
		// searches the villager's own level.
		if (!villager.method_37908().method_27983().equals(globalPos.comp_2207())) {
			return new WorkInfo(false, "Linked job site is in another dimension.");
		}

		class_3218 level = serverLevel(villager);
		Optional<class_6880<class_4158>> jobSiteType = level.method_19494().method_19132(globalPos.comp_2208());
		if (jobSiteType.isEmpty()) {
			return new WorkInfo(false, "Linked workstation no longer exists.");
		}

		if (!profession.comp_819().test(jobSiteType.get())) {
			return new WorkInfo(false, "Linked workstation does not match the villager's profession.");
		}

		// The acceptable distance to the workstation comes from the POI type's comp_817 value, so
		// the cache key includes this range as well as the position.
		boolean canReach = canReachPoi(villager, globalPos.comp_2208(), jobSiteType.get().comp_349().comp_817());
		if (!canReach) {
			return new WorkInfo(false, "Villager cannot path to workstation @ " + blockPosText(globalPos.comp_2208()) + ".");
		}

		return new WorkInfo(true, "Villager can path to workstation @ " + blockPosText(globalPos.comp_2208()) + ".");
	}

	/**
	 * Recomputes restock timing from reflected villager fields. If the day index of dayTime has
	 * advanced past the one stored in lastRestockCheckDayTime, the counters are treated as already
	 * reset. For example, a stored 23000 (day 0) and a current 24500 (day 1) give zero restocks
	 * today with the last restock at the current game time.
	 */
	private RestockInfo restockInfo(class_1646 villager, WorkInfo workInfo) {
		if (!needsRestock(villager)) {
			return new RestockInfo(0L, "No visible offers currently need restocking.");
		}

		long gameTime = villager.method_37908().method_8510();
		long dayTime = villager.method_37908().method_8532();
		long lastRestockGameTime = longField(villager, LAST_RESTOCK_GAME_TIME_FIELD);
		int restocksToday = intField(villager, NUMBER_OF_RESTOCKS_TODAY_FIELD);
		long lastRestockCheckDayTime =
				LAST_RESTOCK_CHECK_DAY_TIME_FIELD == null ? 0L : longField(villager, LAST_RESTOCK_CHECK_DAY_TIME_FIELD);
		boolean crossedIntoNewDay = LAST_RESTOCK_CHECK_DAY_TIME_FIELD != null
				&& lastRestockCheckDayTime > 0L
				&& dayTime / TICKS_PER_DAY > lastRestockCheckDayTime / TICKS_PER_DAY;
		long effectiveLastRestockGameTime = crossedIntoNewDay ? gameTime : lastRestockGameTime;
		int effectiveRestocksToday = crossedIntoNewDay ? 0 : restocksToday;

		// A restock is allowed when none happened today, or a second one once 2400 ticks have passed.
		boolean windowOpenNow = effectiveRestocksToday == 0
				|| effectiveRestocksToday < 2 && gameTime > effectiveLastRestockGameTime + 2400L;
		if (windowOpenNow) {
			String status = workInfo.canWorkAtWorkstation()
					? "Vanilla restock window is open now."
					: "Restock window is open, but workstation pathing is currently blocked.";
			return new RestockInfo(0L, status);
		}

		// Only one or more restocks today reach this point. Example: one restock at gameTime 1000,
		// now 2000, dayTime 6000 gives a reset of min(11001, 18000) = 11001 and a ready time of
		// min(1401, 11001) = 1401 ticks, shown as 71s.
		long ticksUntilNextDay = ticksUntilNextDayBoundary(dayTime);
		long ticksUntilReset = Math.min(
				Math.max(0L, effectiveLastRestockGameTime + 12001L - gameTime),
				ticksUntilNextDay
		);
		long ticksUntilReady = effectiveRestocksToday < 2
				? Math.min(Math.max(0L, effectiveLastRestockGameTime + 2401L - gameTime), ticksUntilReset)
				: ticksUntilReset;
		String status = effectiveRestocksToday >= 2
				? "Waiting for the next vanilla restock reset."
				: "Waiting for the next vanilla restock window.";
		if (!workInfo.canWorkAtWorkstation()) {
			status += " Workstation pathing is currently blocked.";
		}
		return new RestockInfo(ticksToSecondsCeil(ticksUntilReady), status);
	}

	/**
	 * Gossip types are sorted by their method_15434 string so the lines keep a stable order. Each
	 * line shows the raw value and that value times the type's field_18431 weight; for example,
	 * raw 10 with weight 2 shows "+20".
	 */
	private ReputationInfo reputationInfo(class_1646 villager, class_3222 player) {
		if (player == null) {
			return new ReputationInfo(0, List.of("No player-specific reputation data."));
		}

		UUID playerUuid = player.method_5667();
		int totalReputation = villager.method_20594(player);
		Map<UUID, Object2IntMap<class_4139>> gossipEntries = villager.method_21651().method_35120();
		Object2IntMap<class_4139> playerGossips = gossipEntries.get(playerUuid);
		// The total reputation is still reported when the player has no gossip entry or an empty
		// one.
		if (playerGossips == null || playerGossips.isEmpty()) {
			return new ReputationInfo(totalReputation, List.of("No player-specific gossips."));
		}

		List<class_4139> orderedTypes = playerGossips.object2IntEntrySet().stream()
				.map(Map.Entry::getKey)
				.sorted(Comparator.comparing(class_4139::method_15434))
				.toList();
		List<String> gossipLines = new ArrayList<>(orderedTypes.size());
		for (class_4139 gossipType : orderedTypes) {
			int rawValue = playerGossips.getInt(gossipType);
			int weightedValue = rawValue * gossipType.field_18431;
			gossipLines.add(gossipType.method_15434() + ": raw " + rawValue + ", weighted " + signed(weightedValue));
		}
		return new ReputationInfo(totalReputation, List.copyOf(gossipLines));
	}

	/**
	 * The cooldown is read only when the golem memory is present; otherwise it stays 0, which
	 * recentGolemMemoryStatus reports as inactive.
	 */
	private List<String> ironGolemInfoLines(class_1646 villager) {
		long gameTime = villager.method_37908().method_8510();
		double detectionRange = IronGolemSpawnHandler.spawnDetectionRangeBlocks();
		boolean recentGolemDetected = villager.method_18868().method_18896(class_4140.field_25754);
		long cooldownTicksRemaining = recentGolemDetected
				? villager.method_18868().method_36978(class_4140.field_25754)
				: 0L;
		boolean personalChecksPassed = villager.method_20687(gameTime);
		// Counts every living villager in the search box that passes method_20687, including this
		// one, so the same number fills both the panic and the gossip group lines.
		int eligibleVillagerCount = nearbyEligibleGolemSummoners(villager, detectionRange, gameTime);
		GolemSleepInfo sleepInfo = golemSleepInfo(villager, gameTime);
		List<String> lines = new ArrayList<>();

		lines.add("Spawns Enabled: " + yesNo(IronGolemSpawnHandler.ironGolemSpawnsEnabled()));
		lines.add("Personal Checks: " + yesNo(personalChecksPassed));
		lines.add("Nearby Eligible Villagers: " + eligibleVillagerCount + " (includes this villager when eligible)");
		lines.add("Panic Group: " + eligibleVillagerCount + "/" + IronGolemSpawnHandler.panicRequiredVillagers() + " ready");
		lines.add("Gossip Group: " + eligibleVillagerCount + "/" + IronGolemSpawnHandler.gossipRequiredVillagers() + " ready");
		lines.add("Panic Attempt Interval: " + formatAttemptInterval(IronGolemSpawnHandler.panicSpawnAttemptIntervalTicks()));
		lines.add("Gossip Attempt Interval: " + formatAttemptInterval(IronGolemSpawnHandler.gossipSpawnAttemptIntervalTicks()));
		// A negative value is the sentinel golemSleepInfo returns when no sleep memory exists.
		if (sleepInfo.lastSleptSecondsAgo() < 0L) {
			lines.add("Last Slept: Never recorded.");
		} else {
			lines.add("Last Slept: " + sleepInfo.lastSleptSecondsAgo() + "s ago");
		}
		lines.add("Slept Recently: " + yesNo(sleepInfo.sleptRecently()));
		if (sleepInfo.sleptRecently()) {
			lines.add("Sleep Window Remaining: " + sleepInfo.sleepWindowRemainingSeconds() + "s");
		}
		lines.add("Recent Golem Memory: " + recentGolemMemoryStatus(recentGolemDetected, cooldownTicksRemaining));

		return List.copyOf(lines);
	}

	/**
	 * Long.MAX_VALUE is shown as an unknown expiry, and zero or negative as active with no
	 * countdown. Otherwise ticks are rounded up to seconds; for example, 45 ticks gives "45t / 3s
	 * remaining".
	 */
	static String recentGolemMemoryStatus(boolean memoryPresent, long cooldownTicksRemaining) {
		if (!memoryPresent) {
			return "inactive";
		}
		if (cooldownTicksRemaining == Long.MAX_VALUE) {
			return "active (expiry unavailable)";
		}
		if (cooldownTicksRemaining <= 0L) {
			return "active";
		}
		return cooldownTicksRemaining + "t / " + ((cooldownTicksRemaining + 19L) / 20L) + "s remaining";
	}

	/**
	 * Emits four or five lines per visible offer, numbered from 1. The hero adjustment uses the
	 * player's effect amplifier, with -1 meaning the effect is absent.
	 */
	private List<String> pricingBreakdownLines(class_1646 villager, class_3222 player) {
		if (player == null) {
			return List.of("No player-specific pricing data.");
		}

		if (villager.method_8264().isEmpty()) {
			return List.of("No visible offers to analyze.");
		}

		int playerReputation = villager.method_20594(player);
		class_1293 heroEffect = player.method_6112(class_1294.field_18980);
		int heroAmplifier = heroEffect == null ? -1 : heroEffect.method_5578();
		List<String> lines = new ArrayList<>();
		int offerIndex = 1;
		for (class_1914 offer : villager.method_8264()) {
			int basePrice = offer.method_8246().method_7947();
			int currentPrice = offer.method_19272().method_7947();
			// Splits the price into demand, reputation and hero parts; the rest of the special price is "other".
			int demandAdjustment = Math.max(
					0,
					class_3532.method_15375(basePrice * offer.method_21725() * offer.method_19278())
			);
			int reputationAdjustment = playerReputation == 0
					? 0
					: -class_3532.method_15375(playerReputation * offer.method_19278());
			// Example: base 10 with amplifier 0 gives floor(0.3 × 10) = 3, so -3. The max with 1
			// makes any present effect take at least 1 off.
			int heroAdjustment = heroAmplifier < 0
					? 0
					: -Math.max((int) Math.floor((0.3D + 0.0625D * heroAmplifier) * basePrice), 1);
			int specialPriceDiff = offer.method_19277();
			// Defined as the remainder, so reputation, hero and other always add up exactly to the
			// special price.
			int otherAdjustment = specialPriceDiff - reputationAdjustment - heroAdjustment;
			int unclampedPrice = basePrice + demandAdjustment + specialPriceDiff;

			lines.add("Offer " + offerIndex + " (" + offer.method_8250().method_7964().getString() + ")");
			lines.add("  Base " + basePrice + " -> Current " + currentPrice + " " + offer.method_19272().method_7964().getString());
			lines.add("  Demand " + signed(demandAdjustment) + ", Special " + signed(specialPriceDiff)
					+ " (Rep " + signed(reputationAdjustment) + ", Hero " + signed(heroAdjustment) + ", Other " + signed(otherAdjustment) + ")");
			lines.add("  Uses " + offer.method_8249() + "/" + offer.method_8248()
					+ ", Demand " + offer.method_21725()
					+ ", Multiplier " + String.format(Locale.ROOT, "%.3f", offer.method_19278()));
			// The clamp line appears only when base plus demand plus special differs from the
			// current cost count.
			if (unclampedPrice != currentPrice) {
				lines.add("  Vanilla clamp adjusted " + unclampedPrice + " to " + currentPrice + ".");
			}
			offerIndex++;
		}

		return List.copyOf(lines);
	}

	/**
	 * One snapshot per slot, including empty slots, so list positions match inventory slot
	 * indexes.
	 */
	private List<ItemStackSnapshot> inventorySlots(class_1646 villager) {
		List<ItemStackSnapshot> slots = new ArrayList<>(villager.method_35199().method_5439());
		for (int slot = 0; slot < villager.method_35199().method_5439(); slot++) {
			slots.add(itemStackSnapshot(villager.method_35199().method_5438(slot)));
		}
		return List.copyOf(slots);
	}

	/**
	 * Counts POIs matching the field_39291 tag within 48 blocks of the villager's position under
	 * the field_18489 occupancy filter. It compares that count with living villagers within the
	 * same 48 blocks.
	 */
	private ChildBedCapacityInfo childBedCapacity(class_1646 villager) {
		class_3218 level = serverLevel(villager);
		long homeBedCount = level.method_19494().method_20252(
				poiType -> poiType.method_40225(class_7477.field_39291),
				villager.method_24515(),
				48,
				class_4153.class_4155.field_18489
		);
		int nearbyVillagerCount = countNearbyVillagers(villager, 48.0D);
		return new ChildBedCapacityInfo(
				hasVillageBedCapacityForChild(homeBedCount, nearbyVillagerCount),
				homeBedCount,
				nearbyVillagerCount
		);
	}

	/**
	 * Strictly greater: equal counts mean no bed is left for a child.
	 */
	static boolean hasVillageBedCapacityForChild(long homeBedCount, int nearbyVillagerCount) {
		return homeBedCount > nearbyVillagerCount;
	}

	/**
	 * A zero or negative interval is shown as vanilla timing instead of a tick count.
	 */
	private String formatAttemptInterval(int intervalTicks) {
		if (intervalTicks <= 0) {
			return "vanilla timing";
		}
		return intervalTicks + "t / " + ticksToSecondsCeil(intervalTicks) + "s";
	}

	/**
	 * A null UUID is ignored, not passed to the map.
	 */
	void evict(UUID villagerUuid) {
		if (villagerUuid != null) {
			workstationReachabilityCache.remove(villagerUuid);
		}
	}

	void clear() {
		workstationReachabilityCache.clear();
	}

	/**
	 * Gets living villagers in the bounding box grown by the radius, then keeps only those whose
	 * method_5858 value is within radius squared. The villager itself passes the filter when
	 * alive.
	 */
	private int countNearbyVillagers(class_1646 villager, double radius) {
		double maxDistanceSq = radius * radius;
		return serverLevel(villager).method_8390(
				class_1646.class,
				villager.method_5829().method_1014(radius),
				other -> other.method_5805()
		).stream().mapToInt(other -> villager.method_5858(other) <= maxDistanceSq ? 1 : 0).sum();
	}

	/**
	 * Unlike countNearbyVillagers, there is no distance filter after the box query, so anything in
	 * the expanded box counts.
	 */
	private int nearbyEligibleGolemSummoners(class_1646 villager, double range, long gameTime) {
		class_238 area = villager.method_5829().method_1009(range, range, range);
		return serverLevel(villager).method_8390(class_1646.class, area, other -> other.method_5805()).stream()
				.mapToInt(other -> other.method_20687(gameTime) ? 1 : 0)
				.sum();
	}

	/**
	 * Returns true as soon as any offer's method_21834 is true; an empty offer list returns false.
	 */
	private boolean needsRestock(class_1646 villager) {
		for (class_1914 offer : villager.method_8264()) {
			if (offer.method_21834()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reuses a stored result for the same position and range within the TTL. Otherwise it computes
	 * a path with method_6348 and counts it as reachable only when the path exists and
	 * method_21655 is true. The new result is stored with the current game time.
	 */
	private boolean canReachPoi(class_1646 villager, class_2338 pos, int validRange) {
		long gameTime = villager.method_37908().method_8510();
		UUID villagerUuid = villager.method_5667();
		WorkstationReachabilityCache cached = workstationReachabilityCache.get(villagerUuid);
		if (cached != null && canReuseWorkstationReachabilityCheck(
				cached.poiPos(),
				cached.validRange(),
				cached.gameTime(),
				pos,
				validRange,
				gameTime
		)) {
			return cached.canReach();
		}

		class_11 path = villager.method_5942().method_6348(pos, validRange);
		boolean canReach = path != null && path.method_21655();
		workstationReachabilityCache.put(
				villagerUuid,
				new WorkstationReachabilityCache(pos.method_10062(), validRange, gameTime, canReach)
		);
		return canReach;
	}

	/**
	 * Rejects null positions and negative ranges or times with exceptions. It reuses a result only
	 * for an identical position and range with age 0 to 20 ticks. For example, a result cached at
	 * 100 is reused at 120 but recomputed at 121. A negative age, where time went backwards, also
	 * forces a recompute.
	 */
	static boolean canReuseWorkstationReachabilityCheck(
			class_2338 cachedPoiPos,
			int cachedValidRange,
			long cachedGameTime,
			class_2338 requestedPoiPos,
			int requestedValidRange,
			long currentGameTime
	) {
		Objects.requireNonNull(cachedPoiPos, "cachedPoiPos");
		Objects.requireNonNull(requestedPoiPos, "requestedPoiPos");
		if (cachedValidRange < 0) {
			throw new IllegalArgumentException("cachedValidRange must be >= 0");
		}
		if (requestedValidRange < 0) {
			throw new IllegalArgumentException("requestedValidRange must be >= 0");
		}
		if (cachedGameTime < 0L) {
			throw new IllegalArgumentException("cachedGameTime must be >= 0");
		}
		if (currentGameTime < 0L) {
			throw new IllegalArgumentException("currentGameTime must be >= 0");
		}
		if (!cachedPoiPos.equals(requestedPoiPos) || cachedValidRange != requestedValidRange) {
			return false;
		}

		long age = currentGameTime - cachedGameTime;
		return age >= 0L && age <= WORKSTATION_REACHABILITY_CACHE_TTL_TICKS;
	}

	/**
	 * For each item key in the field_18526 map, multiplies the inventory count from method_18861
	 * by that entry's point value and sums the results.
	 */
	private int countFoodPointsInInventory(class_1646 villager) {
		return class_1646.field_18526.entrySet().stream()
				.mapToInt(entry -> villager.method_35199().method_18861(entry.getKey()) * entry.getValue())
				.sum();
	}

	private int foodLevel(class_1646 villager) {
		return intField(villager, FOOD_LEVEL_FIELD);
	}

	/**
	 * Rounds up to whole seconds: 1 and 20 ticks give 1s, 21 gives 2s, and zero or negative gives
	 * 0.
	 */
	private long ticksToSecondsCeil(long ticks) {
		return ticks <= 0L ? 0L : (ticks + 19L) / 20L;
	}

	/**
	 * floorMod keeps negative day times in range. Example: 30000 leaves 6000 into the day, so
	 * 18000 remain; exactly on a boundary returns 0, which makes restockInfo's reset wait 0.
	 */
	private long ticksUntilNextDayBoundary(long dayTime) {
		long remainder = Math.floorMod(dayTime, TICKS_PER_DAY);
		return remainder == 0L ? 0L : TICKS_PER_DAY - remainder;
	}

	private String blockPosText(class_2338 blockPos) {
		return blockPos.method_10263() + ", " + blockPos.method_10264() + ", " + blockPos.method_10260();
	}

	/**
	 * Zero is shown as "+0", so every adjustment carries a sign.
	 */
	private String signed(int value) {
		return value >= 0 ? "+" + value : Integer.toString(value);
	}

	private String yesNo(boolean value) {
		return value ? "Yes" : "No";
	}

	/**
	 * Empty stacks become a fixed air placeholder with an empty serialized form; the count of
	 * non-empty stacks is clamped so it is never negative.
	 */
	private ItemStackSnapshot itemStackSnapshot(class_1799 stack) {
		if (stack.method_7960()) {
			return new ItemStackSnapshot("minecraft:air", 0, true, "");
		}
		return new ItemStackSnapshot(
				class_7923.field_41178.method_10221(stack.method_7909()).toString(),
				Math.max(0, stack.method_7947()),
				false,
				Minecraft12111Compat.serializeItemStack(stack)
		);
	}

	/**
	 * Throws ClassCastException if the villager's level is not a class_3218, so these helpers only
	 * work where the level has that type.
	 */
	private class_3218 serverLevel(class_1646 villager) {
		return (class_3218) villager.method_37908();
	}

	/**
	 * With no sleep memory it returns the -1 sentinel. Example: a sleep 1000 ticks ago counts as
	 * recent, with ceil(23000 / 20) = 1150s left and last slept 50s ago. A memory time later than
	 * now is clamped to 0 ticks ago.
	 */
	private GolemSleepInfo golemSleepInfo(class_1646 villager, long gameTime) {
		Optional<Long> lastSlept = villager.method_18868().method_18904(class_4140.field_19385);
		if (lastSlept.isEmpty()) {
			return new GolemSleepInfo(false, 0L, -1L);
		}

		long ticksSinceSleep = Math.max(0L, gameTime - lastSlept.get());
		boolean sleptRecently = ticksSinceSleep < GOLEM_SLEEP_WINDOW_TICKS;
		long sleepWindowRemainingSeconds = sleptRecently
				? ticksToSecondsCeil(GOLEM_SLEEP_WINDOW_TICKS - ticksSinceSleep)
				: 0L;
		return new GolemSleepInfo(sleptRecently, sleepWindowRemainingSeconds, ticksToSecondsCeil(ticksSinceSleep));
	}

	/**
	 * Wraps IllegalAccessException in IllegalStateException naming the field, so callers need no
	 * checked-exception handling.
	 */
	private static int intField(class_1646 villager, Field field) {
		try {
			return field.getInt(villager);
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException("Failed to read Villager field " + field.getName(), exception);
		}
	}

	private static long longField(class_1646 villager, Field field) {
		try {
			return field.getLong(villager);
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException("Failed to read Villager field " + field.getName(), exception);
		}
	}

	/**
	 * Used only for the required fields; the optional one goes through VillagerRuntimeCompat.
	 */
	private static Field resolveVillagerField(String name) {
		return RuntimeReflectionResolver.resolveDeclaredField(class_1646.class, name);
	}

	private record BreedingInfo(
			boolean willingToBreed,
			long cooldownSeconds,
			long babyGrowthSeconds,
			List<String> missingRequirements
	) {
	}

	private record ChildBedCapacityInfo(boolean hasCapacity, long homeBedCount, int nearbyVillagerCount) {
	}

	private record WorkInfo(boolean canWorkAtWorkstation, String status) {
	}

	private record RestockInfo(long secondsUntilReady, String status) {
	}

	private record ReputationInfo(int totalReputation, List<String> gossipLines) {
	}

	private record GolemSleepInfo(boolean sleptRecently, long sleepWindowRemainingSeconds, long lastSleptSecondsAgo) {
	}

	/**
	 * The compact constructor applies the same null and non-negative rules that
	 * canReuseWorkstationReachabilityCheck enforces on its inputs.
	 */
	private record WorkstationReachabilityCache(class_2338 poiPos, int validRange, long gameTime, boolean canReach) {
		private WorkstationReachabilityCache {
			Objects.requireNonNull(poiPos, "poiPos");
			if (validRange < 0) {
				throw new IllegalArgumentException("validRange must be >= 0");
			}
			if (gameTime < 0L) {
				throw new IllegalArgumentException("gameTime must be >= 0");
			}
		}
	}
}
