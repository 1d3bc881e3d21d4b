/*
 * Holds one timestamped name/value record. encode writes the name's length first, so "user" and
 * "42" give "4:user42"; timestamp and extra are not part of the encoding.
 */
package com.dw.communication;

public final class PackedRecord {
        public final long timestamp;
        public final String name;
        public final String extra;
        public final String value;

        public PackedRecord(long timestamp, String name, String value, String extra) {
            this.timestamp = timestamp;
            this.name = name;
            this.value = value;
            this.extra = extra;
        }

        /**
         * The length prefix marks where the name ends even when the name contains a colon.
         */
        public final String encode() {
            return (name.length() + ":" + name + value);
        }
    }
