package com.dw.communication;

public final class FileEntry {
        public final String name;
        public final long size;

        /**
         * Arguments come size first, then name, unlike the field order.
         */
        public FileEntry(long size, String name) {
            this.name = name;
            this.size = size;
        }
    }
