package com.dw.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FileVerifierTest {
    // SHA-256 of "abc" (FIPS 180-2 example)
    private static final String ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    @Test
    public void downloadsAreAcceptedOnlyWithTheirHashAndSize() throws Exception {
        File file = File.createTempFile("verify", ".bin");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        assertTrue(FileVerifier.verifyFile(file, ABC.toUpperCase(), 3));
        assertTrue(FileVerifier.verifyFile(file, ABC, -1));
        assertFalse(FileVerifier.verifyFile(file, ABC, 4));
        assertFalse(FileVerifier.verifyFile(file, ABC.replace('b', 'c'), 3));
        assertFalse(FileVerifier.verifyFile(file, "abc", 3));
        assertFalse(FileVerifier.verifyFile(new File(file.getPath() + ".missing"), ABC, 3));
        assertEquals("00ff7f", FileVerifier.toHex(new byte[] {0, -1, 127}));
    }

    @Test
    public void pathsAndPackUrlsAreChecked() throws Exception {
        File parent = Files.createTempDirectory("fv").toFile();
        assertTrue(FileVerifier.isInside(parent, parent));
        assertTrue(FileVerifier.isInside(parent, new File(parent, "a/b")));
        assertFalse(FileVerifier.isInside(parent, new File(parent.getPath() + "2")));
        assertTrue(FileVerifier.isSafeRelativePath("a\\b.txt"));
        assertFalse(FileVerifier.isSafeRelativePath("c:/a.txt"));
        assertFalse(FileVerifier.isSafeRelativePath("a\\..\\b"));
        assertTrue(FileVerifier.isGamePackUrl("https://downloads.vendor.example/games/sudoku/3/pack.zip"));
        assertFalse(FileVerifier.isGamePackUrl("https://downloads.vendor.example/games/../x/pack.zip"));
        assertFalse(FileVerifier.isGamePackUrl("http://downloads.vendor.example/games/sudoku/pack.zip"));
    }
}
