/*
 * Scrambles an image by moving pixels between and within a grid of blocks, 32 by 32 unless other
 * counts are given. The width and height are first padded up to multiples of the block counts.
 * Each output pixel's source column depends on its row, and its source row depends on that column,
 * which makes the mapping a bijection. Encrypt gathers through the mapping and decrypt scatters
 * through the same mapping, so decrypt undoes encrypt. Columns are split across a thread pool, and
 * invokeAll waits for every chunk before the new Image is built.
 */
package com.example.picencrypt.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlockScramble extends BasePixelScramble {

    /**
     * Number of blocks across and down, not block sizes in pixels.
     */
    private final int xBlockCount;
    private final int yBlockCount;

    public BlockScramble(Image image, String key) {
        this(image.getPixels(), image.getWidth(), image.getHeight(), key);
    }

    public BlockScramble(int[] pixels, int width, int height, String key) {
        this(pixels, width, height, key, 32, 32);
    }

    public BlockScramble(int[] pixels, int width, int height, String key, int xBlockCount, int yBlockCount) {
        super(pixels, width, height, key);
        this.xBlockCount = xBlockCount;
        this.yBlockCount = yBlockCount;
    }

    @Override
    public Image process(ProcessType processType) {
        int[] xShuffle = shuffle(xBlockCount);
        int[] yShuffle = shuffle(yBlockCount);

        // Rounds width up to a multiple of xBlockCount; for example, width 100 with 32 blocks
        // gives 100 + 28 = 128, so xBlockSize is 4.
        int newWidth = (width % xBlockCount > 0) ? width + (xBlockCount - (width % xBlockCount)) : width;
        int newHeight = (height % yBlockCount > 0) ? height + (yBlockCount - (height % yBlockCount)) : height;

        int xBlockSize = newWidth / xBlockCount;
        int yBlockSize = newHeight / yBlockCount;

        int[] newPixels = new int[newWidth * newHeight];

        // Each task owns a contiguous range of columns. With 128 columns and 8 cores, taskLen is
        // 16; when end falls at or below start, that task does nothing.
        int nThreads = Math.min(newWidth, Runtime.getRuntime().availableProcessors());
        int taskLen = (int)Math.ceil((double)newWidth / (double)nThreads);
        List<Callable<Integer>> taskList = new ArrayList<>();
        for(int i = 0; i < nThreads; ++i){
            int start = i * taskLen;
            int end = Math.min(start + taskLen, newWidth);
            Callable<Integer> task;
            if (processType == ProcessType.ENCRYPT) {
                task = () -> {
                    for(int x = start; x < end; x++){
                        for (int y = 0; y < newHeight; y++) {

                            // The row's block index picks a shift of whole blocks. The shifted
                            // column is then moved to the shuffled block while keeping its offset
                            // inside the block.
                            int xi = xShuffle[y / yBlockSize % xBlockCount];
                            int xSwap =  (((xi * xBlockSize) + x) % newWidth);
                            int xsb = xShuffle[xSwap / xBlockSize];
                            xSwap = (xsb * xBlockSize) + (xSwap % xBlockSize);

                            // The row shift is chosen by the block of the already-mapped column.
                            // Given xSwap, y can therefore be recovered, and then x, so no two
                            // pixels land on the same target.
                            int yi = yShuffle[xSwap / xBlockSize % yBlockCount];
                            int ySwap =  (((yi * yBlockSize) + y) % newHeight);
                            int ysb = yShuffle[ySwap / yBlockSize];
                            ySwap = (ysb * yBlockSize) + (ySwap % yBlockSize);

                            // The modulo reads let the padded area repeat the original pixels.
                            // When the input is already padded, as an encrypted image is, the
                            // modulo leaves the indices unchanged.
                            newPixels[y * newWidth + x] = pixels[(xSwap % width) + (ySwap % height) * width];
                        }
                    }
                    return null;
                };
            } else {
                task = () -> {
                    for(int x = start; x < end; x++){
                        for (int y = 0; y < newHeight; y++) {

                            int xi = xShuffle[y / yBlockSize % xBlockCount];
                            int xSwap =  (((xi * xBlockSize) + x) % newWidth);
                            int xsb = xShuffle[xSwap / xBlockSize];
                            xSwap = (xsb * xBlockSize) + (xSwap % xBlockSize);

                            int yi = yShuffle[xSwap / xBlockSize % yBlockCount];
                            int ySwap =  (((yi * yBlockSize) + y) % newHeight);
                            int ysb = yShuffle[ySwap / yBlockSize];
                            ySwap = (ysb * yBlockSize) + (ySwap % yBlockSize);

                            // Computes the same mapping as encrypt but writes to it. Because the
                            // mapping is a bijection, tasks never write the same cell.
                            newPixels[xSwap + ySwap * newWidth] = pixels[(x % width) + (y % height) * width];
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

        return new Image(newPixels, newWidth, newHeight);
    }


}
