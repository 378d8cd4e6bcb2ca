/*
 * Holds padding helpers and two enums whose strings name JCE transformation parts. DES.crypt
 * concatenates them into its transformation.
 */
package com.garvelia.crypto;

import com.garvelia.util.Util;

public class Common {
    public static byte[] addPadding(byte[] data, int blockSize, byte padValue) {
        // Always adds at least one byte. A 16-byte input with blockSize 8 gets 8 more, and a
        // 5-byte input gets 3.
        int padLength = blockSize - (data.length % blockSize);
        byte[] pad = new byte[padLength];
        for (int i = 0; i < padLength; i++)
            pad[i] = padValue;
        byte[] ret = new byte[data.length + padLength];

        System.arraycopy(data, 0, ret, 0, data.length);
        System.arraycopy(pad, 0, ret, data.length, padLength);

        return ret;
    }

    public static byte[] addPKCSPadding(byte[] data, Padding padding) {
        // NONE and PKCS1 have size 0, so this modulo throws ArithmeticException. Only PKCS5 and
        // PKCS7 work here.
        int padLength = padding.getSize() - (data.length % padding.getSize());
        byte[] pad = new byte[padLength];
        byte[] tempInt = Util.intToByte(padLength);
        // Each pad byte holds the pad length, taken from index 3 of Util.intToByte. Five bytes
        // under PKCS5 become eight, ending in three bytes of value 3.
        for (int i = 0; i < padLength; i++)
            pad[i] = tempInt[3];

        byte[] ret = new byte[data.length + padLength];

        System.arraycopy(data, 0, ret, 0, data.length);
        System.arraycopy(pad, 0, ret, data.length, padLength);

        return ret;
    }

    public static byte[] removePKCSPadding(byte[] data, Padding padding) {
        // Only the last byte is read. An empty array throws ArrayIndexOutOfBoundsException.
        byte padLength = data[data.length - 1];

        // A last byte outside 1 to the block size leaves the data unchanged. An 8-byte block
        // ending in 3 under PKCS5 trims to 5 bytes.
        if (padLength > 0 && padLength <= padding.getSize()) {
            byte[] temp = new byte[data.length - padLength];
            System.arraycopy(data, 0, temp, 0, temp.length);
            data = temp;
        }

        return data;
    }

    public static enum Padding {
        NONE, PKCS1, PKCS5, PKCS7;

        /**
         * Returns the block size in bytes for the PKCS5 and PKCS7 padding math above. Every other
         * constant gives 0.
         */
        public final int getSize() {
            int size = 0;

            switch (this) {
                case PKCS5:
                    size = 8;
                    break;
                case PKCS7:
                    size = 16;
                    break;
                case NONE:
                case PKCS1:
                default:
                    break;
            }
            return size;
        }

        public final String getString() {
            String v = "";

            switch (this) {
                case NONE:
                    v = "NoPadding";
                    break;
                case PKCS1:
                    v = "PKCS1Padding";
                    break;
                case PKCS5:
                    v = "PKCS5Padding";
                    break;
                case PKCS7:
                default:
                    break;
            }

            return v;
        }
    }

    public static enum BlockMode {
        CBC, ECB;

        public final String getString() {
            String v = null;

            switch (this) {
                case CBC:
                    v = "CBC";
                    break;
                case ECB:
                    v = "ECB";
                    break;
            }

            return v;
        }
    }
}
