// Stand-in for net.minecraft.class_332 (DrawContext): paints fills, borders, text, tooltips and placeholder item icons onto a BufferedImage (headless Java2D).
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import org.joml.Matrix4f;
import org.joml.Vector2ic;

/**
 * Unlike the game's DrawContext, which queues vertices for the GPU, each call here paints straight
 * onto a Java2D image with an AWT sans-serif font, so glyph shapes differ from the game's font.
 */
public class class_332 {
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
    private final int width;
    private final int height;
    private final int scale;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    /** Every string drawn, in order, so a host or test can read what a frame shows. */
    public final List<String> drawnText = new ArrayList<>();

    /** A GUI of width x height pixels painted onto an image scale times larger, cleared to opaque dark grey. */
    public class_332(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = Math.max(1, scale);
        this.image = new BufferedImage(width * this.scale, height * this.scale, BufferedImage.TYPE_INT_ARGB);
        this.graphics = this.image.createGraphics();
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        this.graphics.setColor(new Color(0xFF303030, true));
        this.graphics.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
    }

    public class_332(int width, int height) {
        this(width, height, 1);
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }

    public BufferedImage image() {
        return this.image;
    }

    /** ARGB of the image pixel at GUI coordinates x, y. */
    public int pixel(int x, int y) {
        return this.image.getRGB(x * this.scale, y * this.scale);
    }

    public void savePng(Path file) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        ImageIO.write(this.image, "png", file.toFile());
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        this.prepare(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-pixel outline just inside the rectangle. */
    public void method_49601(int x, int y, int width, int height, int color) {
        this.method_25294(x, y, x + width, y + 1, color);
        this.method_25294(x, y + height - 1, x + width, y + height, color);
        this.method_25294(x, y + 1, x + 1, y + height - 1, color);
        this.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        Rectangle outer = this.scissors.peek();
        this.scissors.push(outer == null ? area : outer.intersection(area));
        this.applyClip();
    }

    public void method_44380() {
        if (this.scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        this.scissors.pop();
        this.applyClip();
    }

    public class_4587 method_51448() {
        return this.matrices;
    }

    /** Painting is immediate, so there is nothing buffered to flush. */
    public void method_51452() {
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        String plain = class_327.plain(text);
        this.text(renderer, plain, centerX - renderer.method_1727(plain) / 2, y, color, true);
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        return this.text(renderer, text, x, y, color, shadow);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return this.text(renderer, class_327.plain(text), x, y, color, shadow);
    }

    /** Word-wraps the text to width and draws one line per line height. */
    public void method_51440(class_327 renderer, class_5348 text, int x, int y, int width, int color) {
        int lineY = y;
        for (String line : renderer.wrap(class_327.plain(text), width)) {
            this.text(renderer, line, x, lineY, color, false);
            lineY += renderer.field_2126;
        }
    }

    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        this.tooltip(renderer, lines, null, x, y);
    }

    public void method_51436(class_327 renderer, List<class_5481> lines, class_8000 positioner, int x, int y) {
        this.tooltip(renderer, lines, positioner, x, y);
    }

    public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
        this.tooltip(renderer, List.of(text), null, x, y);
    }

