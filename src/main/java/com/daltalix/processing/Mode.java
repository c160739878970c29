package com.daltalix.processing;

/** Whose heart the estimate follows. */
public enum Mode {
    /** the fetus: 50 to 240 beats a minute */
    FETUS_MODE
}
