package kd.bos.encrypt;

/** Stand-in for the host platform's encrypter. */
public interface Encrypter {
    String encrypt(String text);

    String decrypt(String text);
}
