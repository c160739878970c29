package com.daltalix.audiodecoder;

/** The index byte of each voice frame, to find lost frames. */
public interface ZJLosePackageListener {
    void onPackageCome(byte packIndex);
}
