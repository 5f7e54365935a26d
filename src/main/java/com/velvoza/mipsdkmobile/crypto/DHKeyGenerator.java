/*
 * Generates Diffie-Hellman key pairs and shared secrets over a fixed group. One of the initialize
 * methods must run first to set prime and generator: the no-argument form picks the 1024-bit
 * table, initialize2048 the 2048-bit table, and the third takes caller-supplied values.
 * generateKeyPair then draws a random private exponent and computes the public value, and
 * getSecretKeyBytes combines the peer's public value with the private exponent into the shared
 * secret and returns it as a byte array of the requested length. The modulus tables and base are
 * static and shared by every instance, while prime and generator are set per instance.
 */
package com.velvoza.mipsdkmobile.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DHKeyGenerator
{
    /**
     * 1024 bit Diffie-Hellman modulus (p)
     */
    private static final byte skip1024ModulusBytes[] = { (byte)0xF4, (byte)0x88, (byte)0xFD, (byte)0x58, 
                                                       (byte)0x4E, (byte)0x49, (byte)0xDB, (byte)0xCD,
                                                       (byte)0x20, (byte)0xB4, (byte)0x9D, (byte)0xE4, 
                                                       (byte)0x91, (byte)0x07, (byte)0x36, (byte)0x6B, 
                                                       (byte)0x33, (byte)0x6C, (byte)0x38, (byte)0x0D,
                                                       (byte)0x45, (byte)0x1D, (byte)0x0F, (byte)0x7C, 
                                                       (byte)0x88, (byte)0xB3, (byte)0x1C, (byte)0x7C,
                                                       (byte)0x5B, (byte)0x2D, (byte)0x8E, (byte)0xF6, 
                                                       (byte)0xF3, (byte)0xC9, (byte)0x23, (byte)0xC0, 
                                                       (byte)0x43, (byte)0xF0, (byte)0xA5, (byte)0x5B,
                                                       (byte)0x18, (byte)0x8D, (byte)0x8E, (byte)0xBB, 
                                                       (byte)0x55, (byte)0x8C, (byte)0xB8, (byte)0x5D,
                                                       (byte)0x38, (byte)0xD3, (byte)0x34, (byte)0xFD, 
                                                       (byte)0x7C, (byte)0x17, (byte)0x57, (byte)0x43, 
                                                       (byte)0xA3, (byte)0x1D, (byte)0x18, (byte)0x6C, 
                                                       (byte)0xDE, (byte)0x33, (byte)0x21, (byte)0x2C,
                                                       (byte)0xB5, (byte)0x2A, (byte)0xFF, (byte)0x3C, 
                                                       (byte)0xE1, (byte)0xB1, (byte)0x29, (byte)0x40,
                                                       (byte)0x18, (byte)0x11, (byte)0x8D, (byte)0x7C, 
                                                       (byte)0x84, (byte)0xA7, (byte)0x0A, (byte)0x72,
                                                       (byte)0xD6, (byte)0x86, (byte)0xC4, (byte)0x03, 
                                                       (byte)0x19, (byte)0xC8, (byte)0x07, (byte)0x29, 
                                                       (byte)0x7A, (byte)0xCA, (byte)0x95, (byte)0x0C,
                                                       (byte)0xD9, (byte)0x96, (byte)0x9F, (byte)0xAB, 
                                                       (byte)0xD0, (byte)0x0A, (byte)0x50, (byte)0x9B, 
                                                       (byte)0x02, (byte)0x46, (byte)0xD3, (byte)0x08, 
                                                       (byte)0x3D, (byte)0x66, (byte)0xA4, (byte)0x5D,
                                                       (byte)0x41, (byte)0x9F, (byte)0x9C, (byte)0x7C, 
                                                       (byte)0xBD, (byte)0x89, (byte)0x4B, (byte)0x22, 
                                                       (byte)0x19, (byte)0x26, (byte)0xBA, (byte)0xAB, 
                                                       (byte)0xA2, (byte)0x5E, (byte)0xC3, (byte)0x55,
                                                       (byte)0xE9, (byte)0x2F, (byte)0x78, (byte)0xC7, };
                                            
    /**
     * The 1 signum reads the table as an unsigned big-endian number, so the leading 0xF4 byte does
     * not make the modulus negative.
     */
    private static final BigInteger skip1024Modulus = new BigInteger(1, skip1024ModulusBytes);
    /**
     * Base 2, also reused by initialize2048.
     */
    private static final BigInteger skip1024Base = BigInteger.valueOf(2L);
    
    /** 
     * 2048 bit RFC 5114 modulus
     */
    private static final byte rfc5114_ModulusBytes[] = { (byte)0x87, (byte)0xA8, (byte)0xE6, (byte)0x1D, 
                                                      (byte)0xB4, (byte)0xB6, (byte)0x66, (byte)0x3C, 
                                                      (byte)0xFF, (byte)0xBB, (byte)0xD1, (byte)0x9C, 
                                                      (byte)0x65, (byte)0x19, (byte)0x59, (byte)0x99, 
                                                      (byte)0x8C, (byte)0xEE, (byte)0xF6, (byte)0x08, 
                                                      (byte)0x66, (byte)0x0D, (byte)0xD0, (byte)0xF2, 
                                                      (byte)0x5D, (byte)0x2C, (byte)0xEE, (byte)0xD4, 
                                                      (byte)0x43, (byte)0x5E, (byte)0x3B, (byte)0x00,
                                                      (byte)0xE0, (byte)0x0D, (byte)0xF8, (byte)0xF1, 
                                                      (byte)0xD6, (byte)0x19, (byte)0x57, (byte)0xD4, 
                                                      (byte)0xFA, (byte)0xF7, (byte)0xDF, (byte)0x45, 
                                                      (byte)0x61, (byte)0xB2, (byte)0xAA, (byte)0x30,
                                                      (byte)0x16, (byte)0xC3, (byte)0xD9, (byte)0x11, 
                                                      (byte)0x34, (byte)0x09, (byte)0x6F, (byte)0xAA, 
                                                      (byte)0x3B, (byte)0xF4, (byte)0x29, (byte)0x6D,
                                                      (byte)0x83, (byte)0x0E, (byte)0x9A, (byte)0x7C, 
                                                      (byte)0x20, (byte)0x9E, (byte)0x0C, (byte)0x64, 
                                                      (byte)0x97, (byte)0x51, (byte)0x7A, (byte)0xBD, 
                                                      (byte)0x5A, (byte)0x8A, (byte)0x9D, (byte)0x30, 
                                                      (byte)0x6B, (byte)0xCF, (byte)0x67, (byte)0xED, 
                                                      (byte)0x91, (byte)0xF9, (byte)0xE6, (byte)0x72,
                                                      (byte)0x5B, (byte)0x47, (byte)0x58, (byte)0xC0, 
                                                      (byte)0x22, (byte)0xE0, (byte)0xB1, (byte)0xEF,
                                                      (byte)0x42, (byte)0x75, (byte)0xBF, (byte)0x7B,
                                                      (byte)0x6C, (byte)0x5B, (byte)0xFC, (byte)0x11, 
                                                      (byte)0xD4, (byte)0x5F, (byte)0x90, (byte)0x88, 
                                                      (byte)0xB9, (byte)0x41, (byte)0xF5, (byte)0x4E, 
                                                      (byte)0xB1, (byte)0xE5, (byte)0x9B, (byte)0xB8,
                                                      (byte)0xBC, (byte)0x39, (byte)0xA0, (byte)0xBF, 
                                                      (byte)0x12, (byte)0x30, (byte)0x7F, (byte)0x5C, 
                                                      (byte)0x4F, (byte)0xDB, (byte)0x70, (byte)0xC5, 
                                                      (byte)0x81, (byte)0xB2, (byte)0x3F, (byte)0x76, 
                                                      (byte)0xB6, (byte)0x3A, (byte)0xCA, (byte)0xE1, 
                                                      (byte)0xCA, (byte)0xA6, (byte)0xB7, (byte)0x90,
                                                      (byte)0x2D, (byte)0x52, (byte)0x52, (byte)0x67, 
                                                      (byte)0x35, (byte)0x48, (byte)0x8A, (byte)0x0E, 
                                                      (byte)0xF1, (byte)0x3C, (byte)0x6D, (byte)0x9A, 
                                                      (byte)0x51, (byte)0xBF, (byte)0xA4, (byte)0xAB, 
                                                      (byte)0x3A, (byte)0xD8, (byte)0x34, (byte)0x77, 
                                                      (byte)0x96, (byte)0x52, (byte)0x4D, (byte)0x8E, 
                                                      (byte)0xF6, (byte)0xA1, (byte)0x67, (byte)0xB5,
                                                      (byte)0xA4, (byte)0x18, (byte)0x25, (byte)0xD9, 
                                                      (byte)0x67, (byte)0xE1, (byte)0x44, (byte)0xE5, 
                                                      (byte)0x14, (byte)0x05, (byte)0x64, (byte)0x25, 
                                                      (byte)0x1C, (byte)0xCA, (byte)0xCB, (byte)0x83, 
                                                      (byte)0xE6, (byte)0xB4, (byte)0x86, (byte)0xF6, 
                                                      (byte)0xB3, (byte)0xCA, (byte)0x3F, (byte)0x79,
                                                      (byte)0x71, (byte)0x50, (byte)0x60, (byte)0x26, 
                                                      (byte)0xC0, (byte)0xB8, (byte)0x57, (byte)0xF6, 
                                                      (byte)0x89, (byte)0x96, (byte)0x28, (byte)0x56, 
                                                      (byte)0xDE, (byte)0xD4, (byte)0x01, (byte)0x0A, 
                                                      (byte)0xBD, (byte)0x0B, (byte)0xE6, (byte)0x21, 
                                                      (byte)0xC3, (byte)0xA3, (byte)0x96, (byte)0x0A,
                                                      (byte)0x54, (byte)0xE7, (byte)0x10, (byte)0xC3, 
                                                      (byte)0x75, (byte)0xF2, (byte)0x63, (byte)0x75, 
                                                      (byte)0xD7, (byte)0x01, (byte)0x41, (byte)0x03, 
                                                      (byte)0xA4, (byte)0xB5, (byte)0x43, (byte)0x30, 
                                                      (byte)0xC1, (byte)0x98, (byte)0xAF, (byte)0x12, 
                                                      (byte)0x61, (byte)0x16, (byte)0xD2, (byte)0x27,
                                                      (byte)0x6E, (byte)0x11, (byte)0x71, (byte)0x5F, 
                                                      (byte)0x69, (byte)0x38, (byte)0x77, (byte)0xFA, 
                                                      (byte)0xD7, (byte)0xEF, (byte)0x09, (byte)0xCA, 
                                                      (byte)0xDB, (byte)0x09, (byte)0x4A, (byte)0xE9, 
                                                      (byte)0x1E, (byte)0x1A, (byte)0x15, (byte)0x97};
                                            
    /**
     * Also read as unsigned big-endian, so the leading 0x87 byte keeps the value positive.
     */
    private static final BigInteger rfc_5114_Modulus = new BigInteger(1, rfc5114_ModulusBytes);

    /**
     * Both stay null until an initialize method runs; generateKeyPair and generateSecretKey use
     * them directly.
     */
    private BigInteger generator;
    private BigInteger prime;

    public void initialize() {
        prime = skip1024Modulus;
        generator = skip1024Base;
    }
    
    public void initialize2048() {
        prime = rfc_5114_Modulus;
        generator = skip1024Base;
    }

    /**
     * The modulus bytes are read big-endian as two's complement, so a modulus whose first byte is
     * 0x80 or above needs a leading zero byte to stay positive.
     */
    public void initialize(byte []modulus, int g)
    {
        prime = new BigInteger(modulus);
        generator = BigInteger.valueOf(g);
    }

    /**
     * Draws 20 bytes (160 bits) from SecureRandom as the private exponent and returns it with
     * generator^exponent mod prime as the public value. Toy example with prime 23 and generator 5:
     * exponent 3 gives public value 125 mod 23 = 10.
     */
    public DHKeyPair generateKeyPair() {
        byte[] randomBytes = new byte[20];
        new SecureRandom().nextBytes(randomBytes);
        BigInteger exponent = new BigInteger(randomBytes);
        BigInteger result = generator.modPow(exponent, prime);
        return new DHKeyPair(exponent, result);
    }

    /**
     * Both sides reach the same value because (g^a)^b and (g^b)^a agree mod prime. Toy example
     * with prime 23 and generator 5: private values 3 and 4 give public values 10 and 4, and both
     * 4^3 mod 23 and 10^4 mod 23 equal 18.
     */
    protected BigInteger generateSecretKey(BigInteger receivedKey, BigInteger privateKey) {
        return receivedKey.modPow(privateKey, prime);
    }

    /**
     * Takes the secret's bytes from the least significant end, i.e. reversed, and wraps back to
     * that end when more bytes are requested than the secret has. Example: secret bytes 01 02 03
     * with size 5 give 03 02 01 03 02. With the 48 bytes PBE asks for and a 1024-bit prime the
     * secret is normally far longer, so only its lowest 48 bytes are used and no wrap happens.
     */
    public byte[] getSecretKeyBytes(int keyBytersSize, BigInteger publickeyother, BigInteger privatekey)
    {
        byte[] bkey = generateSecretKey(publickeyother, privatekey).toByteArray();
        //Reverse array, starting over from the last byte when the key is shorter than requested
        int last = bkey.length - 1;
        // j walks from the last, least significant byte toward index 0.
        int j = last;

        byte []reversed = new byte[keyBytersSize];
        // When j drops below 0 it restarts at the last byte, which gives the wrap described above.
        for (int i = 0; i < keyBytersSize; i++) {
            reversed[i] = bkey[j];
            if (--j < 0)
                j = last;
        }
        return reversed;
    }
}
