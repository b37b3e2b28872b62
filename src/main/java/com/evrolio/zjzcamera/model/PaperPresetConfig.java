/*
 * A named print-layout setting: paper size code and crop-line flag, with a description; isDefault
 * marks the preset used when nothing else is chosen.
 */
package com.evrolio.zjzcamera.model;

/**
 * An immutable value; name and description have no getters and appear only in toString.
 */
public class PaperPresetConfig {
    private final String name;
    private final String paperSize;
    private final boolean cropLine;
    private final String description;
    private final boolean isDefault;

    /**
     * Presets built with this constructor are never the default.
     */
    public PaperPresetConfig(String name, String paperSize, boolean cropLine, String description) {
        this(name, paperSize, cropLine, description, false);
    }

    public PaperPresetConfig(String name, String paperSize, boolean cropLine, String description, boolean isDefault) {
        this.name = name;
        this.paperSize = paperSize;
        this.cropLine = cropLine;
        this.description = description;
        this.isDefault = isDefault;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public boolean isCropLine() {
        return cropLine;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Lists every field, including the two without getters, so log output shows the whole preset.
     */
    @Override
    public String toString() {
        return "PaperPresetConfig{name=" + name + ", paperSize=" + paperSize + ", cropLine=" + cropLine
                + ", description=" + description + ", isDefault=" + isDefault + "}";
    }
}
