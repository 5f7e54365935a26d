/*
 * Performs a Diffie-Hellman exchange and then encrypts strings with the agreed key. The
 * constructor picks the 1024- or 2048-bit group and makes a key pair, GetPublicKey exports the
 * public value, and GenerateSecretKey turns the peer's value into a PBE cipher using
 * PBE.KEYBYTES_SIZE derived bytes. Encrypt and Decrypt use pbe directly, so GenerateSecretKey must
 * run first; isPlain tells whether it has.
 */
package com.velvoza.mipsdkmobile.crypto;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidParameterException;

public class DHEncryption {
    private DHKeyGenerator keygen = new DHKeyGenerator();
    private DHKeyPair keypair = null;
    
    public DHEncryption()
    {
        keygen.initialize();
        keypair = keygen.generateKeyPair();
    }

    public DHEncryption(int keySize)
    {
        switch (keySize)
        {
        case 1024:
            keygen.initialize();
            break;
        case 2048:
            keygen.initialize2048();
            break;
        default:
            // Any size other than 1024 or 2048, e.g. 4096, is rejected.
            throw new InvalidParameterException();
        }
        
        keypair = keygen.generateKeyPair();
    }

    public String GetPublicKey()
    {
        return Base64.encodeToString(reversearray(keypair.getPublicKey().toByteArray()), Base64.DEFAULT);
    }

    PBE pbe = null;

    public void GenerateSecretKey(String otherkey)
    {
        BigInteger other = new BigInteger(reversearray(Base64.decode(otherkey, Base64.DEFAULT)));
        byte[] bkey = keygen.getSecretKeyBytes(PBE.KEYBYTES_SIZE, other, keypair.getPrivateKey());
        pbe = new PBE(bkey);
    }

    public String Encrypt(String plain)
    {
        return pbe.GetEncryptedValue(plain);
    }

    public String Decrypt(String encrypted)
    {
        return pbe.GetDecryptedValue(encrypted);
    }
    
    public boolean isPlain()
    {
        return pbe == null;
    }

    /**
     * Reverses in place and returns the same array, turning BigInteger's big-endian bytes into
     * least-significant-first order for sending, and back again on receipt.
     */
    private byte[] reversearray(byte[] bkey) {
        byte tmp;
        for (int i = 0; i < bkey.length / 2; i++) {
            tmp = bkey[i];
            bkey[i] = bkey[bkey.length - i - 1];
            bkey[bkey.length - i - 1] = tmp;
        }
        return bkey;
    }
}
