/*
 * Permutes whole columns. A single logistic sequence of length width, seeded by the key, gives the
 * column order, and the same order is applied to every row. Encrypt gathers column sorted[x] into
 * column x, and decrypt scatters column x back to sorted[x], its inverse. Column ranges are split
 * across a thread pool, and every task writes distinct destination columns.
 */
package com.example.picencrypt.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PicEncryptRowScramble extends BasePicEncryptScramble {

    public PicEncryptRowScramble(Image image, double key) {
        super(image, key);
    }

    public PicEncryptRowScramble(int[] pixels, int width, int height, double key) {
        super(pixels, width, height, key);
    }

    @Override
    public Image process(ProcessType processType) {
        int[] sorted = getSortedPositions(generateLogistic(key, width), width);

        int[] newPixels = new int[pixelCount];

        int nThreads = Runtime.getRuntime().availableProcessors();
        List<Callable<Integer>> taskList = new ArrayList<>(nThreads);
        // The thread count is not capped by width here. With width 3 and 8 cores, taskLen is 1, so
        // tasks 3 to 7 get end below start and do nothing.
        int taskLen = (int)Math.ceil((double)width / (double)nThreads);
        // Flat offset of the last row. The inner loops walk upward by width; for width 4 and
        // height 3, i1 takes 8, 4, 0.
        int w0h = (height-1) * width;
        for(int i = 0; i < nThreads; ++i){
            int start = taskLen * i;
            int end = Math.min(start + taskLen, width);
            Callable<Integer> task;
            if (processType == ProcessType.ENCRYPT) {
                task = () -> {
                    for(int x = start; x<end; x++){
                        int j = sorted[x];
                        for (int i1 = w0h; i1 >= 0; i1 -= width) {
                            newPixels[x + i1] = pixels[j + i1];
                        }
                    }
                    return null;
                };
            } else {
                task = () -> {
                    for(int x = start; x<end; x++){
                        int j = sorted[x];
                        for (int i1 = w0h; i1 >= 0; i1 -= width) {
                            newPixels[j + i1] = pixels[x + i1];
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

    @Override
    public Image encrypt() {
        return process(ProcessType.ENCRYPT);
    }

    @Override
    public Image decrypt() {
        return process(ProcessType.DECRYPT);
    }
}
