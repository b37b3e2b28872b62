/*
 * Result of a face detection on one image file: the file that was read and the face boxes found
 * (in that image's pixels). Valid when at least one face was found.
 */
package com.evrolio.zjzcamera.model;

import java.util.ArrayList;
import java.util.List;

public class NewFaceDetectData {
    public String image_path;
    public List<Rectangle> face_rectangles = new ArrayList<>();

    public boolean isValid() {
        return face_rectangles != null && !face_rectangles.isEmpty();
    }

    public Rectangle getFirstFaceRectangle() {
        return isValid() ? face_rectangles.get(0) : null;
    }

    public static class Rectangle {
        public int left;
        public int top;
        public int width;
        public int height;

        public Rectangle(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public boolean isValid() {
            return width > 0 && height > 0;
        }
    }
}
