package art.arcane.pepsied.villagerordinance.client.screen;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class CycleElapsedFormatter {
    private static final long TICKS_PER_SECOND = 20L;

    private CycleElapsedFormatter() {
    }

    /**
     * Whole seconds at 20 ticks per second, e.g. 1300 ticks gives "1m 05s". Long.MAX_VALUE is the
     * "no limit" maximum the merchant screen sends, so it reads as such instead of as a huge time.
     */
    static String formatTicks(long ticks) {
        if (ticks == Long.MAX_VALUE) {
            return "No limit";
        }
        // Negative ticks clamp to zero, and the division drops partial seconds, so 39 ticks reads
        // as "1s".
        long totalSeconds = Math.max(0L, ticks) / TICKS_PER_SECOND;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%dh %02dm %02ds", hours, minutes, seconds);
        }
        if (minutes > 0L) {
            return String.format(Locale.ROOT, "%dm %02ds", minutes, seconds);
        }
        // Under a minute there is no zero padding, e.g. 100 ticks gives "5s".
        return seconds + "s";
    }
}
