package tar;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tar archive (ustar, with GNU long names and pax path and size records) from a stream:
 * getNextEntry moves to the next member, read gives that member's data and -1 at its end.
 */
public final class TarArchiveReader implements AutoCloseable {

    private static final int BLOCK = 512;

    private final InputStream input;
    private final byte[] header = new byte[BLOCK];
    /** Data bytes of the current entry not yet read, and the padding after them. */
    private long remaining;
    private long padding;

    public TarArchiveReader(InputStream input) {
        this.input = input;
    }

    /** The next member, or null at the end of the archive. */
    public TarArchiveEntry getNextEntry() throws IOException {
        skipFully(remaining + padding);
        remaining = 0L;
        padding = 0L;
        String longName = null;
        long paxSize = -1L;
        while (true) {
            if (!readBlock()) {
                return null;
            }
            if (isZeroBlock()) {
                return null;
            }
            String name = text(0, 100);
            long size = octal(124, 12);
            char type = (char) (header[156] & 0xff);
            if ("ustar".equals(text(257, 5))) {
                String prefix = text(345, 155);
                if (!prefix.isEmpty()) {
                    name = prefix + "/" + name;
                }
            }
            if (type == 'L' || type == 'x' || type == 'g') {
                byte[] data = readData(size);
                if (type == 'L') {
                    longName = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                } else if (type == 'x') {
                    for (String record : paxRecords(data)) {
                        if (record.startsWith("path=")) {
                            longName = record.substring(5);
                        } else if (record.startsWith("size=")) {
                            paxSize = Long.parseLong(record.substring(5).trim());
                        }
                    }
                }
                continue;
            }
            if (longName != null) {
                name = longName;
            }
            if (paxSize >= 0L) {
                size = paxSize;
            }
            // Links and folders carry no data, whatever size their header gives.
            long dataSize = type == '1' || type == '2' || type == '5' ? 0L : size;
            remaining = dataSize;
            padding = (BLOCK - dataSize % BLOCK) % BLOCK;
            return new TarArchiveEntry(name, size, type);
        }
    }

    /** Reads data of the current member; -1 once all of it was read. */
    public int read(byte[] buffer) throws IOException {
        if (remaining <= 0L) {
            return -1;
        }
        int count = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
        if (count < 0) {
            throw new EOFException("Tar archive ends inside an entry");
        }
        remaining -= count;
        return count;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

    private boolean readBlock() throws IOException {
        int offset = 0;
        while (offset < BLOCK) {
            int count = input.read(header, offset, BLOCK - offset);
            if (count < 0) {
                if (offset == 0) {
                    return false;
                }
                throw new EOFException("Tar archive ends inside a header");
            }
            offset += count;
        }
        return true;
    }

    private boolean isZeroBlock() {
        for (byte b : header) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private byte[] readData(long size) throws IOException {
        if (size < 0L || size > 1024L * 1024L) {
            throw new IOException("Tar header record is too large");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) size);
        byte[] buffer = new byte[BLOCK];
        long left = size;
        while (left > 0L) {
            int count = input.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (count < 0) {
                throw new EOFException("Tar archive ends inside an entry");
            }
            out.write(buffer, 0, count);
            left -= count;
        }
        skipFully((BLOCK - size % BLOCK) % BLOCK);
        return out.toByteArray();
    }

    /** The "key=value" records of a pax header: each is "length key=value\n". */
    private static java.util.List<String> paxRecords(byte[] data) {
        java.util.ArrayList<String> records = new java.util.ArrayList<>();
        int offset = 0;
        while (offset < data.length) {
            int space = offset;
            while (space < data.length && data[space] != ' ') {
                space++;
            }
            if (space >= data.length) {
                break;
            }
            int length;
            try {
                length = Integer.parseInt(new String(data, offset, space - offset, StandardCharsets.US_ASCII));
            } catch (NumberFormatException e) {
                break;
            }
            if (length <= 0 || offset + length > data.length) {
                break;
            }
            // The record ends with a newline, which is dropped.
            records.add(new String(data, space + 1, offset + length - space - 2, StandardCharsets.UTF_8));
            offset += length;
        }
        return records;
    }

    private void skipFully(long count) throws IOException {
        byte[] buffer = new byte[BLOCK];
        while (count > 0L) {
            int read = input.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (read < 0) {
                throw new EOFException("Tar archive ends inside an entry");
            }
            count -= read;
        }
    }

    private String text(int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** An octal number field; GNU base-256 sizes (high bit set) are read as binary. */
    private long octal(int offset, int length) {
        if ((header[offset] & 0x80) != 0) {
            long value = 0L;
            for (int i = offset + 1; i < offset + length; i++) {
                value = (value << 8) | (header[i] & 0xff);
            }
            return value;
        }
        long value = 0L;
        for (int i = offset; i < offset + length; i++) {
            byte b = header[i];
            if (b == 0 || b == ' ') {
                if (value != 0L) {
                    break;
                }
                continue;
            }
            if (b < '0' || b > '7') {
                break;
            }
            value = value * 8 + (b - '0');
        }
        return value;
    }
}
