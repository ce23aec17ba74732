/*
 * Hashes hex-encoded data with a hex-encoded salt using SHA-512 and returns the digest as
 * uppercase hex; the two hex helpers convert in each direction.
 */
package technology.cariad.cat.mbb.rolesandrights;

import java.security.MessageDigest;

public abstract class MBBSecureHashUtil {

    public static byte[] hexToBytes(String hexString) {
        // Each pair of characters becomes one byte, so "0AFF" gives {10, -1}; an odd length or a
        // non-hex pair throws.
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
        }
        return data;
    }

    public static String toHexString(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and prints as "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String hashConcatenated(String data, String salt) throws SecurePinEncryptionException {
        try {
            byte[] hashedPin = hexToBytes(data);
            byte[] saltBytes = hexToBytes(salt);

            // Data bytes come first and salt after; swapping them changes the digest.
            byte[] saltedHashedPinBytes = new byte[hashedPin.length + saltBytes.length];

            System.arraycopy(hashedPin, 0, saltedHashedPinBytes, 0, hashedPin.length);
            System.arraycopy(saltBytes, 0, saltedHashedPinBytes, hashedPin.length, saltBytes.length);

            byte[] hashedNewSaltedAndPinHash = MessageDigest.getInstance("SHA-512").digest(saltedHashedPinBytes);

            return toHexString(hashedNewSaltedAndPinHash);

        } catch (Exception e) {
            // Any failure, including bad hex or null input, is rethrown as this single exception
            // type.
            throw new SecurePinEncryptionException(e);
        }
    }

}
