/*
 * One paper size offered for print layouts: the size code the layout engine takes, the label shown,
 * a description, the printed dimensions, whether it is a popular choice, and whether it is selected.
 */
package com.evrolio.zjzcamera.model;

public class PaperSizeItem {
    private final String sizeCode;
    private final String displayName;
    private final String description;
    private final String dimensions;
    private final boolean popular;
    private boolean selected;

    public PaperSizeItem(String sizeCode, String displayName, String description, String dimensions, boolean popular) {
        this.sizeCode = sizeCode;
        this.displayName = displayName;
        this.description = description;
        this.dimensions = dimensions;
        this.popular = popular;
    }

    public String getSizeCode() {
        return sizeCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getDimensions() {
        return dimensions;
    }

    public boolean isPopular() {
        return popular;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
