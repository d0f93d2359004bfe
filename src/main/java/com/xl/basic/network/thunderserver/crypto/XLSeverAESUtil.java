/*
 * One shared instance encrypts request bodies and decrypts responses: encrypt draws a fresh IV,
 * prepends it to the ciphertext and Base64-encodes both, and decrypt reads the IV back from the
 * first sixteen bytes.
 */
package com.xl.basic.network.thunderserver.crypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The body encryption that the product API speaks. Version 2: AES/CBC/PKCS5Padding under the
 * shared key, a random IV per message, and on the wire the Base64 text of IV followed by the
 * ciphertext of the UTF-8 JSON.
 */
public class XLSeverAESUtil {
    public abstract static class BaseCrypto {
        public abstract String encrypt(String plain) throws Exception;

        public abstract String decrypt(byte[] data) throws Exception;
    }

    /**
     * Each call builds its own Cipher, so this one shared instance keeps no per-call cipher state.
     */
    private static final BaseCrypto sV2 = new AesCbcCrypto("MidevelApiV2Key!");

    public static BaseCrypto v2() {
        return sV2;
    }

    static class AesCbcCrypto extends BaseCrypto {
        private static final int IV_SIZE = 16;
        private final SecretKeySpec mKey;
        private final SecureRandom mRandom = new SecureRandom();

        AesCbcCrypto(String key) {
            // The key is the string's ASCII bytes, so its character count sets the AES key size.
            mKey = new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES");
        }

        @Override
        public String encrypt(String plain) throws Exception {
            byte[] iv = new byte[IV_SIZE];
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The IV fills the first 16 bytes and the ciphertext follows it; for example, a
            // 20-byte body pads to 32, giving 48 bytes before Base64.
            byte[] out = Arrays.copyOf(iv, IV_SIZE + body.length);
            System.arraycopy(body, 0, out, IV_SIZE, body.length);
            return Base64.getEncoder().encodeToString(out);
        }

        @Override
        public String decrypt(byte[] data) throws Exception {
            // Trimming lets surrounding whitespace or a trailing newline pass the Base64 decoder.
            byte[] raw = Base64.getDecoder().decode(new String(data, StandardCharsets.US_ASCII).trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(raw, 0, IV_SIZE));
            return new String(cipher.doFinal(raw, IV_SIZE, raw.length - IV_SIZE), StandardCharsets.UTF_8);
        }
    }
}
