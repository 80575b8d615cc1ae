/*
 * Five plain constants naming value kinds, with no fields or behavior.
 */
package art.arcane.pepsied.villagerordinance.config;

public enum ConfigValueType {
    BOOLEAN,
    INTEGER,
    LONG,
    DOUBLE,
    ENUM
}
