package com.dw.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileTypesTest {
    @Test
    public void extensionsDecideTheCategoryEvenInUrls() {
        assertEquals(FileCategory.PDF, FileTypes.detectType("Report.PDF?x=1#p", null));
        assertEquals(FileCategory.TRANSPARENT_IMAGE, FileTypes.detectType("logo.png", "image/jpeg"));
        assertEquals(FileCategory.CAD, FileTypes.detectType("C:\\plans\\floor.DWG", ""));
    }

    @Test
    public void theMimeTypeDecidesWhenThereIsNoKnownExtension() {
        assertEquals(FileCategory.CSV, FileTypes.detectType("v1.2/readme", "Text/CSV; charset=utf-8"));
        assertEquals(FileCategory.ARCHIVE, FileTypes.detectType("file.", "application/gzip"));
        assertEquals(FileCategory.AUDIO, FileTypes.detectType(null, "voice"));
        assertEquals(FileCategory.APP, FileTypes.detectType("setup.bin", "application/x-msdownload"));
    }

    @Test
    public void unlistedMimeTypesFallThroughInOrder() {
        assertEquals(FileCategory.SPREADSHEET, FileTypes.detectType("",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        assertEquals(FileCategory.PHOTO, FileTypes.detectType("", "image/x+xml"));
        assertEquals(FileCategory.CODE, FileTypes.detectType("", "application/atom+xml"));
        assertEquals(FileCategory.TEXT, FileTypes.detectType("", "text/plain"));
        assertEquals(FileCategory.GENERIC, FileTypes.detectType("", ""));
    }
}
