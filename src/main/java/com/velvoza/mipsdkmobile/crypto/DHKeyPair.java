/*
 * Holds one Diffie-Hellman key pair from DHKeyGenerator: the random exponent as the private key
 * and generator^exponent mod prime as the public key; the constructor logs a debug line.
 */
package com.velvoza.mipsdkmobile.crypto;

import com.velvoza.mipsdkmobile.MLog;

import java.math.BigInteger;

public class DHKeyPair
{
    private BigInteger privateKey;
    private BigInteger publicKey;

    public DHKeyPair(BigInteger privateKey, BigInteger publicKey)
    {
    	MLog.d("DHKeyPair", "lib creates");
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public BigInteger getPrivateKey() {
        return privateKey;
    }

    public BigInteger getPublicKey() {
        return publicKey;
    }
}
