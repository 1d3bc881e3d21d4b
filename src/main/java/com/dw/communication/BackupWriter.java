/*
 * Contract for deciding, from an entry's name alone, whether an implementation accepts that entry.
 */
package com.dw.communication;

public interface BackupWriter {
    boolean accepts(String entryName);
}
