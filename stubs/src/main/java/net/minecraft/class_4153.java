// Stand-in for Minecraft's PointOfInterestStorage (class_4153): the POIs of a world (beds, job sites) with their free claim tickets.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public class class_4153 implements AutoCloseable {
    private final Map<class_2338, Point> points = new LinkedHashMap<>();

    private static final class Point {
        final class_6880<class_4158> type;
        int freeTickets;

        Point(class_6880<class_4158> type) {
            this.type = type;
            this.freeTickets = type.comp_349().ticketCount();
        }
    }

    /** Which points a count includes. */
    public static enum class_4155 {
        /** Any point. */
        field_18489,
        HAS_SPACE,
        IS_OCCUPIED;

        boolean test(int freeTickets, int maxTickets) {
            return this == field_18489 || (this == HAS_SPACE ? freeTickets > 0 : freeTickets < maxTickets);
        }
    }

    /** Stand-in helper: registers a POI of the type at the position (replacing any there). */
    public synchronized void add(class_2338 pos, class_6880<class_4158> type) { points.put(pos, new Point(type)); }

    /** Stand-in helper: removes the POI at the position (its block was broken). */
    public synchronized void remove(class_2338 pos) { points.remove(pos); }

    /** Stand-in helper: takes one ticket of the POI; false when none is free or there is no POI. */
    public synchronized boolean claim(class_2338 pos) {
        Point point = points.get(pos);
        if (point == null || point.freeTickets <= 0) return false;
        point.freeTickets--;
        return true;
    }

    /** Stand-in helper: gives one ticket back; false when there is no POI or it was not claimed. */
    public synchronized boolean release(class_2338 pos) {
        Point point = points.get(pos);
        if (point == null || point.freeTickets >= point.type.comp_349().ticketCount()) return false;
        point.freeTickets++;
        return true;
    }

    /** Stand-in helper: free tickets at the position, -1 when there is no POI. */
    public synchronized int freeTickets(class_2338 pos) {
        Point point = points.get(pos);
        return point == null ? -1 : point.freeTickets;
    }

    /** The type of the POI at the position. */
    public synchronized Optional<class_6880<class_4158>> method_19132(class_2338 pos) {
        Point point = points.get(pos);
        return point == null ? Optional.empty() : Optional.of(point.type);
    }

    /** Counts the POIs within the radius whose type passes the test and whose occupancy matches. */
    public synchronized long method_20252(Predicate<class_6880<class_4158>> typeTest, class_2338 pos, int radius, class_4155 status) {
        long count = 0;
        for (Map.Entry<class_2338, Point> entry : points.entrySet()) {
            Point point = entry.getValue();
            if (distanceSq(entry.getKey(), pos) <= (double) radius * radius && typeTest.test(point.type)
                    && status.test(point.freeTickets, point.type.comp_349().ticketCount())) {
                count++;
            }
        }
        return count;
    }

    /** Rescans the POIs within the radius of the position: their claims are dropped so they can be claimed again. */
    public synchronized void method_22439(class_4538 world, class_2338 pos, int radius) {
        points.forEach((at, point) -> {
            // Minecraft's scan registers POIs from the blocks and keeps claims; this stub only
            // frees every ticket in range.
            if (distanceSq(at, pos) <= (double) radius * radius) point.freeTickets = point.type.comp_349().ticketCount();
        });
    }

    private static double distanceSq(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263(), dy = a.method_10264() - b.method_10264(), dz = a.method_10260() - b.method_10260();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Minecraft closes its region storage file here; this stub has nothing to close.
     */
    @Override
    public void close() { }
}
