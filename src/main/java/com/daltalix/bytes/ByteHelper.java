package com.daltalix.bytes;

/** Bytes as text, for the logs. */
public final class ByteHelper {
    private ByteHelper() {
    }

    /** "FE A0 0A", or "" for null. */
    public static String bytesToHexString(byte[] b) {
        if (b == null) return "";
        StringBuilder sb = new StringBuilder(b.length * 3);
        for (byte x : b) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
