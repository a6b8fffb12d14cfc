/*
 * Turns a numeric key into a pixel order for the logistic-map scramblers. generateLogistic expands
 * the key into a chaotic sequence tagged with indices, and getSortedPositions sorts that sequence
 * into a permutation.
 */
package com.example.picencrypt.utils;

import java.util.Arrays;

public abstract class BasePicEncryptScramble extends ImageScramble {

    protected double key;

    public BasePicEncryptScramble(Image image, double key) {
        this(image.getPixels(), image.getWidth(), image.getHeight(), key);
    }

    public BasePicEncryptScramble(int[] pixels, int width, int height, double key) {
        super(pixels, width, height);
        this.key = key;
    }

    /**
     * Entry 0 is the key itself, and each later value is r*y*(1-y) of the one before, paired with
     * its index. t must be at least 1.
     */
    protected double[][] generateLogistic(double key, int t) {
        double r = 3.9999999;
        double y = key;

        double[][] randomLogistic = new double[t][2];
        randomLogistic[0][0] = key;
        randomLogistic[0][1] = 0;
        for (int i = 1; i < t; i++) {
            y = r * y * (1 - y);
            randomLogistic[i][0] = y;
            randomLogistic[i][1] = i;
        }

        return randomLogistic;
    }

    protected int[] getSortedPositions(double[][] chaos, int t) {
        // Sorts the caller's array in place by value, so sorted[i] becomes the original index of
        // the i-th smallest value.
        Arrays.sort(chaos, ( ds1,  ds2) -> ds1[0] > ds2[0] ? 1 : -1);
        int[] sorted = new int[t];
        for (int i = 0; i < t; i++) {
            sorted[i] = (int) chaos[i][1];
        }
        return sorted;
    }
}
