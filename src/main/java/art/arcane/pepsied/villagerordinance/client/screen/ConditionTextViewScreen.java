/*
 * Shows the shared condition model as editable text, lets the user copy it, and parses edited text
 * back into the model. The text box is filled from ConditionTextFormatter.formatExploded each time
 * the widgets are built. Apply parses with ConditionTextParser, replaces the model's contents in
 * place, and hands control back to the parent editor through reopenFromChild. A ParseException
 * leaves the model untouched and keeps its message for render to draw above the buttons. Done and
 * closing both return to the parent without applying the text.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.condition.ConditionEditorModel;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionTextFormatter;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionTextParser;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7529;

@Environment(EnvType.CLIENT)
public final class ConditionTextViewScreen extends Minecraft1211Screen {
    private final ConditionEditorScreen parent;
    private final ConditionEditorModel model;
    private final String profileName;

    private class_7529 textBox;
    /**
     * An empty text means no error: render draws this only when its string is non-blank, and a
     * successful apply resets it to empty.
     */
    private class_2561 parseError = class_2561.method_43473();

    public ConditionTextViewScreen(ConditionEditorScreen parent, ConditionEditorModel model, String profileName) {
        super(class_2561.method_43471("screen.villager_ordinance.text_view"));
        this.parent = Objects.requireNonNull(parent, "parent");
        this.model = Objects.requireNonNull(model, "model");
        // A null profile name becomes the empty string, which render shows as "Current Profile".
        this.profileName = Objects.requireNonNullElse(profileName, "");
    }

    @Override
    protected void method_25426() {
        int left = 28;
        int top = 52;
        int right = this.field_22789 - 28;
        int bottomButtonsY = this.field_22790 - 30;
        int errorY = bottomButtonsY - 26;
        // The box fills the space above the error line but never shrinks below 120. With a height
        // of 300: buttons at 270, error at 244, so 244 - 52 - 12 = 180. With a height of 240 the
        // result would be 120 either way.
        int textHeight = Math.max(120, errorY - top - 12);
        int buttonWidth = 104;
        int buttonGap = 8;
        int centerX = this.field_22789 / 2;

        this.textBox = this.method_37063(new class_7529(
                this.field_22793,
                left,
                top,
                right - left,
                textHeight,
                class_2561.method_43471("screen.villager_ordinance.text_view"),
                class_2561.method_43473()
        ));
        this.textBox.method_44400(ConditionTextFormatter.formatExploded(this.model));

        // The text box is set as both the initial and the current focus, so typing reaches it
        // without a click.
        this.method_48265(this.textBox);
        this.method_25395(this.textBox);

        // The three 104-wide buttons with 8-pixel gaps span 328 pixels around the center: copy
        // starts at centerX - 164, apply at centerX - 52, done at centerX + 60.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.copy_all"), button -> {
            // The copy is skipped when the screen has no client reference to reach the clipboard
            // through.
            if (this.field_22787 != null) {
                this.field_22787.field_1774.method_1455(this.textBox.method_44405());
            }
        }).method_46434(centerX - ((buttonWidth * 3) + (buttonGap * 2)) / 2, bottomButtonsY, buttonWidth, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.apply_text"), button -> this.applyText())
                .method_46434(centerX - buttonWidth / 2, bottomButtonsY, buttonWidth, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.done"), button -> this.method_25419())
                .method_46434(centerX + buttonWidth / 2 + buttonGap, bottomButtonsY, buttonWidth, 20).method_46431());
    }

    @Override
    public void method_25393() {
        super.method_25393();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, -1379082);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470(this.profileName.isBlank() ? "Current Profile" : this.profileName), this.field_22789 / 2, 24, -539043);
        guiGraphics.method_51440(this.field_22793, class_2561.method_43471("screen.villager_ordinance.text_view_hint"), 28, 34, this.field_22789 - 56, -6377028);
        // The error is drawn at height - 56, the same y as errorY in the layout, between the text
        // box and the buttons.
        if (!this.parseError.getString().isBlank()) {
            guiGraphics.method_51440(this.field_22793, this.parseError, 28, this.field_22790 - 56, this.field_22789 - 56, -33411);
        }
        this.renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        this.parent.reopenFromChild();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // When the default handling consumes the click over the text box, focus is moved back to
        // the text box.
        if (super.method_25402(mouseX, mouseY, button)) {
            if (this.textBox != null && this.textBox.method_25405(mouseX, mouseY)) {
                this.method_25395(this.textBox);
            }
            return true;
        }

        // The text box gets a direct chance only when the pointer is over it and the default
        // handling did not consume the click.
        if (this.textBox != null && this.textBox.method_25405(mouseX, mouseY) && this.textBox.method_25402(mouseX, mouseY, button)) {
            this.method_25395(this.textBox);
            return true;
        }

        return false;
    }

    private void applyText() {
        try {
            // Parsing finishes before replaceWith runs, so a ParseException leaves the model as it
            // was and the screen stays open to show the message.
            ConditionEditorModel parsed = ConditionTextParser.parse(this.textBox.method_44405());
            this.model.replaceWith(parsed);
            this.parseError = class_2561.method_43473();
            this.parent.reopenFromChild();
        } catch (ConditionTextParser.ParseException exception) {
            this.parseError = class_2561.method_43470(exception.getMessage());
        }
    }
}
