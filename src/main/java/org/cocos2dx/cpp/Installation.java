/*
 * id reads the file named INSTALLATION in the files dir, creating it first if absent, so the same
 * string comes back until the app's data is cleared. The method is synchronized on the class, so
 * two first calls cannot each write a different UUID.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id for this install: made at random on the first call, written to a file in the app's files
 * dir, and read back from it on every later call and launch.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    public synchronized static String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                FileOutputStream out = new FileOutputStream(installation);
                // A random UUID's text form is 36 characters, written as UTF-8 bytes.
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            FileInputStream in = new FileInputStream(installation);
            // The buffer is sized to the whole file and filled by a single read.
            byte[] bytes = new byte[(int) installation.length()];
            int read = in.read(bytes);
            in.close();
            // Math.max turns a read of -1 on an empty file into an empty string.
            return new String(bytes, 0, Math.max(read, 0), "UTF-8");
        } catch (IOException e) {
            // I/O failures reach the caller unchecked.
            throw new RuntimeException(e);
        }
    }
}
