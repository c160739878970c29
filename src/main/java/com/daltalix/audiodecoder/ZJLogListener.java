package com.daltalix.audiodecoder;

/** A copy of each raw chunk the link delivers. */
public interface ZJLogListener {
    void getData(byte[] raw);
}
