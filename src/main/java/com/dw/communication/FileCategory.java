/*
 * Fixed set of categories that files can be sorted into, with GENERIC as the catch-all.
 */
package com.dw.communication;

public enum FileCategory {
    PDF,
    DOCUMENT,
    SPREADSHEET,
    PRESENTATION,
    ARCHIVE,
    PHOTO,
    TRANSPARENT_IMAGE,
    TEXT,
    CSV,
    AUDIO,
    VIDEO,
    CODE,
    CAD,
    EBOOK,
    APP,
    FONT,
    GENERIC
}
