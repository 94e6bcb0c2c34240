/*
 * Gives one random UUID per installation. The first call in a process writes the UUID to a file in
 * the app's files directory if the file is missing, reads it back and caches it statically.
 */
package com.quavaren.wallaby.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * One random id per installation, made on first use and kept in the app's files.
 */
public class Installation {
    private static String __id;

    /**
     * Synchronized so that two threads cannot both create the file.
     */
    public static synchronized String getIdentifier(Context context) {
        if (__id == null) {
            File file = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!file.exists()) {
                    Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
                __id = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A file that cannot be written or read raises IllegalStateException, not a null
                // id.
                throw new IllegalStateException("Cannot keep the installation id", e);
            }
        }
        return __id;
    }
}
