package com.example.picencrypt.utils;

/**
 * Tomato scramble: the pixels are ordered along a generalized Hilbert ("gilbert") curve that covers
 * the whole rectangle, and encryption moves the pixel at curve position i to position
 * (i + offset) mod pixelCount, offset = round((sqrt(5) - 1) / 2 * pixelCount * key). The size is
 * unchanged.
 */
public class TomatoScramble extends ImageScramble {

    private final double key;

    public TomatoScramble(Image image, double key) {
        super(image);
        this.key = key;
    }

    @Override
    public Image process(ProcessType processType) {
        int[] curve = new int[pixelCount];
        if (width >= height) {
            walk(curve, 0, 0, 0, width, 0, 0, height);
        } else {
            walk(curve, 0, 0, 0, 0, height, width, 0);
        }
        long offset = Math.round((Math.sqrt(5) - 1) / 2 * pixelCount * key);
        int[] newPixels = new int[pixelCount];
        for (int i = 0; i < pixelCount; i++) {
            int j = (int) ((i + offset) % pixelCount);
            if (processType == ProcessType.ENCRYPT) {
                newPixels[curve[j]] = pixels[curve[i]];
            } else {
                newPixels[curve[i]] = pixels[curve[j]];
            }
        }
        return new Image(newPixels, width, height);
    }

    /**
     * Writes the pixel indices of the rectangle at (x, y), spanned by the major axis (ax, ay) and the
     * minor axis (bx, by), into curve from position n on, in curve order; returns the next position.
     */
    private int walk(int[] curve, int n, int x, int y, int ax, int ay, int bx, int by) {
        int w = Math.abs(ax + ay);
        int h = Math.abs(bx + by);
        int dax = Integer.signum(ax), day = Integer.signum(ay);
        int dbx = Integer.signum(bx), dby = Integer.signum(by);
        if (h == 1 || w == 1) {
            // A single row or column is walked straight along its length.
            int dx = h == 1 ? dax : dbx, dy = h == 1 ? day : dby;
            for (int i = 0; i < Math.max(w, h); i++, x += dx, y += dy) {
                curve[n++] = y * width + x;
            }
            return n;
        }
        int ax2 = Math.floorDiv(ax, 2), ay2 = Math.floorDiv(ay, 2);
        int bx2 = Math.floorDiv(bx, 2), by2 = Math.floorDiv(by, 2);
        if (2 * w > 3 * h) {
            // Long rectangle: split it in two along the major axis, preferring an even first half.
            if (Math.abs(ax2 + ay2) % 2 != 0 && w > 2) {
                ax2 += dax;
                ay2 += day;
            }
            n = walk(curve, n, x, y, ax2, ay2, bx, by);
            return walk(curve, n, x + ax2, y + ay2, ax - ax2, ay - ay2, bx, by);
        }
        if (Math.abs(bx2 + by2) % 2 != 0 && h > 2) {
            bx2 += dbx;
            by2 += dby;
        }
        // Up the first half of the minor axis, across the whole major axis, then back down.
        n = walk(curve, n, x, y, bx2, by2, ax2, ay2);
        n = walk(curve, n, x + bx2, y + by2, ax, ay, bx - bx2, by - by2);
        return walk(curve, n, x + (ax - dax) + (bx2 - dbx), y + (ay - day) + (by2 - dby),
                -bx2, -by2, -(ax - ax2), -(ay - ay2));
    }
}
