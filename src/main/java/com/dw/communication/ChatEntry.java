package com.dw.communication;

public final class ChatEntry {
        public final String name;
        public final String value;
        public final String type;
        // A chat of the inbox as the server lists it; BackgroundTaskRunner merges it into the
        // local chat list.
        public String conversationId;
        public String language;
        public String contactName;
        public String displayName;
        public String groupName;
        public String groupImage;
        public String peerImage;
        public String statusText;
        public String lastSeenRaw;
        public int unreadCount;
        public ChatMessage lastMessage;
        // When the chat last moved (an ISO instant) and what the viewer may do with a group.
        public String lastActivityAt = "";
        public boolean canRename;
        public boolean canLeave;
        public boolean canManageMembers;
        public boolean canManageAdmins;
        public final java.util.ArrayList<String> members = new java.util.ArrayList<String>();
        /**
         * name and value are trimmed and must not be null; type is kept as given.
         */
        public ChatEntry(String name, String value, String type) {
            this.name = name.trim(); this.value = value.trim(); this.type = type;
        }
    }
