/*
 * Scrambles pixels only within their own row. One key-derived permutation of columns is cyclically
 * shifted by an amount taken from the row, so each row gets a different column order. Encrypt
 * gathers through that order and decrypt scatters through it, so decrypt restores the original.
 * Work is split into column ranges across a pool capped at the width.
 */
package com.example.picencrypt.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RowPixelScramble extends BasePixelScramble {

    public RowPixelScramble(Image image, String key) {
        super(image, key);
    }

    public RowPixelScramble(int[] pixels, int width, int height, String key) {
        super(pixels, width, height, key);
    }

    @Override
    public Image process(ProcessType processType) {
        int[] xShuffle = shuffle(width);

        int[] newPixels = new int[pixelCount];

        int nThreads = Runtime.getRuntime().availableProcessors();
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

                            // Example with width 3 and xShuffle = [2,0,1]: at y=1 the shift is
                            // xShuffle[1] = 0, so x=0 reads column xShuffle[0] = 2. For any fixed
                            // y this maps the columns one-to-one.
                            int xSwap = xShuffle[(xShuffle[y % width] + x) % width];

                            newPixels[y * width + x] = pixels[xSwap + y * width];
                        }
                    }
                    return null;
                };
            } else {
                task = () -> {
                    for(int x = start; x < end; x++){
                        for (int y = 0; y < height; y++) {

                            int xSwap = xShuffle[(xShuffle[y % width] + x) % width];

                            // Writes through the same per-row mapping. Since each row's mapping is
                            // a permutation, tasks never write the same cell.
                            newPixels[xSwap + y * width] = pixels[y * width + x];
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
