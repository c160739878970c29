package com.daltalix.fetalheart.line;

/** What the wired recorder hands on as it records. */
public interface OriginalInterface {
    /** each buffer read from the microphone */
    void getBytes(short[] buffer);

    /** the recorder's buffer size, told once before the first buffer */
    void getBufferSizeInByte(int sizeInBytes);

    /** the recording thread has ended and its file is complete */
    void recorderThreadStop();
}
