package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.oblania.stacksmobile.managers.StacksApp;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values kept in shared preferences with AES-GCM. The key is made on the device the first
 * time it is needed and kept in its own preferences file. Null in gives null out, and any failure
 * also gives null, so callers keep the old value or treat it as missing.
 */
public class CryptoUtils {

    private static final String KEY_PREFS = "STACKKeyFile";
    private static final String KEY_NAME = "PREFS_KEY";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static SecretKey key;

    /**
     * Synchronized so two threads cannot each generate and store a different key, which would
     * leave one thread's values undecryptable.
     */
    private static synchronized SecretKey getKey() throws Exception {
        if (key == null) {
            SharedPreferences keyPrefs = StacksApp.getInstance()
                    .getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
            String stored = keyPrefs.getString(KEY_NAME, null);
            if (stored != null) {
                // The key is kept in the static field for the life of the process, so the file is
                // read at most once.
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                // commit writes synchronously, so the key is on disk before any value encrypted
                // with it is returned. Losing this file makes every stored value decrypt to null.
                keyPrefs.edit()
                        .putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP))
                        .commit();
            }
        }
        return key;
    }

    /**
     * Base64 of a random IV followed by the cipher text.
     */
    public static String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            // A fresh random IV per call; GCM must never reuse an IV with the same key.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // The cipher text carries the 16-byte tag at its end. A 5-byte value gives 12 + 5 + 16
            // = 33 bytes, or 44 Base64 characters.
            byte[] out = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the value is missing, was not made by encrypt, or was made with another key.
     */
    public static String decrypt(String cipherValue) {
        if (cipherValue == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(cipherValue, Base64.NO_WRAP);
            // Guards the IV slice. Inputs too short to hold the tag fail in doFinal and also give
            // null.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read back from the first 12 bytes, matching the layout encrypt writes.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            // doFinal checks the tag, so altered text or another key throws and gives null.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
