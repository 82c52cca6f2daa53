package com.raldera.garbage;

/**
 * STAND-IN for the hidden start-info decoder. The decoder is not rebuilt: decrypt always throws,
 * so LoadActivity never reads a valid year from the start info and the yearly check stays in
 * force (the out-of-date dialog shows).
 */
public class ZoCryptoServices {

    public static String decrypt(String seed, String encrypted) throws Exception {
        throw new Exception("Informazioni di avvio non disponibili");
    }
}
