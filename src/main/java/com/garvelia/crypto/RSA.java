/*
 * Encrypts and decrypts with RSA and PKCS#1 v1.5 padding, using a fixed key pair stored as hex
 * strings. Each call rebuilds its key with BigInteger arithmetic and a KeyFactory, then runs one
 * doFinal. Nothing is cached, so the derivation repeats on every call. Both methods turn any
 * exception into a null result, and decrypt also prints the error.
 */
package com.garvelia.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSA {
    public static byte[] encrypt(byte[] message) {

        String sModulus = "631b913d5ca1f8df20c3b857d2cd13a1fa06f654e1a3826dae18baf880c30140705e71ffa17a9937a8fc4e94634f3d903f49f1f293a64697dced84379bc08b8ddb8205cc81dfa1e73eb5aec13f9ff4ae98406c0abe50ce59f08c48904322522245bd46e067962e09d43f70ba0b10d5577a3ae6f2e41355db0f0f7fb97e78e7338000000";
        // Parsed as hexadecimal and used as is, unlike the modulus.
        String sPublicExponent = "10001";

        // The stored modulus is masked: shift right by 27 and subtract the offset to recover it
        BigInteger modulus = (new BigInteger(sModulus, 16)).shiftRight(27).subtract(BigInteger.valueOf(201606));
        BigInteger publicExponent = new BigInteger(sPublicExponent, 16);

        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        KeyFactory keyFactory;
        PublicKey publicKey;
        Cipher cipher;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(publicKeySpec);

            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 limits the message to the modulus length minus 11 bytes. A longer
            // message throws here, and the method returns null.
            return cipher.doFinal(message);
        } catch (Exception e) {
            // Every failure, from a missing algorithm to an invalid key spec, collapses into null,
            // so callers must check for it.
            return null;
        }
    }

    public static byte[] decrypt(byte[] message) {

        String sModulus = "631b913d5ca1f8df20c3b857d2cd13a1fa06f654e1a3826dae18baf880c30140705e71ffa17a9937a8fc4e94634f3d903f49f1f293a64697dced84379bc08b8ddb8205cc81dfa1e73eb5aec13f9ff4ae98406c0abe50ce59f08c48904322522245bd46e067962e09d43f70ba0b10d5577a3ae6f2e41355db0f0f7fb97e78e7338000000";
        String sPrivateExponent = "38b70de68f9c214f8ef0720dd0148ba7a5ed560a3d15d50def1337ebfdc39a73c5da466283862528350c2debbce91bd1f065e08f70ef3676b1773ab297ef17ed14b9d496cf18ad3ed3e08eb5c2e2682006ab60c7400719c3dfa770d756df57a084d9389bbd806fc7bb77a8c3192a5bcfa81b02636ddbecb4560b618d2bc01c8000000";

        // Both stored values are masked: shift right by 27 and subtract the offset to recover them
        BigInteger modulus = (new BigInteger(sModulus, 16)).shiftRight(27).subtract(BigInteger.valueOf(201606));
        BigInteger privateExponent = (new BigInteger(sPrivateExponent, 16)).shiftRight(27).subtract(BigInteger.valueOf(201606));

        // Built only from the modulus and exponent, with no CRT parameters.
        RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);
        KeyFactory keyFactory;
        PrivateKey privateKey;
        Cipher cipher;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(privateKeySpec);

            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(message);
        } catch (Exception e) {
        	// Writes the message to standard output before and after the stack trace goes to
        	// standard error, then returns null like encrypt.
        	System.out.println(e.toString());
        	e.printStackTrace();
        	System.out.println(e.toString());
            return null;
        }
    }

}
