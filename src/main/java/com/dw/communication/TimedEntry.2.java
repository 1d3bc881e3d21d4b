package com.dw.communication;

public final class TimedEntry {
        public final String name;
        public final long size;

        /**
         * Arguments come size first, then name, unlike the field order.
         */
        public TimedEntry(long size, String name) {
            this.name = name;
            this.size = size;
        }
    }
