package com.pelvetor.intesishome.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256 {

    private static final String TAG = AES256.class.getName();

    private static final String HEX_TABLE = "0123456789ABCDEF";
    private CipherAlgorithm mCipherAlgorithm;
    private byte[] mEncryptionKey;
    private byte[] mInitialVector;

    /**
     * Available cipher methods
     */
    public enum CipherAlgorithm {
        AES_CBC_NoPadding("AES/CBC/NoPadding"),
        AES_CBC_PKCS5Padding("AES/CBC/PKCS5Padding");

        private String transformation;

        CipherAlgorithm(String transformationString) {
            transformation = transformationString;
        }

        @Override
        public String toString() {
            return transformation;
        }
    }

    /**
     * Set the cipher method that should be applied.
     */
    public void setCipherAlgorithm(CipherAlgorithm cipherAlgorithm) {
        mCipherAlgorithm = cipherAlgorithm;
    }

    /**
     * Set the encryption key as string. Takes the raw UTF8 bytes.
     *
     * @param key the encryption key, must be 32 bytes in length
     * @throws Exception
     */
    public void setEncryptionKeyAsUTF8String(String key) throws Exception {
        if (key.length() != 32) {
            throw new Exception("The encryption key must be 32 bytes");
        }
        setEncryptionKey(key.getBytes("UTF-8"));
    }

    /**
     * Set the encryption key.
     *
     * @param key the encryption key, must be 32 bytes in length
     * @throws Exception
     */
    public void setEncryptionKey(byte[] key) throws Exception {
        if (key.length != 32) {
            throw new Exception("The encryption key must be 32 bytes");
        }
        mEncryptionKey = key;
    }

    /**
     * Set the initial vector that should be used.
     *
     * @param iv the initial vector, must be 16 bytes in length
     * @throws Exception
     */
    public void setInitialVector(byte[] iv) throws Exception {
        if (iv.length != 16) {
            throw new Exception("The initial vector length must be 16 bytes");
        }
        mInitialVector = iv;
    }

    /**
     * Constructor
     *
     * @throws Exception
     */
    public AES256(CipherAlgorithm cipherAlgorithm, String encryptionKey, byte[] initialVector) throws Exception {
        setCipherAlgorithm(cipherAlgorithm);
        setEncryptionKeyAsUTF8String(encryptionKey);
        setInitialVector(initialVector);
    }

    /**
     * Constructor
     *
     * @throws Exception
     */
    public AES256(CipherAlgorithm cipherAlgorithm, byte[] encryptionKey, byte[] initialVector) throws Exception {
        setCipherAlgorithm(cipherAlgorithm);
        setEncryptionKey(encryptionKey);
        setInitialVector(initialVector);
    }

    /**
     * Constructor
     */
    public AES256() {
        CipherAlgorithm cipherAlgorithm = CipherAlgorithm.AES_CBC_PKCS5Padding;
        String encryptionKey = "01234567890123456789012345678901";
        byte[] initialVector = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        setCipherAlgorithm(cipherAlgorithm);
        try {
            setInitialVector(initialVector);
            setEncryptionKeyAsUTF8String(encryptionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * encrypt a given byte array.
     * A new byte array is allocated containing the raw encrypted data.
     *
     * @param data the byte array to encrypt
     * @return a byte array with the encrypted data
     * @throws Exception
     */
    public byte[] encrypt(byte[] data) throws Exception {
        return process(Cipher.ENCRYPT_MODE, data);
    }

    /**
     * decrypt a given byte array.
     * A new byte array is allocated containing the raw decrypted data.
     *
     * @param data the byte array to decrypt
     * @return a byte array with the decrypted data
     * @throws Exception
     */
    public byte[] decrypt(byte[] data) throws Exception {
        return process(Cipher.DECRYPT_MODE, data);
    }

    /**
     * encrypt a string into a hex string.
     *
     * @param data the data to encrypt
     * @return a string with the encrypted data in hex format
     */
    public String encryptString(String data) {
        try {
            return toHex(process(Cipher.ENCRYPT_MODE, data.getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.e(TAG, String.format("encryptString() -> %s", e.toString()));
            return null;
        }
    }

    /**
     * decrypt a string from a hex string.
     *
     * @param encrypted the data to decrypt
     * @return the decrypted string
     */
    public String decryptString(String encrypted) {
        try {
            byte[] decryptedBytes = process(Cipher.DECRYPT_MODE, fromHex(encrypted));
            return new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, String.format("decryptString(%s) -> %s", encrypted, e.toString()));
            return null;
        }
    }

    /**
     * @param cipherMode the cipher mode (encrypt or decrypt)
     * @param data       the data that should be processed
     * @return a new byte array containing the processed data
     * @throws Exception
     */
    private byte[] process(int cipherMode, byte[] data) throws Exception {

        SecretKeySpec secretKeySpec = new SecretKeySpec(mEncryptionKey, "AES");

        Cipher cipher = Cipher.getInstance(mCipherAlgorithm.toString());
        cipher.init(cipherMode, secretKeySpec, new IvParameterSpec(mInitialVector));

        return cipher.doFinal(data);
    }

    /**
     * Convert a hex string to a byte array.
     */
    private static byte[] fromHex(String hex) {
        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return binary;
    }

    /**
     * Convert a byte array to a hex string.
     */
    private static String toHex(byte[] raw) {
        if (raw == null) {
            return "";
        }
        final StringBuffer hex = new StringBuffer(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            hex.append(HEX_TABLE.charAt((raw[i] & 0xF0) >> 4)).append(HEX_TABLE.charAt((raw[i] & 0x0F)));
        }
        return hex.toString();
    }

    /**
     * Perform a test with a string
     */
    private boolean testEncryptionString() {
        // a larger plain text string
        String plainTextString = "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum";

        String encryptedString = encryptString(plainTextString);
        String decryptedString = decryptString(encryptedString);

        if (plainTextString.equals(decryptedString)) {
            return true;
        }
        return false;
    }

    /**
     * Perform a test with a a byte array.
     *
     * @return true if the test was sucessful
     * @throws Exception
     */
    private boolean testEncryption() throws Exception {
        // test encryption / decryption 1:1
        byte[] input = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
        byte[] encrypted = encrypt(input);
        byte[] decrypted = decrypt(encrypted);
        if (Arrays.equals(input, decrypted)) {
            return true;
        }
        return false;
    }

    /**
     * Perform a self test with the AES_CBC_PKCS5Padding cipher method.
     *
     * @return true if the test was successful
     */
    public boolean test() {
        try {
            setEncryptionKeyAsUTF8String("12345678901234567890123456789012");
            setCipherAlgorithm(CipherAlgorithm.AES_CBC_PKCS5Padding);
            if (!testEncryptionString()) {
                return false;
            }
            if (!testEncryption()) {
                return false;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
            return false;
        }
        return true;
    }
}
