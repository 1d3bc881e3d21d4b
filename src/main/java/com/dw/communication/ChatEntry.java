package com.dw.communication;

public final class ChatEntry {
        public final String name;
        public final String value;
        public final String type;
        /**
         * name and value are trimmed and must not be null; type is kept as given.
         */
        public ChatEntry(String name, String value, String type) {
            this.name = name.trim(); this.value = value.trim(); this.type = type;
        }
    }
