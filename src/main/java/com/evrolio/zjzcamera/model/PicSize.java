/*
 * An ID-photo size: pixel width and height, a display name and a usage text.
 */
package com.evrolio.zjzcamera.model;

import java.io.Serializable;

public class PicSize implements Serializable {
    public int width;
    public int height;
    public String title;
    public String desc;

    public PicSize(int width, int height, String title, String desc) {
        this.width = width;
        this.height = height;
        this.title = title;
        this.desc = desc;
    }
}
