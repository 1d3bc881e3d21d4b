package tar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TarArchiveReaderTest {

    /** One 512-byte ustar header. */
    private static byte[] header(String name, long size, char type, String prefix) {
        byte[] block = new byte[512];
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nameBytes, 0, block, 0, nameBytes.length);
        byte[] sizeBytes = String.format("%011o", size).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sizeBytes, 0, block, 124, sizeBytes.length);
        block[156] = (byte) type;
        System.arraycopy("ustar".getBytes(StandardCharsets.US_ASCII), 0, block, 257, 5);
        byte[] prefixBytes = prefix.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(prefixBytes, 0, block, 345, prefixBytes.length);
        return block;
    }

    private static void data(ByteArrayOutputStream out, byte[] content) {
        out.write(content, 0, content.length);
        out.write(new byte[(512 - content.length % 512) % 512], 0, (512 - content.length % 512) % 512);
    }

    private static byte[] readAll(TarArchiveReader reader) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[100];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    @Test
    public void readsEntriesInOrderAndSkipsUnreadData() throws Exception {
        byte[] first = "first file, not read".getBytes(StandardCharsets.UTF_8);
        byte[] second = new byte[700];
        for (int i = 0; i < second.length; i++) second[i] = (byte) i;
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        archive.write(header("espeak-ng-data/", 0, '5', ""));
        archive.write(header("a.txt", first.length, '0', "espeak-ng-data"));
        data(archive, first);
        archive.write(header("espeak-ng-data/link", 0, '2', ""));
        archive.write(header("espeak-ng-data/phondata", second.length, '0', ""));
        data(archive, second);
        archive.write(new byte[1024]);

        TarArchiveReader reader = new TarArchiveReader(new ByteArrayInputStream(archive.toByteArray()));
        TarArchiveEntry folder = reader.getNextEntry();
        assertTrue(folder.isDirectory());
        TarArchiveEntry a = reader.getNextEntry();
        assertEquals("espeak-ng-data/a.txt", a.name);
        assertEquals(first.length, a.size);
        TarArchiveEntry link = reader.getNextEntry();
        assertEquals('2', link.type);
        TarArchiveEntry phondata = reader.getNextEntry();
        assertEquals('0', phondata.type);
        assertArrayEquals(second, readAll(reader));
        assertNull(reader.getNextEntry());
    }

    @Test
    public void paxPathReplacesTheHeaderName() throws Exception {
        String longName = "espeak-ng-data/" + "v".repeat(120);
        String record = " path=" + longName + "\n";
        int length = record.length() + 3;
        byte[] pax = (length + record).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        archive.write(header("PaxHeader", pax.length, 'x', ""));
        data(archive, pax);
        archive.write(header("short", 1, '0', ""));
        data(archive, new byte[]{7});
        archive.write(new byte[1024]);

        TarArchiveEntry entry = new TarArchiveReader(new ByteArrayInputStream(archive.toByteArray())).getNextEntry();
        assertEquals(longName, entry.name);
    }

    @Test(expected = EOFException.class)
    public void archiveCutInsideAnEntryFails() throws Exception {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        archive.write(header("cut", 600, '0', ""));
        archive.write(new byte[100]);
        TarArchiveReader reader = new TarArchiveReader(new ByteArrayInputStream(archive.toByteArray()));
        reader.getNextEntry();
        readAll(reader);
    }
}
