package com.zendeno.core.session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Snapshot data formats known to ZendeNo.
 */
public enum FileFormat {
    ZENDENO("ZendeNo", false),
    HPROF("HPROF", true),
    PHD("PHD", true),;


    /**
     * 20 bytes covers the longest signature checked: an 18-character HPROF header plus its
     * terminating zero byte.
     */
    private static final int HEADER_SIZE = 20;

    private String label;
    private final boolean binary;

    /**
     * Determines the snapshot file format from the first bytes of the file.
     * Gzip-compressed files are inspected after decompression.
     *
     * @param file the snapshot file
     * @return the file format or {@code null} if it cannot be detected or is unknown
     */
    public static FileFormat detect(File file) {
        // Files of exactly HEADER_SIZE bytes or fewer are never inspected and yield null.
        if (file.length() > HEADER_SIZE) {
            InputStream in = null;
            try {
                byte[] buf = new byte[HEADER_SIZE];

                in = new BufferedInputStream(new FileInputStream(file));
                // The mark lets reset rewind to offset 0, so GZIPInputStream can read the gzip
                // header itself.
                in.mark(HEADER_SIZE);
                in.read(buf);

                // If GZIP file:
                if (buf[0] == (byte) GZIPInputStream.GZIP_MAGIC &&
                        buf[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)) {
                    // Zeroing the buffer stops compressed header bytes from surviving if the
                    // decompressed read returns fewer bytes.
                    Arrays.fill(buf, (byte) 0);
                    in.reset();
                    in = new GZIPInputStream(in);
                    in.read(buf);
                }
                // A gzip file that decompresses to an unknown header also yields null.
                return detectFromHeader(buf);
            } catch (IOException x) {
                // return null below
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException x) {
                        // ignore
                    }
                }
            }
        }
        return null;
    }

    private static FileFormat detectFromHeader(byte[] buf) {
        // The checks run in a fixed order: the ZendeNo signature, then PHD, then the HPROF
        // strings.
        if (buf[0] == (byte) 0xCA && buf[1] == (byte) 0xFE && buf[2] == (byte) 0xD0 && buf[3] == (byte) 0x0D) {
            return ZENDENO;
        } else if (buf[0] == 0 && buf[1] == 0x12 && buf[2] == 'p' && buf[3] == 'o' && buf[4] == 'r'
                && buf[5] == 't' && buf[6] == 'a' && buf[7] == 'b') {
            return PHD;
        } else {
            // Only these three exact HPROF version strings are accepted; any other version yields
            // null.
            boolean b1 = matchesHeaderString(buf, "JAVA PROFILE 1.0.1");
            boolean b2 = matchesHeaderString(buf, "JAVA PROFILE 1.0.2");
            boolean b3 = matchesHeaderString(buf, "JAVA PROFILE 1.0.3");
            if (b1 || b2 || b3) {
                return HPROF;
            } else {
                return null;
            }
        }
    }

    private static boolean matchesHeaderString(byte[] headerBytes, String matcher) {
        StringBuilder controlBuilder = new StringBuilder(HEADER_SIZE);
        int i = 0;
        byte b;
        // Collects bytes up to the first zero byte or the end of the buffer. A 20-byte header with
        // no zero byte gives a 20-character string that cannot match.
        while (i < headerBytes.length && (b = headerBytes[i++]) != 0) {
            // Casting a byte to char maps negative bytes to chars above U+FF00. Such chars never
            // equal the ASCII matcher.
            controlBuilder.append((char) b);
        }
        String control = controlBuilder.toString();
        return control.equals(matcher);
    }

    private FileFormat(String label, boolean binary) {
        this.label = label;
        this.binary = binary;
    }

    public String getLabel() {
        return label;
    }

    public boolean isBinary() {
        return binary;
    }

}
