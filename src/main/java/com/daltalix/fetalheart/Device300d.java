package com.daltalix.fetalheart;

/** The 20-byte FE A0 07 frames of a JPD-300D: two 10-byte events (movement, wake-up). */
public interface Device300d {
    void get300Ddata(byte[] data);
}
