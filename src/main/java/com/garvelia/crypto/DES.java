/*
 * Runs DES encryption or decryption through JCE, with keys picked by index from a table. getKey
 * turns an entry into characters, then into bytes through Util.hexStringToBytes. crypt builds the
 * transformation from the enum strings, derives a SecretKey from a DESKeySpec and runs a single
 * doFinal. Any failure is rethrown unchanged through sneakyThrow, so callers get the original
 * checked exception without a throws clause.
 */
package com.garvelia.crypto;

import com.garvelia.crypto.Common.BlockMode;
import com.garvelia.crypto.Common.Padding;
import com.garvelia.util.Util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {
    /**
     * Holds 100 entries indexed by getKey, and getNumberOfKey reports that count.
     */
    private static final String keys[] = {
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    	"", "", "", "", "", "", "", "", "", "",
    };

    public static int getNumberOfKey() {
        return keys.length;
    }

    public static byte[] getKey(int n) {
        byte[] temp = null;

        // An index at or past the count returns null. A negative index throws
        // ArrayIndexOutOfBoundsException.
        if (n < DES.getNumberOfKey()) {
            String key = "";
            // split("") breaks the entry into one-character parts. Each part must parse as a
            // decimal integer, or NumberFormatException is thrown.
            String[] part = keys[n].split("");
            int[] iV = new int[part.length];
            char[] cV = new char[part.length];

            // Each stored part is a number whose value shifted right by 2 gives one hex character
            for (int i = 0; i < part.length; i++) {
                iV[i] = Integer.parseInt(part[i]);
                cV[i] = (char) (iV[i] >> 2);
                key = key + cV[i];
            }

            temp = Util.hexStringToBytes(key);
        }

        return temp;
    }

    private static byte[] crypt(byte[] data, byte[] key, BlockMode blockMode, Padding padding, int cryptMode) {
        try {
            SecretKeyFactory skf = null;
            SecretKey sk = null;
            Cipher c = null;
            byte[] enc = null;

            String transformation = "";
            transformation = transformation + blockMode.getString();
            transformation = transformation + "";
            transformation = transformation + padding.getString();

            DESKeySpec desKeySpec;
            // DESKeySpec needs at least 8 key bytes and throws InvalidKeyException otherwise. Only
            // the first 8 are used.
            desKeySpec = new DESKeySpec(key);
            skf = SecretKeyFactory.getInstance("DES");
            sk = skf.generateSecret(desKeySpec);

            c = Cipher.getInstance(transformation);
            c.init(cryptMode, sk);

            // A single doFinal handles the whole input, so no cipher state carries between calls.
            enc = c.doFinal(data);
            return enc;
        } catch (Throwable e) {
            // The throw keeps the compiler aware that the method ends here, while sneakyThrow
            // itself raises the original exception.
            throw sneakyThrow(e);
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key, BlockMode blockMode, Padding padding) {
        return crypt(data, key, blockMode, padding, Cipher.DECRYPT_MODE);
    }

    public static byte[] encrypt(byte[] data, byte[] key, BlockMode blockMode, Padding padding) {
        return crypt(data, key, blockMode, padding, Cipher.ENCRYPT_MODE);
    }

    /**
     * The cast to T is erased at runtime, so the real Throwable propagates unwrapped even when it
     * is checked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
