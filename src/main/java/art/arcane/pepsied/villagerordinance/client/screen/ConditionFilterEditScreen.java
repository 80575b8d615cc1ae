/*
 * Builds a client-side editor for one filter of a condition: a field dropdown, toggles for use,
 * must-be-met and NOT, a comparison cycle button, and a value control whose kind depends on the
 * chosen field. Every control edits the filter held by the condition and then calls method_41843.
 * Because method_25426 derives each label, position and enabled flag from the filter and
 * fieldDropdownOpen, the layout follows the current state. Item, enchantment and effect pickers
 * write their choice back into the same filter. Cancel restores the whole condition from a copy
 * made at construction, while Done, Delete and method_25419 return to the parent through
 * reopenFromChild.
 */
package art.arcane.pepsied.villagerordinance.client.screen;

import art.arcane.pepsied.villagerordinance.client.condition.ConditionEntryState;
import art.arcane.pepsied.villagerordinance.client.condition.ConditionFilterState;
import art.arcane.pepsied.villagerordinance.compat.Minecraft12111Compat;
import art.arcane.pepsied.villagerordinance.condition.ConditionComparison;
import art.arcane.pepsied.villagerordinance.condition.ConditionField;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class ConditionFilterEditScreen extends Minecraft1211Screen {
    /**
     * LABEL_X is the column for the text labels and CONTROL_X the column for every control, so
     * each row reads as a label on the left and its widget on the right.
     */
    private static final int LABEL_X = 40;
    private static final int CONTROL_X = 210;
    private static final int CONTROL_WIDTH = 220;
    private static final int ROW_HEIGHT = 28;
    /**
     * Each dropdown option takes 22 px (a 20 px button plus the 2 px gap); dropdownExtraHeight and
     * the option positions both rely on that sum.
     */
    private static final int DROPDOWN_OPTION_HEIGHT = 20;
    private static final int DROPDOWN_GAP = 2;

    private final ConditionEntryEditScreen parent;
    private final ConditionEntryState condition;
    private final int fieldIndex;
    private final ConditionFilterState filter;
    /**
     * Snapshot of the whole condition, not only this filter, which Cancel uses to undo every
     * change made here.
     */
    private final ConditionEntryState saved;
    /**
     * Kept across rebuilds, so after the toggle the next layout pass shows or hides the option
     * list and moves every row below it.
     */
    private boolean fieldDropdownOpen;

    public ConditionFilterEditScreen(ConditionEntryEditScreen parent, ConditionEntryState condition, int fieldIndex) {
        // fieldIndex is zero-based, so the first filter is titled as field 1.
        super(class_2561.method_43469("screen.villager_ordinance.edit_field", fieldIndex + 1));
        this.parent = parent;
        this.condition = condition;
        this.fieldIndex = fieldIndex;
        // Holds the filter object itself, so every control below edits the condition's filter
        // directly; Cancel puts back the copy saved here.
        this.filter = condition.filter(fieldIndex);
        this.saved = condition.copy();
    }

    @Override
    protected void method_25426() {
        int top = 36;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.cancel"), button -> {
            condition.replaceWith(saved);
            method_25419();
        }).method_46434(LABEL_X, top, 96, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.done"), button -> method_25419())
                .method_46434(field_22789 - 136, top, 96, 20).method_46431());

        // fieldY resolves to 78 (36 + 42), and drawFieldLabels starts from the same 78, so the two
        // must change together.
        int y = top + 42;
        int fieldY = y;
        addFieldDropdownButton(fieldY);
        // With the dropdown closed the Use row sits at 106; with n fields open it moves down by 22
        // × n.
        y = nextControlYAfterField(fieldY);
        addLabeledButton(y, class_2561.method_43470("Use"), class_2561.method_43470(filter.enabled() ? "On" : "Off"), button -> {
            filter.toggleEnabled();
            method_41843();
        });
        y += ROW_HEIGHT;

        addLabeledButton(y, class_2561.method_43470("Must Be Met"), class_2561.method_43470(filter.mustBeMet() ? "Enabled" : "Disabled"), button -> {
            filter.toggleMustBeMet();
            method_41843();
        });
        y += ROW_HEIGHT;

        addLabeledButton(y, class_2561.method_43470("NOT"), class_2561.method_43470(filter.negated() ? "Enabled" : "Disabled"), button -> {
            filter.toggleNegated();
            method_41843();
        });
        y += ROW_HEIGHT;

        addLabeledButton(y, class_2561.method_43470("Compare"), class_2561.method_43470(filter.comparisonLabel()), button -> {
            filter.cycleComparison();
            method_41843();
        });
        y += ROW_HEIGHT;

        addValueControl(y);
        // Worked layout with the dropdown closed and a single value row: value at 218, then 218 +
        // 28 + 10 puts Delete at 256.
        y += valueSectionHeight() + 10;

        // Delete removes the filter and goes straight to the parent, so the Cancel snapshot is
        // never applied.
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.villager_ordinance.delete_field"), button -> {
            condition.removeFilter(fieldIndex);
            parent.reopenFromChild();
        }).method_46434(LABEL_X, y, 160, 20).method_46431());

        // Added last so the open dropdown options sit above the other controls
        addFieldDropdownOptions(fieldY);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        method_25420(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.method_27534(field_22793, field_22785, field_22789 / 2, 12, -1379082);
        // The summary line is re-read from the filter on every frame, so it reflects edits made in
        // text boxes without a rebuild.
        guiGraphics.method_27534(field_22793, class_2561.method_43470(filter.summary()), field_22789 / 2, 24, -539043);
        // Labels are drawn here, not as widgets, and drawFieldLabels repeats the row arithmetic of
        // method_25426 to stay aligned with the controls.
        drawFieldLabels(guiGraphics);
        guiGraphics.method_51440(field_22793, class_2561.method_43471("screen.villager_ordinance.condition_edit_hint"),
                LABEL_X, field_22790 - 50, field_22789 - 80, -6377028);
        renderWidgets(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        // Done and the default close path keep all edits, since the controls changed the
        // condition's filter in place.
        parent.reopenFromChild();
    }

    private void addLabeledButton(int y, class_2561 label, class_2561 buttonLabel, class_4185.class_4241 onPress) {
        method_37063(class_4185.method_46430(buttonLabel, onPress).method_46434(CONTROL_X, y, CONTROL_WIDTH, 20).method_46431());
    }

    private void addFieldDropdownButton(int y) {
        method_37063(class_4185.method_46430(fieldDropdownLabel(), button -> {
            fieldDropdownOpen = !fieldDropdownOpen;
            method_41843();
        }).method_46434(CONTROL_X, y, CONTROL_WIDTH, 20).method_46431());
    }

    private void addFieldDropdownOptions(int y) {
        // Options exist only while the dropdown is open, and the reserved height from
        // dropdownExtraHeight keeps them from overlapping the rows below.
        if (!fieldDropdownOpen) {
            return;
        }
        List<ConditionField> fields = List.of(ConditionField.values());
        for (int index = 0; index < fields.size(); index++) {
            ConditionField field = fields.get(index);
            class_4185 optionButton = method_37063(class_4185.method_46430(class_2561.method_43470(ConditionFilterState.labelForField(field)), button -> {
                // Choosing a field also turns the filter on and closes the list in one step.
                filter.setField(field);
                filter.setEnabled(true);
                fieldDropdownOpen = false;
                method_41843();
            }).method_46434(CONTROL_X, y + DROPDOWN_OPTION_HEIGHT + DROPDOWN_GAP + index * (DROPDOWN_OPTION_HEIGHT + DROPDOWN_GAP), CONTROL_WIDTH, 20).method_46431());
            // The currently selected field's option is inactive, so it cannot be picked again.
            optionButton.field_22763 = field != filter.field();
        }
    }

    private class_2561 fieldDropdownLabel() {
        return class_2561.method_43470(filter.fieldLabel() + (fieldDropdownOpen ? " ^" : " v"));
    }

    private void addValueControl(int y) {
        if (filter.field() == ConditionField.VISIBILITY) {
            method_37063(class_4185.method_46430(class_2561.method_43470(filter.displayValue()), button -> {
                // Any value other than "VISIBLE", including the default, flips to "VISIBLE"; only
                // "VISIBLE" flips to "LOCKED".
                filter.setValue("VISIBLE".equals(filter.valueOrDefault()) ? "LOCKED" : "VISIBLE");
                filter.setEnabled(true);
                method_41843();
            }).method_46434(CONTROL_X, y, CONTROL_WIDTH, 20).method_46431());
            return;
        }
        // The path box and the match box fill two rows, matching the 56 px that valueSectionHeight
        // reserves for this case.
        if (showsNbtPathControls()) {
            class_342 pathEditBox = new class_342(field_22793, CONTROL_X, y, CONTROL_WIDTH, 20, class_2561.method_43470("NBT Path"));
            pathEditBox.method_1852(filter.nbtPathValue());
            pathEditBox.method_47404(class_2561.method_43470("Effects[0].EffectId"));
            pathEditBox.method_1863(filter::setNbtPathValue);
            method_37063(pathEditBox);

            class_342 valueEditBox = new class_342(field_22793, CONTROL_X, y + ROW_HEIGHT, CONTROL_WIDTH, 20, class_2561.method_43470("Match Value"));
            valueEditBox.method_1852(filter.nbtExpectedValue());
            valueEditBox.method_47404(class_2561.method_43470("minecraft:saturation"));
            valueEditBox.method_1863(filter::setNbtExpectedValue);
            method_37063(valueEditBox);
            return;
        }
        if (filter.numericField()) {
            class_342 editBox = new class_342(field_22793, CONTROL_X, y, CONTROL_WIDTH, 20, class_2561.method_43470(filter.field().name()));
            editBox.method_1852(filter.value());
            // Refuses any edit that adds a non-digit, so signs, spaces and decimal points never
            // reach the filter.
            editBox.method_1890(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
            editBox.method_1863(filter::setValue);
            // The box stays visible but cannot be edited when the comparison needs no value.
            editBox.method_1888(filter.requiresValue());
            method_37063(editBox);
            return;
        }
        // Fields without a text control fall back to a picker button, inactive when the comparison
        // needs no value.
        class_4185 valueButton = method_37063(class_4185.method_46430(class_2561.method_43470(pickerButtonLabel()), button -> openPicker())
                .method_46434(CONTROL_X, y, CONTROL_WIDTH, 20).method_46431());
        valueButton.field_22763 = filter.requiresValue();

        if (showsEnchantmentLevelControl()) {
            class_342 levelEditBox = new class_342(field_22793, CONTROL_X, y + ROW_HEIGHT, CONTROL_WIDTH, 20,
                    class_2561.method_43470("Min Level (Optional)"));
            levelEditBox.method_1852(filter.enchantmentMinimumLevelValue());
            levelEditBox.method_47404(class_2561.method_43470("Any"));
            // Empty means no minimum; "0" is refused, "05" is accepted as 5, and a number too
            // large for an int fails parsing and is refused.
            levelEditBox.method_1890(value -> {
                if (value.isEmpty()) {
                    return true;
                }
                if (!value.chars().allMatch(Character::isDigit)) {
                    return false;
                }
                return isPositiveInteger(value);
            });
            levelEditBox.method_1863(filter::setEnchantmentMinimumLevel);
            method_37063(levelEditBox);
        }
    }

    private void drawFieldLabels(class_332 guiGraphics) {
        // Starts at the same 78 as fieldY in method_25426, so every label lines up with its
        // control.
        int y = 78;
        drawLabel(guiGraphics, "Field", y);
        y = nextControlYAfterField(y);
        drawLabel(guiGraphics, "Use", y);
        y += ROW_HEIGHT;
        drawLabel(guiGraphics, "Must Be Met", y);
        y += ROW_HEIGHT;
        drawLabel(guiGraphics, "NOT", y);
        y += ROW_HEIGHT;
        drawLabel(guiGraphics, "Compare", y);
        y += ROW_HEIGHT;
        drawLabel(guiGraphics, primaryValueLabel(), y);
        // These extra label rows mirror the extra control rows counted by valueSectionHeight.
        if (showsNbtPathControls()) {
            y += ROW_HEIGHT;
            drawLabel(guiGraphics, "Value", y);
        }
        if (showsEnchantmentLevelControl()) {
            y += ROW_HEIGHT;
            drawLabel(guiGraphics, "Min Level (Optional)", y);
        }
    }

    private void drawLabel(class_332 guiGraphics, String label, int y) {
        // The 6 px offset places the text roughly in the middle of the 20 px control on the same
        // row.
        guiGraphics.method_51439(field_22793, class_2561.method_43470(label), LABEL_X, y + 6, -6377028, false);
    }

    private int nextControlYAfterField(int fieldY) {
        return fieldY + ROW_HEIGHT + dropdownExtraHeight();
    }

    private int dropdownExtraHeight() {
        if (!fieldDropdownOpen) {
            return 0;
        }
        // With n fields open this adds 22 × n; for example, 5 fields push every later row down 110
        // px.
        return ConditionField.values().length * (DROPDOWN_OPTION_HEIGHT + DROPDOWN_GAP);
    }

    /**
     * NBT paths and enchantments with a level box both take 56 px; every other value takes 28.
     */
    private int valueSectionHeight() {
        if (showsNbtPathControls()) {
            return ROW_HEIGHT * 2;
        }
        return ROW_HEIGHT + (showsEnchantmentLevelControl() ? ROW_HEIGHT : 0);
    }

    private boolean showsEnchantmentLevelControl() {
        // Tied to requiresValue so the level row and its label vanish when the comparison needs no
        // value.
        return filter.field() == ConditionField.SELL_ITEM_ENCHANTMENT && filter.requiresValue();
    }

    private boolean showsNbtPathControls() {
        return filter.field() == ConditionField.SELL_ITEM_NBT_PATH && filter.requiresValue();
    }

    private String primaryValueLabel() {
        if (showsNbtPathControls()) {
            return "Path";
        }
        return "Value";
    }

    private String pickerButtonLabel() {
        if (filter.field() == ConditionField.SELL_ITEM_ENCHANTMENT) {
            return filter.enchantmentDisplayId();
        }
        if (filter.field() == ConditionField.SELL_ITEM_EFFECT) {
            return filter.effectDisplayId();
        }
        return filter.displayValue();
    }

    private static boolean isPositiveInteger(String value) {
        try {
            // parseInt throws on out-of-range input such as "3000000000", which is treated as not
            // positive.
            return Integer.parseInt(value) > 0;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    private void openPicker() {
        if (filter.field() == ConditionField.SELL_ITEM_ENCHANTMENT) {
            field_22787.method_1507(new IdentifierPickerScreen(this, class_2561.method_43471("screen.villager_ordinance.pick_enchantment"),
                    Minecraft12111Compat.registeredEnchantmentIds().stream().map(Object::toString).sorted().toList(), identifier -> {
                // A null identifier means the empty choice was picked: the filter switches to
                // IS_EMPTY and any minimum level is cleared.
                if (identifier == null) {
                    filter.setComparison(ConditionComparison.IS_EMPTY);
                    filter.setEnchantmentMinimumLevel("");
                } else {
                    filter.setComparison(ConditionComparison.CONTAINS);
                    filter.setEnchantmentIdValue(identifier);
                    // Picking an enchantment replaces the old minimum level with the default for
                    // that enchantment.
                    filter.setEnchantmentMinimumLevel(ConditionFilterState.defaultEnchantmentMinimumLevel(identifier));
                }
                filter.setEnabled(true);
            }, class_2561.method_43471("screen.villager_ordinance.select_empty"), null,
                    class_2561.method_43471("screen.villager_ordinance.search_hint_enchantment"),
                    ConditionFilterState::displayEnchantmentNameWithMaxLevel));
            return;
        }
        if (filter.field() == ConditionField.SELL_ITEM_EFFECT) {
            // Effect ids are sorted as strings, so the list is in alphabetical namespace:path
            // order.
            field_22787.method_1507(new IdentifierPickerScreen(this, class_2561.method_43471("screen.villager_ordinance.pick_effect"),
                    class_7923.field_41174.method_10235().stream().map(Object::toString).sorted().toList(), identifier -> {
                if (identifier == null) {
                    filter.setComparison(ConditionComparison.IS_EMPTY);
                } else {
                    filter.setComparison(ConditionComparison.CONTAINS);
                    filter.setEffectIdValue(identifier);
                }
                filter.setEnabled(true);
            }, class_2561.method_43471("screen.villager_ordinance.select_empty"), null,
                    class_2561.method_43471("screen.villager_ordinance.search_hint_effect")));
            return;
        }
        field_22787.method_1507(new IdentifierPickerScreen(this, class_2561.method_43471("screen.villager_ordinance.pick_item"), itemIds(), identifier -> {
            // The empty choice sets IS_EMPTY without touching the stored value, while an item sets
            // the value and switches to EQUALS.
            if (identifier == null) {
                filter.setComparison(ConditionComparison.IS_EMPTY);
                filter.setEnabled(true);
            } else {
                filter.setValue(identifier);
                filter.setComparison(ConditionComparison.EQUALS);
                filter.setEnabled(true);
            }
        }, class_2561.method_43471("screen.villager_ordinance.select_empty"), "minecraft:emerald",
                class_2561.method_43471("screen.villager_ordinance.search_hint_item")));
    }

    private List<String> itemIds() {
        return class_7923.field_41178.method_10235().stream()
                .map(Object::toString)
                .filter(id -> !"minecraft:air".equals(id))
                .sorted()
                .toList();
    }
}
