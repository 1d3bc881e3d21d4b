package com.dw.communication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileSafetyUtilsTest {
    @Test
    public void packPathsMustStayInTheirTopFoldersAndCarryNoCode() {
        assertTrue(FileSafetyUtils.isSafeRelativePath("media/intro/title.png"));
        assertFalse(FileSafetyUtils.isSafeRelativePath("media/x\\..\\..\\secret.png"));
        assertFalse(FileSafetyUtils.isSafeRelativePath("/content/a.json"));
        assertFalse(FileSafetyUtils.isSafeRelativePath("content//a.json"));
        assertFalse(FileSafetyUtils.isSafeRelativePath("other/a.json"));
        assertFalse(FileSafetyUtils.isSafeRelativePath("media/a.JS"));
        assertFalse(FileSafetyUtils.isSafeRelativePath("content/a\0.json"));
    }

    @Test
    public void onlyFilesBelowTheDirectoryAreWithinIt() throws Exception {
        File root = Files.createTempDirectory("fsu").toFile();
        File base = new File(root, "b");
        assertTrue(FileSafetyUtils.isWithinDirectory(base, new File(base, "x/y.txt")));
        assertFalse(FileSafetyUtils.isWithinDirectory(base, new File(root, "bc/y.txt")));
        assertFalse(FileSafetyUtils.isWithinDirectory(base, new File(base, "../c.txt")));
        assertFalse(FileSafetyUtils.isWithinDirectory(base, base));
    }
}
