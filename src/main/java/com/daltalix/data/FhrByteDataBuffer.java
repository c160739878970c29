package com.daltalix.data;

/** Held by the decoder for the heart-rate bytes; nothing reads it yet. */
public class FhrByteDataBuffer {
}
