package com.daltalix.fetalheart.line;

/** A hook on the audio setup of wired recording; nothing is asked of it yet. */
public interface IConfigAudio {
}
