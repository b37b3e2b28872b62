/*
 * A background colour offered on the preview screen: its ARGB value, its name and whether it is
 * the selected one.
 */
package com.evrolio.zjzcamera.model;

public class ColorItem {
    private final int color;
    private final String name;
    private boolean selected;

    public ColorItem(int color, String name, boolean selected) {
        this.color = color;
        this.name = name;
        this.selected = selected;
    }

    public ColorItem(int color, String name) {
        this(color, name, false);
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
