/*
 * Describes one option of a product: its identifiers, the platform's type name, the OptionType the
 * app uses to ask for a value, flags such as required and enabled, and the values it can take.
 * Values are appended one at a time through addValue or replaced as a whole through setValues. The
 * chosen value and the default value are held in their own fields, apart from the list.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An option of a product (size, colour, a text field...) with its values.
 */
public class ProductOption {

    /**
     * Each constant names a kind of input; getOptionType returns null until setOptionType is
     * called, since the field has no initial value.
     */
    public enum OptionType { TEXT_INPUT, GENERAL_PICKER, DATE_TIME_PICKER, CHECK_BOX, DATE, IMAGE }

    private String name;
    private String optionId;
    private String productOptionId;
    // The platform's own type name, e.g. "select"
    private String type;
    // How the app asks for a value
    private OptionType optionType;
    private boolean required;
    private boolean customOption;
    private boolean enabled;
    private boolean selected;
    private boolean hasPrice;
    /**
     * Starts as an empty list so addValue works before any setValues call; setValues swaps in the
     * caller's list, and later addValue calls append to that list.
     */
    private List<OptionValue> values = new ArrayList<>();
    private OptionValue selectedValue;
    private OptionValue defaultValue;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setOptionId(String optionId) { this.optionId = optionId; }

    public void setProductOptionId(String productOptionId) { this.productOptionId = productOptionId; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public OptionType getOptionType() { return optionType; }
    public void setOptionType(OptionType optionType) { this.optionType = optionType; }

    public void setRequired(boolean required) { this.required = required; }

    public void setCustomOption(boolean customOption) { this.customOption = customOption; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public void setHasPrice(boolean hasPrice) { this.hasPrice = hasPrice; }

    public List<OptionValue> getValues() { return values; }
    public void setValues(List<OptionValue> values) { this.values = values; }

    public void addValue(OptionValue value) { values.add(value); }

    public OptionValue getSelectedValue() { return selectedValue; }
    /**
     * Not checked against values, so any OptionValue, or null, is accepted.
     */
    public void setSelectedValue(OptionValue selectedValue) { this.selectedValue = selectedValue; }

    public void setDefaultValue(OptionValue defaultValue) { this.defaultValue = defaultValue; }
}
