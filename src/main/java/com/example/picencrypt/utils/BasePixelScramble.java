/*
 * Base for the string-keyed scramblers. It builds a key-derived permutation of 0..t-1 with a
 * Fisher–Yates shuffle whose swap index comes from an MD5 hash of the key and the step number.
 * encrypt and decrypt both route to the subclass's process with the matching ProcessType.
 */
package com.example.picencrypt.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BasePixelScramble extends ImageScramble {

    public String key;

    public BasePixelScramble(Image image, String key) {
        super(image);
        this.key = key;
    }

    public BasePixelScramble(int[] pixels, int width, int height, String key) {
        super(pixels, width, height);
        this.key = key;
    }

    /**
     * The result depends only on key and t, so the same key always gives the same permutation,
     * which lets decrypt rebuild encrypt's order.
     */
    protected int[] shuffle(int t) {
        int[] shuffle = new int[t];

        for (int n = 0; n < t; n++)
            shuffle[n]= n;

        for (int n = t-1; n>0; n--) {

            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update((key+n).getBytes());
                byte[] md5Bytes = md5.digest();
                BigInteger bi = new BigInteger(1, md5Bytes);
                String hex = bi.toString(16);
                // Left-pads the hex string to 32 digits, so the prefix taken below always comes
                // from the digest's leading bytes.
                int size = 32-hex.length();
                while(size > 0) {
                    hex = "0"+hex;
                    size--;
                }

                String tem = hex.substring(0,7);
                // Seven hex digits fit in 28 bits, so parseInt cannot overflow. The modulo picks j
                // in 0..n; for example, with n=3 and a prefix value of 10, j = 10 % 4 = 2.
                int j = Integer.parseInt(tem, 16) % (n+1);

                int swap = shuffle[j];
                shuffle[j]=shuffle[n];
                shuffle[n]=swap;

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }
        return shuffle;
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
