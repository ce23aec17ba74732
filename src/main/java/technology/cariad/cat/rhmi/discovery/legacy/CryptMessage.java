package technology.cariad.cat.rhmi.discovery.legacy;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

/**
 * Class to encrypt and decrypt a service brand discovery message.
 */
class CryptMessage {

    public final BigInteger modulus;
    public final BigInteger base;
    public final int bitLength;
    public BigInteger secret;
    public final BigInteger publicValue;
    public final BigInteger sharedSecret;
    private byte[] sharedSecretKey;
    public final Charset charset = Charsets.UTF_8;

    /**
     * Create the encryption helper (based on the modulus and base values from the service
     * brand discovery). Generate our own public and shared secret value.
     *
     * @param modulus modulus
     * @param base base
     * @param bitLength length of the AES key taken from the shared secret, in bytes
     * @param remotePublicValue remote public value
     */
    public CryptMessage(
            String modulus,
            String base,
            int bitLength,
            String remotePublicValue) {
        this.modulus = new BigInteger(modulus);
        this.base = new BigInteger(base);
        this.bitLength = bitLength;

        this.publicValue = generatePublicValue();
        this.sharedSecret = computeSharedSecret(remotePublicValue);
    }

    /**
     * Our public value to send to the remote system.
     *
     * @return public value
     */
    public BigInteger getPublicValue() {
        return publicValue;
    }

    /**
     * Use AES to decrypt the message.
     *
     * @param encoded Base64 encoded message to decrypt.
     * @return decrypted message.
     * @throws InvalidKeyException invalid key
     * @throws NoSuchAlgorithmException no such algorithm
     * @throws BadPaddingException bad padding
     * @throws IllegalBlockSizeException illegal block size
     * @throws NoSuchPaddingException no such padding
     */
    public String decrypt(String encoded) throws
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] keyData = sharedSecretKey;
        byte[] msgData = encoded.getBytes(charset);
        SecretKeySpec key = new SecretKeySpec(keyData, 0, bitLength, "AES");
        byte[] decoded = Base64.decode(msgData, Base64.NO_WRAP);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS7Padding");
        aes.init(Cipher.DECRYPT_MODE, key);
        byte[] decryptedBytes = aes.doFinal(decoded);
        return new String(decryptedBytes, charset);
    }

    /**
     * Use AES to encrypt the message.
     *
     * @param msg message to encrypt.
     * @return encrypted message.
     * @throws InvalidKeyException invalid key
     * @throws NoSuchAlgorithmException no such algorithm
     * @throws BadPaddingException bad padding
     * @throws IllegalBlockSizeException illegal block size
     * @throws NoSuchPaddingException no such padding
     */
    public String encrypt(String msg) throws
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        byte[] keyData = sharedSecretKey;
        SecretKeySpec key = new SecretKeySpec(keyData, 0, bitLength, "AES");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS7Padding");
        aes.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = aes.doFinal(msg.getBytes(charset));
        byte[] encoded = Base64.encode(encrypted, Base64.NO_WRAP);

        return new String(encoded, charset);
    }

    /**
     * Generate our own public value based on the base and modulus from the discovery message.
     * The public value is the g^b mod p part of the Diffie Hellman key exchange. The actual value
     * must be short enough to fit into a 64 byte value.
     *
     * @return our own public key
     */
    public final BigInteger generatePublicValue() {
        BigInteger publicKey;
        do {
            secret = generateSecret();
            publicKey = base.modPow(secret, modulus);
        } while (publicKey.toByteArray().length > 64);
        return publicKey;
    }

    /**
     * Generate an unpredictable secret of constrained length.
     *
     * @return generated secret
     */
    public final BigInteger generateSecret() {
        SecureRandom random = new SecureRandom();
        int length = 128 + (int) (random.nextDouble() * 127.0);
        return new BigInteger(length, random);
    }

    /**
     * Our shared secret generated from the public key received from the remote system. Only the
     * first 32 bytes of the computed value are kept.
     *
     * @param remotePublicValue remote public value
     * @return shared secret
     */
    public final BigInteger computeSharedSecret(String remotePublicValue) {
        BigInteger remotePublicKey = new BigInteger(remotePublicValue);
        BigInteger sharedSecret = remotePublicKey.modPow(secret, modulus);
        int offset = sharedSecret.toByteArray().length > 64 ? 1 : 0;
        byte[] sharedSecretBytes = new byte[32 + offset];
        System.arraycopy(sharedSecret.toByteArray(), offset, sharedSecretBytes, 0, 32);
        sharedSecretKey = sharedSecretBytes;
        return new BigInteger(sharedSecretBytes);
    }
}
