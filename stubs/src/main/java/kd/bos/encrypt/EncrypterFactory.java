package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.host.Settings;

/** Stand-in for the host platform's encrypters: AES with a key from the eb.aes.key setting, Base64 text. */
public class EncrypterFactory {

    public static Encrypter getAesEncrypter() {
        return new Encrypter() {
            private Cipher cipher(int mode) throws GeneralSecurityException {
                byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                        .digest(Settings.aesKey().getBytes(StandardCharsets.UTF_8)), 16);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(mode, new SecretKeySpec(key, "AES"));
                return cipher;
            }

            public String encrypt(String text) {
                try {
                    return Base64.getEncoder().encodeToString(
                            cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }

            public String decrypt(String text) {
                try {
                    return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)),
                            StandardCharsets.UTF_8);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
