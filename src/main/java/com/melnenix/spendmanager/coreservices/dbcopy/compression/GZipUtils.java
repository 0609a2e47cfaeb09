/*
 * Archives selected table files from a directory into a zip file, and extracts a zip stream into a
 * directory. The archive side matches each file name, up to its first '.', against the table list
 * and always adds db.opt. The extraction side resolves every entry against the canonical
 * destination before writing it. Both copy data through 8192-byte buffers.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.compression;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class GZipUtils {

    private GZipUtils() {
    }

    /**
     * This utility method can be used to zip the contents of a directory.
     *
     * @param sourceDirectory
     *            is the absolute path to the source directory
     * @param zippedTarballFilename
     *            is the name of the target archive, including extension.
     * @param tableNames
     *            is the list of tables that should be included in the archive
     * @throws IOException
     *             is thrown if fails.
     */
    public static void gzip(
            String sourceDirectory,
            String zippedTarballFilename ,
            List<String> tableNames) throws IOException {
        File baseDir = new File(sourceDirectory);

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
                zippedTarballFilename));
        // If the directory is missing or unreadable, nothing is added and an empty archive is
        // still written and closed.
        if (baseDir.isDirectory() && baseDir.list() != null) {
            String[] fileNames = baseDir.list();
            for (String fileName : fileNames) {
                // Compares only the part before the first dot. For example, ORDERS.MYD and
                // ORDERS.MYI match table ORDERS, and the match is case-sensitive because it uses
                // List.contains.
                if (tableNames.contains(fileName.substring(0, fileName
                        .indexOf('.')))
                        || "db.opt".equalsIgnoreCase(fileName)) {
                    File file = new File(baseDir, fileName);
                    // Entries keep only the bare file name, so the archive is flat with no
                    // directory prefix.
                    ZipEntry zipEntry = new ZipEntry(file.getName());
                    FileInputStream fin = new FileInputStream(file);
                    BufferedInputStream in = new BufferedInputStream(fin);
                    zos.putNextEntry(zipEntry);
                    int len;
                    byte[] buf = new byte [8192];
                    while ((len = in.read(buf)) >= 0) {
                        zos.write(buf,0, len);
                    }
                    in.close();
                    zos.closeEntry();
                }
            }
        }
        zos.close();
    }

    public static void unzip(InputStream source, String destLocation) {
        try {
            ZipInputStream zis = new ZipInputStream(source);
            // The destination is made canonical so that the prefix check below compares resolved
            // paths on both sides.
            File destDir = new File(destLocation).getCanonicalFile();

            ZipEntry zipentry = zis.getNextEntry();
            while(zipentry!=null){
                String entryName = zipentry.getName();
                File target = new File(destDir, entryName).getCanonicalFile();
                // Canonicalising removes '..' segments and links. An entry such as ../x therefore
                // resolves outside destDir and is rejected, and so is an entry that resolves to
                // destDir itself.
                if (!target.toPath().startsWith(destDir.toPath())
                        || target.equals(destDir)) {
                    throw new IOException("Entry " + entryName
                            + " is outside of " + destLocation);
                }
                FileOutputStream out = null;
                try {
                    out= new FileOutputStream(target);
                } catch (FileNotFoundException e) {
                    // Failure to open the target becomes a RuntimeException that names the entry
                    // and the destination.
                    throw new RuntimeException("File " + entryName + " not found at " + destLocation, e );
                }
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the current entry, not the end of the stream, so
                // each file gets only its own bytes.
                while ((n = zis.read(buf, 0, 8192)) > -1) {
                    out.write(buf, 0, n);
                }
                out.close();
                zis.closeEntry();
                zipentry = zis.getNextEntry();
            }
            zis.close();
        } catch (IOException e) {
            // Every IOException, including the outside-destination one thrown above, leaves this
            // method as an unchecked RuntimeException.
            throw new RuntimeException("Failed to perform file operation ", e);
        }
    }
}