    public void method_51447(class_327 renderer, List<? extends class_5481> lines, int x, int y) {
        this.tooltip(renderer, lines, null, x, y);
    }

    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
        // Only the item's name is shown, while the game's item tooltip lists every tooltip line of
        // the stack.
        if (stack != null && !stack.method_7960()) {
            this.tooltip(renderer, List.of(stack.method_7964()), null, x, y);
        }
    }

    /** A 16x16 placeholder square coloured from the item's name, with its first letter. */
    public void method_51427(class_1799 stack, int x, int y) {
        // The game draws the item's model here; this stub only paints a coloured square with a
        // letter.
        if (stack == null || stack.method_7960()) {
            return;
        }
        String name = class_327.plain(stack.method_7964());
        int rgb = (name.hashCode() & 0x7F7F7F) + 0x404040;
        this.method_25294(x, y, x + 16, y + 16, 0xFF000000 | rgb);
        this.method_49601(x, y, 16, 16, 0xFF000000 | ((rgb & 0xFEFEFE) >> 1));
        if (!name.isEmpty()) {
            String letter = name.substring(0, 1).toUpperCase();
            this.glyphs(letter, x + 5, y + 4, class_327.advance(letter.charAt(0)), 0xFFFFFFFF);
        }
    }

    /** The stack size in the slot's bottom-right corner when above one. */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
        // Only the count is drawn; the game's overlay also draws the durability bar and cooldown
        // shading.
        if (stack != null && !stack.method_7960() && stack.method_7947() != 1) {
            String count = String.valueOf(stack.method_7947());
            this.text(renderer, count, x + 17 - renderer.method_1727(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    private int text(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        String plain = class_327.stripFormatting(text);
        this.drawnText.add(plain);
        int textWidth = renderer.method_1727(plain);
        if (!plain.isBlank() && (color >>> 24) != 0) {
            if (shadow) {
                this.glyphs(plain, x + 1, y + 1, textWidth, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
            }
            this.glyphs(plain, x, y, textWidth, color);
        }
        return x + textWidth;
    }

    /** Draws the string with the AWT font, stretched to the renderer's width for it. */
    private void glyphs(String text, int x, int y, int textWidth, int color) {
        Graphics2D g = this.prepare(color);
        try {
            g.setFont(FONT);
            int awtWidth = g.getFontMetrics().stringWidth(text);
            g.translate(x, y);
            if (awtWidth > 0) {
                g.scale((double) textWidth / awtWidth, 1.0);
            }
            g.drawString(text, 0, 7);
        } catch (RuntimeException | Error noFont) {
            // Without a usable font the text becomes an underline of its width.
            this.prepare(color).fillRect(x, y + 7, textWidth, 1);
        }
    }

    private void tooltip(class_327 renderer, List<?> lines, class_8000 positioner, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        List<String> plain = new ArrayList<>();
        int boxWidth = 0;
        for (Object line : lines) {
            String text = class_327.plain(line);
            plain.add(text);
            boxWidth = Math.max(boxWidth, renderer.method_1727(text));
        }
        int boxHeight = plain.size() * 10 - 2;
        int x;
        int y;
        if (positioner != null) {
            Vector2ic position = positioner.method_47944(this.width, this.height, mouseX, mouseY, boxWidth, boxHeight);
            x = position.x();
            y = position.y();
        } else {
            x = mouseX + 12;
            if (x + boxWidth > this.width - 4) {
                x = Math.max(4, mouseX - 16 - boxWidth);
            }
            y = Math.max(4, Math.min(mouseY - 12, this.height - boxHeight - 4));
        }
        Deque<Rectangle> saved = new ArrayDeque<>(this.scissors);
        this.scissors.clear();
        this.applyClip();
        this.method_25294(x - 3, y - 3, x + boxWidth + 3, y + boxHeight + 3, 0xF0100010);
        // The game draws this border as a purple gradient with partial alpha; here it is one
        // opaque colour.
        this.method_49601(x - 3, y - 3, boxWidth + 6, boxHeight + 6, 0xFF5000FF);
        for (int i = 0; i < plain.size(); i++) {
            this.text(renderer, plain.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        }
        this.scissors.addAll(saved);
        this.applyClip();
    }

    /** Sets colour and the GUI-to-image transform: image scale times the top pose matrix (its 2D part). */
    private Graphics2D prepare(int color) {
        Matrix4f m = this.matrices.matrix();
        AffineTransform transform = AffineTransform.getScaleInstance(this.scale, this.scale);
        transform.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        this.graphics.setTransform(transform);
        this.graphics.setColor(new Color(color, true));
        return this.graphics;
    }

    private void applyClip() {
        this.graphics.setTransform(AffineTransform.getScaleInstance(this.scale, this.scale));
        this.graphics.setClip(this.scissors.peek());
    }
}
