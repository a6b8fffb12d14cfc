/*
 * Scrambles with the logistic map in two passes: every row is permuted, then every column, and
 * decrypt runs the inverse passes in the opposite order. Each row's or column's sequence is seeded
 * by the last value of the previous one, so sequences are generated one after another on the
 * calling thread. Only the sorting and copying run as pool tasks. The row pass writes into the
 * pixels array given to the constructor, which the column pass then reads, so that array is
 * overwritten.
 */
package com.example.picencrypt.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PicEncryptRowColumnScramble extends BasePicEncryptScramble {

    /**
     * Pending tasks are flushed after this many, which bounds how many captured chaos arrays wait
     * before they run.
     */
    private final static int maxTaskCount = 50;

    public PicEncryptRowColumnScramble(Image image, double key) {
        super(image, key);
    }

    public PicEncryptRowColumnScramble(int[] pixels, int width, int height, double key) {
        super(pixels, width, height, key);
    }

    @Override
    public Image process(ProcessType processType) {
        // Unlike the other scramblers, process delegates to encrypt and decrypt here rather than
        // the reverse.
        return processType == ProcessType.ENCRYPT ? encrypt() : decrypt();
    }

    @Override
    public Image encrypt() {
        int[] img = pixels.clone();
        List<Callable<Integer>> taskList = new ArrayList<>();

        double key = this.key;
        ExecutorService es = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // rowI counts rows, while row0I holds the flat index where each row starts.
        for (int rowI = 0, row0I = 0; rowI < height; rowI++, row0I += width) {
            double[][] chaos = generateLogistic(key, width);
            // the last value of this sequence seeds the next one
            key = chaos[width - 1][0];
            int row = row0I;
            Callable<Integer> task = () -> {
                int[] sorted = getSortedPositions(chaos, width);

                for (int j = 0; j < width; j++) {
                    // Output slot j of the row takes the pixel from input position sorted[j].
                    pixels[j + row] = img[sorted[j] + row];
                }
                return null;
            };
            taskList.add(task);

            if (taskList.size() >= maxTaskCount) {
                try {
                    es.invokeAll(taskList);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                taskList.clear();
            }
        }
        // This flush must finish before the column pass, which reads the row results from pixels.
        try {
            es.invokeAll(taskList);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        taskList.clear();

        // Resets the seed so the column chain starts from the same key as the row chain, which
        // decrypt reproduces.
        key = this.key;
        for (int columnI = 0; columnI < width; columnI++) {
            double[][] chaos = generateLogistic(key, height);
            key = chaos[height - 1][0];
            int column = columnI;
            Callable<Integer> task = () -> {
                int[] sorted = getSortedPositions(chaos, height);
                for (int j = 0; j < height; j++) {
                    // Output row j of this column takes the pixel from row sorted[j].
                    img[j * width + column] = pixels[sorted[j] * width + column];
                }
                return null;
            };
            taskList.add(task);

            if (taskList.size() >= maxTaskCount) {
                try {
                    es.invokeAll(taskList);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                taskList.clear();
            }
        }
        try {
            es.invokeAll(taskList);
            es.shutdown();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        return new Image(img, width, height);
    }

    /**
     * Undoes encrypt's column pass first and then its row pass. Each pass scatters position i to
     * sorted[i], which inverts encrypt's gather from sorted[i]. Seeds are reset before each pass,
     * so the regenerated chains match encrypt's.
     */
    @Override
    public Image decrypt() {
        int[] img = pixels.clone();
        List<Callable<Integer>> taskList = new ArrayList<>();

        double key = this.key;
        ExecutorService es = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        for (int columnI = 0; columnI < width; columnI++) {
            double[][] chaos = generateLogistic(key, height);
            // the last value of this sequence seeds the next one
            key = chaos[height - 1][0];
            int column = columnI;
            Callable<Integer> task = () -> {
                int[] sorted = getSortedPositions(chaos, height);
                int offset = 0;
                int readI = 0;
                while (readI < height) {
                    // offset always equals readI*width, stepping down the column one row at a
                    // time.
                    pixels[sorted[readI] * width + column] = img[column + offset];
                    readI++;
                    offset += width;
                }
                return null;
            };
            taskList.add(task);

            if (taskList.size() >= maxTaskCount) {
                try {
                    es.invokeAll(taskList);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                taskList.clear();
            }
        }
        try {
            es.invokeAll(taskList);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        taskList.clear();

        // Resets the seed again so the row chain matches the one encrypt used.
        key = this.key;
        for (int rowI = 0, row0I = 0; rowI < height; rowI++, row0I += width) {
            double[][] chaos = generateLogistic(key, width);
            key = chaos[width - 1][0];
            int row = row0I;
            Callable<Integer> task = () -> {
                int[] sorted = getSortedPositions(chaos, width);
                for (int i = 0; i < width; i++) {
                    img[sorted[i] + row] = pixels[i + row];
                }
                return null;
            };
            taskList.add(task);

            if (taskList.size() >= maxTaskCount) {
                try {
                    es.invokeAll(taskList);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                taskList.clear();
            }
        }
        try {
            es.invokeAll(taskList);
            es.shutdown();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        return new Image(img, width, height);
    }
}
