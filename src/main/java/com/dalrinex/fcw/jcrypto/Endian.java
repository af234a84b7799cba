/*
 * Converts between an int and its four-byte little-endian array form.
 */
package com.dalrinex.fcw.jcrypto;

public class Endian extends FCWBase {
        public static byte[] getLittleEndian(int n)
        {
                byte [] out = new byte[4];
                // For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
                out[3] = (byte) (n >>> 24 & 0xFF);
                out[2] = (byte) (n >>> 16 & 0xFF);
                out[1] = (byte) (n >>> 8 & 0xFF);
                out[0] = (byte) (n >>> 0 & 0xFF);
                return out;
        }
        public static int getBigEndian(byte[] input)
        {
                int out[] = new int[4];
                for(int i=0; i<4; i++)
                {
                        // Reverses the bytes, so this inverts getLittleEndian; the mask stops sign
                        // extension.
                        out[i] = input[3-i]&0xff;
                }
                return (out[0]<<24) + (out[1]<<16) +(out[2]<<8)+ (out[3]<<0);
        }
}
