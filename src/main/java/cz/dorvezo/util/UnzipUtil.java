/*
 * Extracts a zip archive into a destination folder one entry at a time. Folders are created as
 * needed, and files already in the folder are overwritten. The caller learns only whether the
 * whole archive was read.
 */
package cz.dorvezo.util;

import cz.dorvezo.ali.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class UnzipUtil {
    private static final Log LOG = new Log(UnzipUtil.class);

    private UnzipUtil() {
    }

    /** Unpacks the zip into the folder; @return false when it cannot be read */
    public static boolean unzip(File zip, File destDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            // Entry names are resolved against destDir. A directory entry only creates its folder.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive may list a file without an earlier entry for its folder, so the
                // parent folders are made first.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies just one entry.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
            // An IOException on any entry ends the extraction with false. Files already written
            // stay in place.
            return true;
        } catch (IOException e) {
            LOG.warning("Cannot unzip %s: %s", zip, e);
            return false;
        }
    }
}
