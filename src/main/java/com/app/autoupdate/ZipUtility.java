/*
 * Extracts every entry of a zip archive into a destination folder, creating folders as needed and
 * refusing any entry whose path would land outside that folder.
 */
package com.app.autoupdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtility {
    
    public void unZip(String src, String dst) throws IOException {
        try (ZipFile zip = new ZipFile(src)) {
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File f = new File(dst, entry.getName());
                // Normalizing both paths resolves dot segments, so an entry named ../c.txt under
                // app becomes the parent of app and fails the prefix test.
                if (!f.toPath().normalize().startsWith(new File(dst).toPath().normalize())) {
                    throw new IOException(f + " is outside " + dst);
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                } else {
                    f.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(f);
                    zip.getInputStream(entry).transferTo(out);
                    out.close();
                }
            }
        }
    }
}
