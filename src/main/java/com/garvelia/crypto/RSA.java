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

        String sModulus = "";
        String sPublicExponent = "";

        // The stored modulus is masked: shift right by 27 and subtract the offset to recover it
        BigInteger modulus = (new BigInteger(sModulus, 16)).shiftRight(27).subtract(BigInteger.valueOf(201606));
        BigInteger publicExponent = new BigInteger(sPublicExponent, 16);

        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        KeyFactory keyFactory;
        PublicKey publicKey;
        Cipher cipher;

        byte[] encrypted = null;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(publicKeySpec);

            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encrypted = cipher.doFinal(message);

            return encrypted;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] message) {

        String sModulus = "";
        String sPrivateExponent = "";

        // Both stored values are masked: shift right by 27 and subtract the offset to recover them
        BigInteger modulus = (new BigInteger(sModulus, 16)).shiftRight(27).subtract(BigInteger.valueOf(201606));
        BigInteger privateExponent = (new BigInteger(sPrivateExponent, 16)).shiftRight(27).subtract(BigInteger.valueOf(201606));

        RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);
        KeyFactory keyFactory;
        PrivateKey privateKey;
        Cipher cipher;

        byte[] decrypted = null;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(privateKeySpec);

            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decrypted = cipher.doFinal(message);

            return decrypted;
        } catch (Exception e) {
        	System.out.println(e.toString());
        	e.printStackTrace();
        	System.out.println(e.toString());
            return null;
        }
    }

}
