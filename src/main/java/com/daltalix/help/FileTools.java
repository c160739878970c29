package com.daltalix.help;

import android.os.Environment;

import java.io.File;

/** Where recordings are kept. */
public final class FileTools {
    private FileTools() {
    }

    /** The recordings' folder on external storage, made when missing. */
    public static File getVoicePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "jumper" + File.separator + "voice");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
