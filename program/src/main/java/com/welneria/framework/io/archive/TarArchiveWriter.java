package com.welneria.framework.io.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes a tar archive in the POSIX ustar format, with the permissions that the provider gives
 * each entry.
 */
public class TarArchiveWriter implements ArchiveWriter {
    private static final int BLOCK = 512;

    public interface PermissionProvider {
        /**
         * The permission bits of the entry, such as 0644.
         */
        int permissionsFor(String path, boolean isDirectory);
    }

    private final OutputStream out;
    private final PermissionProvider permissions;

    public TarArchiveWriter(File archiveFile, PermissionProvider permissions) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(archiveFile));
        this.permissions = permissions;
    }

    @Override
    public void addEntry(File file, String name) throws IOException {
        boolean directory = name.endsWith("/");
        long size = directory ? 0 : file.length();
        byte[] header = new byte[BLOCK];
        // A name longer than 100 bytes is split at a slash into the prefix field and the name.
        int split = name.length() > 100 ? name.lastIndexOf('/', Math.min(155, name.length() - 2)) : -1;
        if (name.length() - split - 1 > 100) {
            throw new IOException("Name too long for a tar entry: " + name);
        }
        put(header, 0, 100, name.substring(split + 1));
        putOctal(header, 100, 8, permissions.permissionsFor(name, directory));
        putOctal(header, 108, 8, 0);
        putOctal(header, 116, 8, 0);
        putOctal(header, 124, 12, size);
        putOctal(header, 136, 12, file.lastModified() / 1000);
        header[156] = (byte) (directory ? '5' : '0');
        put(header, 257, 8, "ustar\u000000");
        if (split > 0) {
            put(header, 345, 155, name.substring(0, split));
        }
        // The checksum is summed with its own field counted as spaces.
        put(header, 148, 8, "        ");
        long checksum = 0;
        for (byte b : header) {
            checksum += b & 0xff;
        }
        put(header, 148, 8, String.format("%06o", checksum) + "\u0000 ");
        out.write(header);
        if (!directory) {
            Files.copy(file.toPath(), out);
            out.write(new byte[(int) ((BLOCK - size % BLOCK) % BLOCK)]);
        }
    }

    @Override
    public void finish() throws IOException {
        out.write(new byte[2 * BLOCK]);
        out.close();
    }

    private static void put(byte[] header, int offset, int length, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, header, offset, Math.min(length, bytes.length));
    }

    private static void putOctal(byte[] header, int offset, int length, long value) {
        put(header, offset, length, String.format("%0" + (length - 1) + "o", value));
    }
}
