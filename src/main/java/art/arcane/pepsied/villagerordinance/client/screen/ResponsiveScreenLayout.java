/*
 * Static helpers that size margins and gaps from screen width and pack a list of widths into rows
 * that wrap and are centered. wrapRow first groups widths into rows greedily, then assigns each
 * item x and y, returning bounds in input order and the bottom edge of the last row.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class ResponsiveScreenLayout {
    private ResponsiveScreenLayout() {
    }

    static int margin(int screenWidth) {
        // One fourteenth of the width, clamped to 12 to 40: 280 gives 20, 140 gives 12, and 700 or
        // more gives 40.
        return Math.max(12, Math.min(40, screenWidth / 14));
    }

    static int gap(int screenWidth) {
        return screenWidth < 560 ? 6 : 8;
    }

    static WrappedRowLayout wrapRow(int left, int right, int topY, int rowHeight, int horizontalGap, int verticalGap, int... widths) {
        int availableWidth = Math.max(1, right - left);
        List<Row> rows = new ArrayList<>();
        List<Integer> currentRow = new ArrayList<>();
        int currentWidth = 0;

        for (int width : widths) {
            // Each width is clamped to 1 through availableWidth, so an item wider than the area
            // takes a row of its own at full width.
            int clampedWidth = Math.max(1, Math.min(width, availableWidth));
            int nextWidth = currentRow.isEmpty() ? clampedWidth : currentWidth + horizontalGap + clampedWidth;
            // The first item of a row is always placed; later ones start a new row when adding the
            // gap and width would exceed the area.
            if (!currentRow.isEmpty() && nextWidth > availableWidth) {
                rows.add(new Row(List.copyOf(currentRow), currentWidth));
                currentRow.clear();
                currentWidth = 0;
                nextWidth = clampedWidth;
            }

            currentRow.add(clampedWidth);
            currentWidth = nextWidth;
        }

        if (!currentRow.isEmpty()) {
            rows.add(new Row(List.copyOf(currentRow), currentWidth));
        }

        List<ButtonBounds> bounds = new ArrayList<>(widths.length);
        int y = topY;
        for (Row row : rows) {
            // Rows are centered: with left 0, right 200 and a row totaling 150, the row starts at
            // x = 25.
            int x = left + Math.max(0, (availableWidth - row.totalWidth()) / 2);
            for (int width : row.widths()) {
                bounds.add(new ButtonBounds(x, y, width, rowHeight));
                x += width + horizontalGap;
            }
            y += rowHeight + verticalGap;
        }

        // The trailing vertical gap is removed; with no widths the bottom equals topY.
        int bottomY = rows.isEmpty() ? topY : y - verticalGap;
        return new WrappedRowLayout(List.copyOf(bounds), bottomY);
    }

    @Environment(EnvType.CLIENT)
    record ButtonBounds(int x, int y, int width, int height) {
    }

    @Environment(EnvType.CLIENT)
    record WrappedRowLayout(List<ButtonBounds> bounds, int bottomY) {
        ButtonBounds at(int index) {
            return this.bounds.get(index);
        }
    }

    @Environment(EnvType.CLIENT)
    private record Row(List<Integer> widths, int totalWidth) {
    }
}
