/*
 * Writes each entry of a zip file into a target folder, creating subfolders as needed. Entries
 * whose resolved path leaves the folder are skipped.
 */
package com.velritia.collage.filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded material zip into a folder.
 */
public final class ZipUnpacker {

    private ZipUnpacker() {
    }

    public static void unpack(File zip, File dir) throws IOException {
        // The trailing separator keeps a sibling folder such as "12x" from matching a root of
        // "12". An entry resolving to the folder itself is skipped as well.
        String root = dir.getCanonicalPath() + File.separator;
        try (InputStream in = new FileInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because zips need not list directory entries
                // before their files.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // The zip stream returns data only for the current entry, ending when that
                    // entry ends; existing files are overwritten.
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
