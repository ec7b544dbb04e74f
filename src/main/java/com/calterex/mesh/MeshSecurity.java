/*
 * Derives and stores the keys used to authenticate packets, and computes truncated HMAC-SHA-256
 * values and 32-bit node ids from UUID hashes. It also runs an ECDH exchange on prime192v1 through
 * the SpongyCastle provider registered in the static block. All state is static and shared by
 * every caller. storeHmacKey fills storedHmacKeys, which calcPacketHmac and getHmacKey read.
 * generateDhKeys sets dhKeyPair, dhAgreement and the public coordinates, so it must run before the
 * coordinate getters or generateDhSecret. Byte arrays are reversed at the class boundary, so keys,
 * HMACs, coordinates and secrets leave in reverse of the order the crypto libraries produce.
 */
package com.calterex.mesh;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/** MeshSecurity is responsible for the HMAC Diffie/Hellmann key exchange security
 *  and the acquisition of Hashes to be used as a node ID
 */
final class MeshSecurity
{
    protected static final String MCP_KEY_ID = "NETKEY";
    protected static final String MASP_KEY_ID = "MASPKEY";
    protected static final String TAG = "MeshSecurity";

    /**
     * This is the number of trailing SHA-256 digest bytes that hashUUID reads.
     */
    protected static final int UUID_HASH_BYTES= 4;
    /**
     * Each prime192v1 coordinate is 192 bits, which is 24 bytes.
     */
    protected static final int DH_PUBLIC_LENGTH_192 = 24;
    /**
     * The mask clears the top bit of the first of the four digest bytes that hashUUID reads.
     */
    protected static final int UUID_31_BIT_MASK = 0x7F;
    /**
     * getHash keeps this many trailing bytes of its digest as the key.
     */
    protected static final int NETWORK_KEY_SIZE = 16;
    /**
     * This length is used twice in calcPacketHmac: as the size of the IV prefix and as the length
     * of the returned HMAC.
     */
    static final int NETWORK_IV_LENGTH = 8;

    /**
     * Entries are keyed by id and hold 16 reversed digest bytes. Storing under the same id again
     * replaces the earlier key.
     */
    private static HashMap<String, byte[]> storedHmacKeys = new HashMap<String,byte[]>();
    private static KeyPair dhKeyPair;
    private static KeyAgreement dhAgreement;
    /**
     * The X and Y coordinates are kept in the order of the encoded key, and the getters hand out
     * reversed copies.
     */
    private static byte[] dhPublicX = new byte[DH_PUBLIC_LENGTH_192];
    private static byte[] dhPublicY = new byte[DH_PUBLIC_LENGTH_192];

