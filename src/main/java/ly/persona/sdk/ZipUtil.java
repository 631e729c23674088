/*
 * Extracts a zip archive into a directory, creating folders as needed and copying each file entry
 * to disk in 4 KB chunks.
 */
package ly.persona.sdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {

    public static void unzip(String file, String dir) throws IOException {
        final File destinationDir = new File(dir);
        if (!destinationDir.exists()) destinationDir.mkdir();
        // The trailing separator makes the prefix check below match only paths inside the
        // directory, not a sibling such as out2 next to out.
        final String destinationPath = destinationDir.getCanonicalPath() + File.separator;

        final ZipInputStream zipIn = new ZipInputStream(new FileInputStream(file));
        try {
            ZipEntry entry = zipIn.getNextEntry();

            while (entry != null) {
                // Joins with the raw dir argument; the canonical form below resolves any dot
                // segments in the entry name before the comparison.
                final String filePath = dir + File.separator + entry.getName();
                // entries that would land outside the destination directory are skipped
                if (new File(filePath).getCanonicalPath().startsWith(destinationPath)) {
                    if (!entry.isDirectory()) writeEntry(zipIn, filePath);
                    else (new File(filePath)).mkdirs();
                }

                // closeEntry skips any unread bytes of a skipped entry, so getNextEntry starts at
                // the next header.
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        } finally {
            zipIn.close();
        }
    }

    private static void writeEntry(ZipInputStream zipIn, String filePath) throws IOException {
        // Parent folders are created first because an archive may list a file before its directory
        // entry, or without one.
        new File(filePath).getParentFile().mkdirs();
        final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        try {
            byte[] bytesIn = new byte[4096];
            int read;
            while ((read = zipIn.read(bytesIn)) != -1) bos.write(bytesIn, 0, read);
        } finally {
            bos.close();
        }
    }
}
