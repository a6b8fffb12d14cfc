/*
 * Scrambles both coordinates of every pixel with two key-derived permutations, one over columns
 * and one over rows. The column permutation is cyclically shifted by an amount taken from the row,
 * and the row permutation by an amount taken from the mapped column. Encrypt gathers through the
 * mapping and decrypt scatters through it, so decrypt inverts encrypt. Work is split by column
 * ranges across a thread pool.
 */
package com.example.picencrypt.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PerPixelScramble extends BasePixelScramble {

    public PerPixelScramble(Image image, String key) {
        super(image, key);
    }

    public PerPixelScramble(int[] pixels, int width, int height, String key) {
        super(pixels, width, height, key);
    }

    @Override
    public Image process(ProcessType processType) {
        int[] xShuffle = shuffle(width);
        int[] yShuffle = shuffle(height);

        int[] newPixels = new int[pixelCount];

        int nThreads = Runtime.getRuntime().availableProcessors();
        // Capping the thread count at the width keeps every task to at least one column.
        nThreads = Math.min(width, nThreads);
        int taskLen = (int)Math.ceil((double)width / (double)nThreads);
        List<Callable<Integer>> taskList = new ArrayList<>();
        for(int i = 0; i < nThreads; ++i){
            int start = i * taskLen;
            int end = Math.min(start + taskLen, width);
            Callable<Integer> task;
            if (processType == ProcessType.ENCRYPT) {
                task = () -> {
                    for(int x = start; x < end; x++){
                        for (int y = 0; y < height; y++) {

                            // Example with width 3 and xShuffle = [2,0,1]: at y=0 the shift is
                            // xShuffle[0] = 2, so x=0 reads column xShuffle[2] = 1. For a fixed y
                            // this is a permutation of the columns.
                            int xSwap = xShuffle[(xShuffle[y % width] + x) % width];
                            // The row shift is chosen by xSwap, so y can be recovered from (xSwap,
                            // ySwap) and x from y, which keeps the whole mapping one-to-one.
                            int ySwap = yShuffle[(yShuffle[xSwap % height] + y) % height];

                            newPixels[y * width + x] = pixels[xSwap + ySwap * width];
                        }
                    }
                    return null;
                };
            } else {
                task = () -> {
                    for(int x = start; x < end; x++){
                        for (int y = 0; y < height; y++) {

                            int xSwap = xShuffle[(xShuffle[y % width] + x) % width];
                            // Here ySwap already holds the flat index of the target pixel, not a
                            // row number.
                            int ySwap = xSwap + yShuffle[(yShuffle[xSwap % height] + y) % height] * width;

                            newPixels[ySwap] = pixels[y * width + x];
                        }
                    }
                    return null;
                };
            }
            taskList.add(task);
        }
        ExecutorService es = Executors.newFixedThreadPool(nThreads);
        try {
            es.invokeAll(taskList);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        } finally {
            es.shutdown();
        }

        return new Image(newPixels, width, height);
    }

}
