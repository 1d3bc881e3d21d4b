/*
 * Lays out wrapped text onto 595×842-point PDF pages. A cursorY baseline shared by all methods
 * moves down one line at a time. When the next line would pass 800, ensureSpace closes the page
 * with a numbered footer and starts a new one. The constructor opens the first page, so text can
 * be drawn at once, and the last page stays open until finishPage is called.
 */
package com.dw.communication;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

public final class PdfReportWriter {
    public final PdfDocument document = new PdfDocument();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public PdfDocument.Page currentPage;
    public Canvas canvas;
    public int pageNumber;
    public float cursorY;

    public PdfReportWriter() {
        startPage();
    }

    public final void ensureSpace(float needed) {
        // Example: cursorY 790 and a 14.5 line give 804.5, so a new page starts with cursorY back
        // at 48.
        if (cursorY + needed > 800) {
            finishPage();
            startPage();
        }
    }

    public final void finishPage() {
        // The null guard makes a second call do nothing.
        if (currentPage == null) {
            return;
        }
        // The footer changes the paint, which is why drawWrappedText sets typeface, size and
        // colour on every call.
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(9);
        paint.setColor(0xFF65757B);
        canvas.drawText("Acme Form  ·  " + pageNumber, 44, 818, paint);
        document.finishPage(currentPage);
        currentPage = null;
    }

    public final void drawWrappedText(String value, float size, boolean bold, int color) {
        String text = value == null ? "" : value.replace("\r", "");
        paint.setTextSize(size);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        paint.setColor(color);
        float lineHeight = size * 1.45f;
        // The -1 limit keeps trailing empty pieces, so every blank line, even at the end, advances
        // one line height (size times 1.45, which is 14.5 for size 10).
        for (String source : text.split("\n", -1)) {
            if (source.isEmpty()) {
                ensureSpace(lineHeight);
                cursorY += lineHeight;
                continue;
            }
            String remaining = source;
            while (!remaining.isEmpty()) {
                ensureSpace(lineHeight);
                // 507 is the page width minus a 44-point margin on each side. Forcing a count of
                // at least 1 keeps the loop moving even when no character fits.
                int count = paint.breakText(remaining, true, 507, null);
                if (count <= 0) {
                    count = 1;
                }
                if (count < remaining.length()) {
                    // Breaks back to the last space at or before the cut. A space at index 0 is
                    // ignored so that the line is not empty.
                    int space = remaining.lastIndexOf(' ', count);
                    if (space > 0) {
                        count = space;
                    }
                }
                String line = remaining.substring(0, count).trim();
                canvas.drawText(line, 44, cursorY, paint);
                cursorY += lineHeight;
                // Trimming drops the space at the break and any leading spaces of the next line.
                remaining = remaining.substring(count).trim();
            }
        }
    }

    public final void startPage() {
        pageNumber++;
        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(595, 842,
                pageNumber).create();
        currentPage = document.startPage(info);
        canvas = currentPage.getCanvas();
        cursorY = 48;
    }
}
