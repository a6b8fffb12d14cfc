/*
 * Subclasses supply process for one direction flag, and encrypt and decrypt only forward to it.
 * Image carries a pixel array, its width and its height into a scramble and back out, keeping the
 * array it is given rather than copying it.
 */
package com.example.picencrypt.utils;

/**
 * Base of the pixel scrambles: holds the ARGB pixels of one image, row by row, and turns them into
 * a new Image for either direction.
 */
public abstract class ImageScramble {

    public enum ProcessType { ENCRYPT, DECRYPT }

    public static class Image {
        private final int[] pixels;
        private final int width;
        private final int height;

        public Image(int[] pixels, int width, int height) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
        }

        public int[] getPixels() {
            return pixels;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    protected final int[] pixels;
    protected final int width;
    protected final int height;
    /**
     * Computed once as width × height; process implementations expect the pixel array to be this
     * long and row-major, so 40 × 30 gives 1200.
     */
    protected final int pixelCount;

    public ImageScramble(Image image) {
        this(image.getPixels(), image.getWidth(), image.getHeight());
    }

    public ImageScramble(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.pixelCount = width * height;
    }

    /**
     * Each implementation returns a new Image whose size may differ from the input, since MyImage
     * builds its bitmap from the result's own width and height.
     */
    public abstract Image process(ProcessType processType);

    public Image encrypt() {
        return process(ProcessType.ENCRYPT);
    }

    public Image decrypt() {
        return process(ProcessType.DECRYPT);
    }
}