    static {
        // Insert SpongyCastle as the preferred security provider.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /** Perform and return the OTA Hmac of a packet
     * at 64 bits  suitable for over the air transmission
     * the key is chosen by the Id given
     *
     * @param keyId - MCP_KEY_ID or MASP_KEY_ID determines the key used for Hmac
     * @param packet - the over the air packet to be verified
     * @return the last 8 bytes of a 32 byte Hmac
     */
    static byte[] calcPacketHmac(String keyId, byte[] packet) {

        byte[] message = null;
        // A key id that was never stored throws instead of returning null.
        if (!storedHmacKeys.containsKey(keyId)) {
            throw new IndexOutOfBoundsException("Key with id " + keyId + "not found.");
        }

        // Reserve the first 8 bytes for the network IV
        message = new byte[packet.length+NETWORK_IV_LENGTH];
        // The packet is shifted right by eight bytes so the IV can sit in front of it. For
        // example, a 20-byte packet becomes a 28-byte message with the packet at indexes 8 to 27.
        System.arraycopy(packet, 0, message, NETWORK_IV_LENGTH, packet.length);

        if(keyId.compareTo(MASP_KEY_ID) == 0)
            System.arraycopy(MASP.networkIv, 0, message, 0, NETWORK_IV_LENGTH);
        else if(keyId.compareTo(MCP_KEY_ID) == 0)
            System.arraycopy(MCP.networkIv, 0, message, 0, NETWORK_IV_LENGTH);

        byte[] key = storedHmacKeys.get(keyId);

        byte[] hmac = null;

        try {
            // Passing NETWORK_IV_LENGTH returns the last 8 bytes of the 32-byte MAC, reversed.
            hmac = calculateHmac(message, key, NETWORK_IV_LENGTH);
        } catch (InvalidKeyException e) {
        }

        return hmac;
    }

    /** storeHmacKeys provides the system with an hashed form of a passphrase
     *  that cannot be compromised easily and is suitable for the generation
     *  of other security data, such as Node IDs and Hmacs
     *
     * @param keyId - MCP_KEY_ID or MASP_KEY_ID determines the key used for Hmac
     * @param passPhrase
     * @param protocolName - string describing the protocol e.g. "MCP"
     */
    static void storeHmacKey(String keyId, String passPhrase, String protocolName) {

        // The key is bytes 16 to 31 of SHA-256 over the pass phrase followed by the protocol name.
        byte[] key = getHash(passPhrase, protocolName);
        // If the key exists
        if(storedHmacKeys.containsKey(keyId)) {
            // Remove the key
            storedHmacKeys.remove(keyId);
        }

        // Convert key from big endian to little endian
        Utils.reverseBytes(key);

        storedHmacKeys.put(keyId, key);
    }
    /** getHmacKeys returns a byte array of the key, this is a hashed form of the
     * password, large and highy irreversable, like a fingerprint
     * @param keyId - MCP_KEY_ID or MASP_KEY_ID determines the key used for Hmac
     */
    static byte[] getHmacKey(String keyId) {

        if(!storedHmacKeys.containsKey(keyId)){
            throw new IndexOutOfBoundsException("Key with id " + keyId + "not found.");
        }
        // The stored array itself is returned, so a caller that changes it also changes the key
        // used by calcPacketHmac.
        return storedHmacKeys.get(keyId);
    }

    /** hashUUID is used to acquire a node Id for use in the mesh system.
     * The UUID is hashed with SHA-256 and only the last four bytes of the
     * digest are used, with the most significant bit masked out.
     * @param UUID - The UUID of the required mesh node
     * @param littleEndian  - Switch to indicate the use of big or little endian numbers
     * @return Integer hash result
     */
    static int hashUUID(byte[] UUID, boolean littleEndian){

        int HashUuidResult = 0;

        // Get instance of SHA256 message digest
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (java.security.NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable, the result is 0.
            return HashUuidResult;
        }
        // Reset message digest

        md.reset();

        // Pass the result of the UUID hashing to digest
        byte[] digest = md.digest(UUID);

        // Return only lower four bytes (32 bits)
        // and mask out most significant bit.
        digest[digest.length-UUID_HASH_BYTES] &= UUID_31_BIT_MASK;

        // Bytes 28 to 31 of the 32-byte digest are read. Byte 28 has already had its top bit
        // cleared; for example, 0xC3 becomes 0x43.
        HashUuidResult = Utils.extractIntField(digest, digest.length - UUID_HASH_BYTES, UUID_HASH_BYTES,littleEndian);

        // Return the result of the UUID hashing
        return HashUuidResult;
    }

    /** generateDHKeys returns DH keys using the Bouncy Castle method
     * These keys are used to generate a local and remote shared secret
     */
    static void generateDhKeys() {

        // This curve gives 24-byte coordinates, which matches DH_PUBLIC_LENGTH_192.
        ECGenParameterSpec ecspec = new ECGenParameterSpec("prime192v1");
        KeyPairGenerator kpg = null;
        try {
            // "SC" is the provider name of the SpongyCastle provider inserted in the static block.
            kpg = KeyPairGenerator.getInstance("ECDH", "SC");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        try {
            kpg.initialize(ecspec, new SecureRandom());
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        dhKeyPair = kpg.generateKeyPair();

        // Create the key agreement
        try {
            // The agreement is only initialised with the local private key here. generateDhSecret
            // completes it later with the remote key.
            dhAgreement = KeyAgreement.getInstance("ECDH","SC");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG,"No such algorithm: " + "ECDH");
        } catch (NoSuchProviderException e) {
            Log.e(TAG, "No such provider: Spongy Castle");
        }

        try {
            // Initialise the key agreement
            dhAgreement.init(dhKeyPair.getPrivate());
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        }

        // Only the tail of the encoded public key is used, not its leading structure.
        byte[] encodedKey = dhKeyPair.getPublic().getEncoded();

        // Key Length in bytes
        int kLen = DH_PUBLIC_LENGTH_192;

        // The last 48 bytes are taken as X followed by Y, 24 bytes each. For a 75-byte encoding, X
        // is bytes 27 to 50 and Y is bytes 51 to 74.
        int xOffset = encodedKey.length - (kLen*2);
        int yOffset = encodedKey.length - kLen;

        // Extract public key
        System.arraycopy(encodedKey, xOffset, dhPublicX, 0, dhPublicX.length);
        System.arraycopy(encodedKey, yOffset, dhPublicY, 0, dhPublicY.length);
   }

    /** Function to call the local public key X variable
     * Only valid if generateDHKeys has been called first.
     * @return DH public key x
     */
    static byte[] getDhkPublicX()
    {
        // The coordinate is copied before reversing, so the stored dhPublicX stays in encoded
        // order and every call returns a new array.
        byte[] dhPubX = new byte[dhPublicX.length];
        System.arraycopy(dhPublicX, 0, dhPubX, 0, dhPubX.length);
        Utils.reverseBytes(dhPubX);
        return dhPubX;
    }

    /** Function to call the local public key Y variable
     * Only valid if generateDHKeys has been called first.
     * @return DH public key y
     */
    static byte[] getDhkPublicY()
    {
        // Like getDhkPublicX, this copies before reversing, so dhPublicY keeps its encoded order.
        byte[] dhPubY = new byte[dhPublicY.length];
        System.arraycopy(dhPublicY, 0, dhPubY, 0, dhPubY.length);
        Utils.reverseBytes(dhPubY);
        return dhPubY;
    }

    /** generateEncrypted returns the Application or Network, encrypted or decrypted
     *  payload data for over the air packet formations and removed packet data
     * @param packet payload of a packet
     * @param keyForUse specifically chosen key in a byte array format
     * @param hashString the string used to prefix packet hashing calculation
     * @return packet payload after encryption or decryption
     * @throws InvalidKeyException occurs when the key string is not appropriately formatted
     */
    static byte[] generateEncrypted(byte[] packet, byte[] keyForUse, String hashString) throws InvalidKeyException {

        byte[] EncryptedPayload = new byte[packet.length];

        // The keystream is the last packet.length bytes of HMAC-SHA-256 over hashString, reversed.
        // The packet therefore must be at most 32 bytes long.
        byte[] hash = calculateHmac(hashString.getBytes(), keyForUse, packet.length);

        for (int i = 0; i < EncryptedPayload.length; i++)
        {
            // XOR with the same keystream undoes itself, so one call both encrypts and decrypts.
            // For example, 0x5A ^ 0x3C = 0x66, and 0x66 ^ 0x3C = 0x5A.
            EncryptedPayload[i] = (byte)(packet[i] ^ hash[i]);
        }

        return EncryptedPayload;
    }

    /** Function sets up a remote node x & y coordinates and puts it with the
     * stored local public key x & y to create and store the DH Secret and return
     * it.
     * @param pubX remote public key x
     * @param pubY remote public key y
     * @return Diffie Hellman Shared Secret returned from a completed key exchange
     */
    static byte[] generateDhSecret(byte[] pubX, byte[] pubY){
        byte[] sharedSecret = null;

        // Copies are reversed so the caller's arrays are untouched. This undoes the reversal done
        // by the public-key getters.
        byte[] revPubX = new byte[pubX.length];
        byte[] revPubY = new byte[pubY.length];

        System.arraycopy(pubX, 0, revPubX, 0, revPubX.length);
        System.arraycopy(pubY, 0, revPubY, 0, revPubY.length);

        // reverse bytes
        Utils.reverseBytes(revPubX);
        Utils.reverseBytes(revPubY);

        org.spongycastle.jce.spec.ECParameterSpec ecSpec = ECNamedCurveTable.getParameterSpec("prime192v1");

        org.spongycastle.math.ec.ECPoint q;
        try{
           // The point is rebuilt from X and the parity of Y. Input that does not decode to a
           // point on the curve returns null.
           q = ecSpec.getCurve().decodePoint(getCompressed(revPubX, revPubY));
        } catch (RuntimeException e) {
            return sharedSecret;
        }

        org.spongycastle.jce.spec.ECPublicKeySpec pubKey = new org.spongycastle.jce.spec.ECPublicKeySpec(q, ecSpec);

        // Made a KeyFactory object
        KeyFactory kf = null;
        try {
            kf = KeyFactory.getInstance("ECDH", "SC");
        } catch (NoSuchAlgorithmException e) {
            return sharedSecret;
        } catch (NoSuchProviderException e) {
            return sharedSecret;
        }

        PublicKey pk;
        try {
            pk = kf.generatePublic(pubKey);
        } catch (InvalidKeySpecException e) {
            return sharedSecret;
        }
        // Perform further phases of agreement
        try {
            // Marking this as the last phase lets generateSecret run next on the agreement that
            // generateDhKeys initialised.
            dhAgreement.doPhase(pk, true);
        } catch (InvalidKeyException e) {
            return sharedSecret;
        } catch (IllegalStateException e) {
            return sharedSecret;
        }

        // Generate the secret
        sharedSecret = dhAgreement.generateSecret();

        // Convert key to the expected endian format
        Utils.reverseBytes(sharedSecret);

        return sharedSecret;
    }

    /** calculateHmac calculates the hmac for the DH Shared Secret
     * @param message   - The data (either packet or message) to perform the Hmac process on
     * @param key       - The key to perform the Hmac process with
     * @return returns mac of the message and key
     * @throws InvalidKeyException
     */
    static byte[] calculateHmac(byte[] message, byte[] key, int length) throws InvalidKeyException {
        String alg = "HmacSHA256";
        Mac mac_new;
        SecretKeySpec signingKey;
        // The length must be between 0 and 32, because it is cut from the 32-byte SHA-256 MAC.
        byte[] result = new byte[length];

        try {
            mac_new = Mac.getInstance(alg);
        } catch (java.security.NoSuchAlgorithmException e) {
            Log.e(TAG,"No such algorithm: HMAC SHA256");
            return null;
        }

        signingKey = new SecretKeySpec(key,alg);
        mac_new.init(signingKey);
        byte[] fullMac = mac_new.doFinal(message);
        // The result keeps the last bytes of the MAC. For a length of 8, that is bytes 24 to 31.
        System.arraycopy(fullMac, fullMac.length -result.length, result, 0, result.length);
        Utils.reverseBytes(result);
        return result;
    }

    /** getHash returns the last 16 bytes of the SHA-256 digest of the
     * pass phrase followed by the protocol name
     * @param passPhrase the pass phrase to hash
     * @param protocolName string identifier of the protocol in question
     * @return the last 16 bytes of the message digest
     */
    private static byte[] getHash(final String passPhrase, final String protocolName) {

        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (java.security.NoSuchAlgorithmException e) {
            Log.e(TAG, "No such algorithm: SHA 256");
            return null;
        }

        // Appending the protocol name means the same pass phrase gives different keys for
        // different protocol names.
        String hashString = passPhrase + protocolName;

        md.reset();

        // getBytes encodes the string with the platform default charset.
        byte[] tempDigest = md.digest(hashString.getBytes());
        byte[] keyToSet = new byte[NETWORK_KEY_SIZE];

        // The key is digest bytes 16 to 31.
        System.arraycopy(tempDigest, tempDigest.length - NETWORK_KEY_SIZE, keyToSet, 0, NETWORK_KEY_SIZE);

        return keyToSet;
    }

    /** All compression works the same and is used by the elliptical curve generators
     * to do compression in the same fashion
     * 1) Ensure x is the correct number of bytes
     * 2) Ensure y is set to 02 if even or 03 if odd
     * 3) When decompressing, keep in mind that you may be checking against an already stored
     * local compressed key, so use the same, std way every time!
     *
     * @param x DH public key x
     * @param y DH public key y
     * @return byte array made up of a prefix byte giving the parity of y (2 or 3)
     * followed by DH public key x
     */
    private static byte[] getCompressed(byte[] x,byte[] y) {

        // The result is the 24-byte X plus one prefix byte, 25 bytes in all.
        byte[] compressed = new byte[x.length+1];
        // The lowest bit of Y's last byte, which is its least significant byte after the caller's
        // reversal, sets the prefix. A Y ending in 0x37 gives 0x03, and one ending in 0x36 gives
        // 0x02.
        compressed[0] = (byte)( y[y.length - 1] & 0x01);

        compressed[0] += 0x02;

        System.arraycopy(x, 0, compressed, 1, x.length);

        return compressed;

    }


}
