/*
 * Resolves Minecraft classes, fields and methods at runtime from names in the "named" mapping
 * namespace, where the running game may use different names. Each resolver first tries the given
 * name directly. It then asks a mapping bridge to translate names: the Fabric loader's mapping
 * resolver when present, or one injected through the test hooks. Last, it consults hard-coded
 * fallback tables keyed by owner name, member name and, for methods, a parameter descriptor. Every
 * returned member has been made accessible, and failures surface as IllegalStateException carrying
 * the most relevant underlying lookup exception.
 */
package art.arcane.pepsied.villagerordinance.platform;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public final class RuntimeReflectionResolver {
    /**
     * Namespace passed to every Fabric resolver call; it is the namespace mapped from, and for
     * unmapClassName the one mapped back to.
     */
    private static final String SOURCE_NAMESPACE = "named";
    /**
     * Computed once during class initialization; null when the Fabric loader API cannot be loaded,
     * in which case only direct lookups and the fallback tables apply.
     */
    private static final MappingBridge FABRIC_MAPPING_BRIDGE = loadFabricMappingBridge();
    /**
     * Last-resort class names, used when neither a direct lookup nor the bridge yields a different
     * name; Map.ofEntries rejects duplicate keys, so a repeated key would fail class
     * initialization.
     */
    private static final Map<String, String> RUNTIME_CLASS_FALLBACKS = Map.ofEntries(
            Map.entry("net.minecraft.client.Minecraft", "net.minecraft.class_310"),
            Map.entry("net.minecraft.world.entity.ai.gossip.GossipContainer$EntityGossips", "net.minecraft.class_4136$class_4137")
    );
    /**
     * Keys are the owner's runtime binary name, '#', and the requested field name, so an owner
     * appears once under each name it may run as. Values are the declared field name then tried on
     * that owner.
     */
    private static final Map<String, String> RUNTIME_FIELD_FALLBACKS = Map.ofEntries(
            Map.entry("net.minecraft.client.Minecraft#level", "f_91073_"),
            Map.entry("net.minecraft.client.gui.screens.inventory.MerchantScreen#shopItem", "f_99117_"),
            Map.entry("net.minecraft.client.gui.screens.inventory.MerchantScreen#tradeOfferButtons", "f_99118_"),
            Map.entry("net.minecraft.client.gui.screens.inventory.MerchantScreen#scrollOff", "f_99119_"),
            Map.entry("net.minecraft.client.gui.screens.inventory.MerchantScreen#isDragging", "f_99120_"),
            Map.entry("net.minecraft.world.inventory.MerchantMenu#tradeContainer", "f_40028_"),
            Map.entry("net.minecraft.world.inventory.MerchantContainer#selectionHint", "f_40000_"),
            Map.entry("net.minecraft.class_310#level", "field_1687"),
            Map.entry("net.minecraft.class_492#shopItem", "field_19161"),
            Map.entry("net.minecraft.class_1728#tradeContainer", "field_7861"),
            Map.entry("net.minecraft.class_1725#selectionHint", "field_7842"),
            Map.entry("net.minecraft.world.entity.ai.gossip.GossipContainer#gossips", "f_26156_"),
            Map.entry("net.minecraft.world.entity.ai.gossip.GossipContainer$EntityGossips#entries", "f_26204_"),
            Map.entry("net.minecraft.world.entity.Mob#goalSelector", "f_21345_"),
            Map.entry("net.minecraft.world.entity.Mob#targetSelector", "f_21346_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#foodLevel", "f_35376_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#lastRestockGameTime", "f_35363_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#numberOfRestocksToday", "f_35364_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#lastRestockCheckDayTime", "f_35365_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#lastTradedPlayer", "f_35375_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#updateMerchantTimer", "f_35373_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#increaseProfessionLevelOnUpdate", "f_35374_"),
            Map.entry("net.minecraft.world.entity.monster.ZombieVillager#villagerConversionTime", "f_34365_"),
            Map.entry("net.minecraft.world.entity.monster.ZombieVillager#conversionStarter", "f_34360_"),
            Map.entry("net.minecraft.world.entity.monster.ZombieVillager#gossips", "f_34361_"),
            Map.entry("net.minecraft.world.item.trading.MerchantOffer#demand", "f_45319_"),
            Map.entry("net.minecraft.server.level.ServerLevel#customSpawners", "f_8558_"),
            Map.entry("net.minecraft.world.entity.npc.WanderingTraderSpawner#spawnDelay", "f_35911_"),
            Map.entry("net.minecraft.world.entity.npc.WanderingTraderSpawner#spawnChance", "f_35912_"),
            Map.entry("net.minecraft.class_492#tradeOfferButtons", "field_19162"),
            Map.entry("net.minecraft.class_492#scrollOff", "field_19163"),
            Map.entry("net.minecraft.class_492#isDragging", "field_19164"),
            Map.entry("net.minecraft.class_1646#foodLevel", "field_18533"),
            Map.entry("net.minecraft.class_1646#lastRestockGameTime", "field_18537"),
            Map.entry("net.minecraft.class_1646#numberOfRestocksToday", "field_19427"),
            Map.entry("net.minecraft.class_1646#lastRestockCheckDayTime", "field_20332"),
            Map.entry("net.minecraft.class_1646#lastTradedPlayer", "field_18530"),
            Map.entry("net.minecraft.class_1646#updateMerchantTimer", "field_18528"),
            Map.entry("net.minecraft.class_1646#increaseProfessionLevelOnUpdate", "field_18529"),
            Map.entry("net.minecraft.class_1308#goalSelector", "field_6201"),
            Map.entry("net.minecraft.class_1914#demand", "field_18677"),
            Map.entry("net.minecraft.class_1641#villagerConversionTime", "field_7422"),
            Map.entry("net.minecraft.class_1641#conversionStarter", "field_7421"),
            Map.entry("net.minecraft.class_1641#gossips", "field_20299"),
            Map.entry("net.minecraft.class_4136#gossips", "field_18419"),
            Map.entry("net.minecraft.class_4136$class_4137#entries", "field_18420"),
            Map.entry("net.minecraft.class_3218#customSpawners", "field_25141"),
            Map.entry("net.minecraft.class_3990#spawnDelay", "field_17729"),
            Map.entry("net.minecraft.class_3990#spawnChance", "field_17730")
    );
    /**
     * Keys append a parameter descriptor built from runtime class names with no return type, so
     * setSelectionHint with one int parameter is looked up as owner + "#setSelectionHint(I)".
     * Several keys share one value, such as the updateTrades entries with and without a parameter.
     */
    private static final Map<String, String> RUNTIME_METHOD_FALLBACKS = Map.ofEntries(
            Map.entry("net.minecraft.client.Minecraft#getInstance()", "m_91087_"),
            Map.entry("net.minecraft.class_310#getInstance()", "method_1551"),
            Map.entry("net.minecraft.world.level.Level#registryAccess()", "m_9598_"),
            Map.entry("net.minecraft.world.inventory.MerchantMenu#setSelectionHint(I)", "m_40063_"),
            Map.entry("net.minecraft.class_1937#registryAccess()", "method_30349"),
            Map.entry("net.minecraft.class_1728#setSelectionHint(I)", "method_7650"),
            Map.entry("net.minecraft.class_1725#setSelectionHint(I)", "method_7643"),
            Map.entry("net.minecraft.world.entity.ai.gossip.GossipContainer#update(Lcom/mojang/serialization/Dynamic;)", "m_26177_"),
            Map.entry("net.minecraft.world.entity.ai.gossip.GossipContainer#deserialize(Lcom/mojang/serialization/Dynamic;)", "m_26177_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#updateTrades()", "m_7604_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#updateTrades(Lnet/minecraft/server/level/ServerLevel;)", "m_7604_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#updateSpecialPrices(Lnet/minecraft/world/entity/player/Player;)", "m_35540_"),
            Map.entry("net.minecraft.world.entity.npc.VillagerData#getType()", "m_35560_"),
            Map.entry("net.minecraft.world.entity.npc.VillagerData#setType(Lnet/minecraft/world/entity/npc/VillagerType;)", "m_35567_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#shouldRestock()", "m_35511_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#shouldRestock(Lnet/minecraft/server/level/ServerLevel;)", "m_35511_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#allowedToRestock()", "m_35521_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#restock()", "m_35510_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#shouldIncreaseLevel()", "m_35527_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#increaseMerchantCareer()", "m_35528_"),
            Map.entry("net.minecraft.world.entity.npc.Villager#increaseMerchantCareer(Lnet/minecraft/server/level/ServerLevel;)", "m_35528_"),
            Map.entry("net.minecraft.world.entity.monster.ZombieVillager#startConverting(Ljava/util/UUID;I)", "m_34383_"),
            Map.entry("net.minecraft.world.entity.npc.VillagerData#type()", "f_435459_"),
            Map.entry("net.minecraft.world.entity.npc.VillagerData#withType(Lnet/minecraft/core/Holder;)", "m_446435_"),
            Map.entry("net.minecraft.class_4136#update(Lcom/mojang/serialization/Dynamic;)", "method_19066"),
            Map.entry("net.minecraft.class_4136#putAll(Lnet/minecraft/class_4136;)", "method_67652"),
            Map.entry("net.minecraft.class_4136#copy()", "method_67658"),
            Map.entry("net.minecraft.class_3850#getType()", "method_16919"),
            Map.entry("net.minecraft.class_3850#setType(Lnet/minecraft/class_3854;)", "method_16922"),
            Map.entry("net.minecraft.class_3850#type()", "comp_3520"),
            Map.entry("net.minecraft.class_3850#withType(Lnet/minecraft/class_6880;)", "method_16922"),
            Map.entry("net.minecraft.class_1646#updateTrades()", "method_7237"),
            Map.entry("net.minecraft.class_1646#updateTrades(Lnet/minecraft/class_3218;)", "method_7237"),
            Map.entry("net.minecraft.class_1646#updateSpecialPrices(Lnet/minecraft/class_1657;)", "method_19192"),
            Map.entry("net.minecraft.class_1646#shouldRestock()", "method_20822"),
            Map.entry("net.minecraft.class_1646#shouldRestock(Lnet/minecraft/class_3218;)", "method_20822"),
            Map.entry("net.minecraft.class_1646#allowedToRestock()", "method_20824"),
            Map.entry("net.minecraft.class_1646#restock()", "method_19182"),
            Map.entry("net.minecraft.class_1646#shouldIncreaseLevel()", "method_19188"),
            Map.entry("net.minecraft.class_1646#increaseMerchantCareer()", "method_16918"),
            Map.entry("net.minecraft.class_1646#increaseMerchantCareer(Lnet/minecraft/class_3218;)", "method_16918"),
            Map.entry("net.minecraft.class_1641#startConverting(Ljava/util/UUID;I)", "method_7199")
    );
    /**
     * Overrides the Fabric bridge when set; volatile so a value set or cleared on one thread is
     * seen by lookups on others.
     */
    private static volatile MappingBridge testMappingBridge;

    private RuntimeReflectionResolver() {
    }

    /**
     * Tries the name as given, then a translated name; a translated name that also fails to load
     * is reported along with both names.
     */
    public static Class<?> resolveClass(String namedBinaryName) {
        Objects.requireNonNull(namedBinaryName, "namedBinaryName");
        try {
            return Class.forName(namedBinaryName);
        } catch (ClassNotFoundException exactException) {
            String runtimeBinaryName = mapClassName(namedBinaryName);
            // The bridge result equals the input when nothing translated it, and mapClassName
            // passes the name through when no bridge is active, so only then is the fallback table
            // consulted.
            if (runtimeBinaryName.equals(namedBinaryName)) {
                runtimeBinaryName = runtimeFallbackClassName(namedBinaryName);
            }
            // Still unchanged means no source offered another name; retrying would repeat the same
            // failure, so the original exception is reported.
            if (runtimeBinaryName.equals(namedBinaryName)) {
                throw new IllegalStateException("Failed to resolve class " + namedBinaryName, exactException);
            }
            try {
                return Class.forName(runtimeBinaryName);
            } catch (ClassNotFoundException mappedException) {
                throw new IllegalStateException(
                        "Failed to resolve class " + namedBinaryName + " (mapped to " + runtimeBinaryName + ")",
                        mappedException
                );
            }
        }
    }

    /**
     * The owner must already be the runtime class, for example one returned by resolveClass; a
     * direct hit returns at once, otherwise the bridge and then the fallback table are tried.
     */
    public static Field resolveDeclaredField(Class<?> owner, String namedName) {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(namedName, "namedName");
        try {
            // Direct lookup covers environments whose runtime names equal the requested ones.
            return accessible(owner.getDeclaredField(namedName));
        } catch (NoSuchFieldException exactException) {
            MappingBridge mappingBridge = activeMappingBridge();
            if (mappingBridge != null) {
                // The bridge expects the owner in the named namespace, so the runtime owner name
                // is translated back before the field queries.
                String sourceOwnerBinaryName = mappingBridge.unmapClassName(owner.getName());
                // The target field's descriptor is not known from its name alone, so each declared
                // field's own type is offered as the candidate descriptor; the first field whose
                // runtime name equals the bridge's answer wins.
                for (Field field : owner.getDeclaredFields()) {
                    String mappedName = mappingBridge.mapFieldName(
                            sourceOwnerBinaryName,
                            namedName,
                            descriptor(field.getType(), mappingBridge)
                    );
                    if (field.getName().equals(mappedName)) {
                        return accessible(field);
                    }
                }
            }
            // Reached when there is no bridge or no declared field matched; for example owner
            // net.minecraft.world.entity.npc.Villager and name foodLevel form the key
            // net.minecraft.world.entity.npc.Villager#foodLevel.
            String runtimeFallbackName = runtimeFallbackFieldName(owner.getName(), namedName);
            if (runtimeFallbackName != null) {
                try {
                    return accessible(owner.getDeclaredField(runtimeFallbackName));
                } catch (NoSuchFieldException runtimeFallbackException) {
                    throw new IllegalStateException("Failed to resolve field " + owner.getName() + "#" + namedName, runtimeFallbackException);
                }
            }
            throw new IllegalStateException("Failed to resolve field " + owner.getName() + "#" + namedName, exactException);
        }
    }

    /**
     * Parameter types must be runtime classes; a null array means no parameters, and the array is
     * cloned so later changes by the caller do not affect the lookups.
     */
    public static Method resolveDeclaredMethod(Class<?> owner, String namedName, Class<?>... parameterTypes) {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(namedName, "namedName");
        Class<?>[] safeParameterTypes = parameterTypes == null ? new Class<?>[0] : parameterTypes.clone();
        try {
            return accessible(owner.getDeclaredMethod(namedName, safeParameterTypes));
        } catch (NoSuchMethodException exactException) {
            MappingBridge mappingBridge = activeMappingBridge();
            if (mappingBridge != null) {
                String sourceOwnerBinaryName = mappingBridge.unmapClassName(owner.getName());
                for (Method method : owner.getDeclaredMethods()) {
                    // Only declared methods whose parameter types equal the requested ones are
                    // candidates; the candidate's own return type completes the descriptor sent to
                    // the bridge, since callers do not pass one.
                    if (!Arrays.equals(method.getParameterTypes(), safeParameterTypes)) {
                        continue;
                    }
                    String mappedName = mappingBridge.mapMethodName(
                            sourceOwnerBinaryName,
                            namedName,
                            methodDescriptor(method.getReturnType(), mappingBridge, safeParameterTypes)
                    );
                    if (method.getName().equals(mappedName)) {
                        return accessible(method);
                    }
                }
            }
            // The fallback descriptor uses runtime names and omits the return type: parameters of
            // class java.util.UUID and int give "(Ljava/util/UUID;I)", and an empty array gives
            // "()".
            String runtimeFallbackName = runtimeFallbackMethodName(
                    owner.getName(),
                    namedName,
                    runtimeParameterDescriptor(safeParameterTypes)
            );
            if (runtimeFallbackName != null) {
                try {
                    return accessible(owner.getDeclaredMethod(runtimeFallbackName, safeParameterTypes));
                } catch (NoSuchMethodException runtimeFallbackException) {
                    throw new IllegalStateException("Failed to resolve method " + owner.getName() + "#" + namedName, runtimeFallbackException);
                }
            }
            throw new IllegalStateException("Failed to resolve method " + owner.getName() + "#" + namedName, exactException);
        }
    }

    /**
     * Replaces the active bridge for every later lookup in the process until cleared.
     */
    static void setMappingBridgeForTests(MappingBridge mappingBridge) {
        testMappingBridge = mappingBridge;
    }

    /**
     * Restores the Fabric bridge, or no bridge if Fabric was not loadable.
     */
    static void clearMappingBridgeForTests() {
        testMappingBridge = null;
    }

    /**
     * Returns the input itself when the table has no entry, which resolveClass treats as no
     * fallback.
     */
    static String runtimeFallbackClassName(String namedBinaryName) {
        return RUNTIME_CLASS_FALLBACKS.getOrDefault(namedBinaryName, namedBinaryName);
    }

    /**
     * Returns null when there is no entry, unlike the class lookup.
     */
    static String runtimeFallbackFieldName(String ownerBinaryName, String namedName) {
        return RUNTIME_FIELD_FALLBACKS.get(ownerBinaryName + "#" + namedName);
    }

    static String runtimeFallbackMethodName(String ownerBinaryName, String namedName, String runtimeParameterDescriptor) {
        return RUNTIME_METHOD_FALLBACKS.get(ownerBinaryName + "#" + namedName + runtimeParameterDescriptor);
    }

    private static MappingBridge activeMappingBridge() {
        // The test bridge takes precedence over the Fabric one; both may be null.
        return testMappingBridge != null ? testMappingBridge : FABRIC_MAPPING_BRIDGE;
    }

    /**
     * With no bridge the name passes through unchanged.
     */
    private static String mapClassName(String namedBinaryName) {
        MappingBridge mappingBridge = activeMappingBridge();
        return mappingBridge == null ? namedBinaryName : mappingBridge.mapClassName(namedBinaryName);
    }

    /**
     * Reaches the loader API only by reflection, so this class loads and works without Fabric on
     * the classpath. Any missing class or method, or a failing call wrapped as
     * InvocationTargetException, leaves no bridge, and so does a linkage error.
     */
    private static MappingBridge loadFabricMappingBridge() {
        try {
            Class<?> fabricLoaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object fabricLoader = fabricLoaderClass.getMethod("getInstance").invoke(null);
            Object mappingResolver = fabricLoaderClass.getMethod("getMappingResolver").invoke(fabricLoader);
            Class<?> mappingResolverClass = Class.forName("net.fabricmc.loader.api.MappingResolver");
            Method mapClassName = mappingResolverClass.getMethod("mapClassName", String.class, String.class);
            Method unmapClassName = mappingResolverClass.getMethod("unmapClassName", String.class, String.class);
            Method mapFieldName = mappingResolverClass.getMethod("mapFieldName", String.class, String.class, String.class, String.class);
            Method mapMethodName = mappingResolverClass.getMethod("mapMethodName", String.class, String.class, String.class, String.class);
            return new ReflectiveMappingBridge(mappingResolver, mapClassName, unmapClassName, mapFieldName, mapMethodName);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Builds a JVM method descriptor in the named namespace, e.g. parameters (int, String[])
     * returning void give "(I[Ljava/lang/String;)V".
     */
    private static String methodDescriptor(Class<?> returnType, MappingBridge mappingBridge, Class<?>... parameterTypes) {
        StringBuilder builder = new StringBuilder("(");
        for (Class<?> parameterType : parameterTypes) {
            builder.append(descriptor(parameterType, mappingBridge));
        }
        return builder.append(")").append(descriptor(returnType, mappingBridge)).toString();
    }

    /**
     * Same parameter list as methodDescriptor but with runtime class names and no return type,
     * matching the fallback method keys.
     */
    private static String runtimeParameterDescriptor(Class<?>... parameterTypes) {
        StringBuilder builder = new StringBuilder("(");
        for (Class<?> parameterType : parameterTypes) {
            builder.append(descriptor(parameterType, null));
        }
        return builder.append(")").toString();
    }

    /**
     * Primitive types map to their single-letter JVM codes, and arrays add one '[' per dimension
     * through recursion, so int[][] gives "[[I".
     */
    private static String descriptor(Class<?> type, MappingBridge mappingBridge) {
        if (type == void.class) {
            return "V";
        }
        if (type == boolean.class) {
            return "Z";
        }
        if (type == byte.class) {
            return "B";
        }
        if (type == char.class) {
            return "C";
        }
        if (type == short.class) {
            return "S";
        }
        if (type == int.class) {
            return "I";
        }
        if (type == long.class) {
            return "J";
        }
        if (type == float.class) {
            return "F";
        }
        if (type == double.class) {
            return "D";
        }
        if (type.isArray()) {
            return "[" + descriptor(type.getComponentType(), mappingBridge);
        }
        // Reference types use the binary name, translated to the named namespace when a bridge is
        // given, with dots turned into slashes; nested classes keep their '$', as in the
        // EntityGossips fallback key.
        String sourceBinaryName = mappingBridge == null ? type.getName() : mappingBridge.unmapClassName(type.getName());
        return "L" + sourceBinaryName.replace('.', '/') + ";";
    }

    /**
     * setAccessible can throw InaccessibleObjectException when the member's package is not opened
     * to this class's module.
     */
    private static <T extends AccessibleObject> T accessible(T member) {
        member.setAccessible(true);
        return member;
    }

    /**
     * Name translation between the named namespace and the runtime one; resolveClass treats an
     * unchanged class name from mapClassName as no mapping.
     */
    interface MappingBridge {
        String mapClassName(String namedBinaryName);

        String unmapClassName(String runtimeBinaryName);

        String mapFieldName(String ownerBinaryName, String namedName, String descriptor);

        String mapMethodName(String ownerBinaryName, String namedName, String descriptor);
    }

    /**
     * Adapts the Fabric MappingResolver, held as a plain Object with Method handles, to
     * MappingBridge; every call passes the named namespace first.
     */
    private record ReflectiveMappingBridge(
            Object mappingResolver,
            Method mapClassName,
            Method unmapClassName,
            Method mapFieldName,
            Method mapMethodName
    ) implements MappingBridge {
        @Override
        public String mapClassName(String namedBinaryName) {
            return (String) invoke(mapClassName, SOURCE_NAMESPACE, namedBinaryName);
        }

        @Override
        public String unmapClassName(String runtimeBinaryName) {
            return (String) invoke(unmapClassName, SOURCE_NAMESPACE, runtimeBinaryName);
        }

        @Override
        public String mapFieldName(String ownerBinaryName, String namedName, String descriptor) {
            return (String) invoke(mapFieldName, SOURCE_NAMESPACE, ownerBinaryName, namedName, descriptor);
        }

        @Override
        public String mapMethodName(String ownerBinaryName, String namedName, String descriptor) {
            return (String) invoke(mapMethodName, SOURCE_NAMESPACE, ownerBinaryName, namedName, descriptor);
        }

        /**
         * Checked reflection failures, including exceptions thrown inside the resolver, become
         * IllegalStateException. Such a failure during a lookup escapes the resolve methods
         * instead of moving on to the fallback tables.
         */
        private Object invoke(Method method, Object... args) {
            try {
                return method.invoke(mappingResolver, args);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to invoke Fabric mapping resolver", exception);
            }
        }
    }
}
