/*
 * Supplies one of two values for a conversation, chosen by mode. Mode 0 joins the conversation
 * key, session id, preferred name, draft-loaded flag and busy flag with colons, so a change to any
 * of them gives a different key. Any other mode collects distinct non-empty conversation ids from
 * recent messages, then the active session's names, then the names and emails of contacts held for
 * this session's contact key.
 */
package com.dw.communication;

import java.util.ArrayList;
import java.util.function.Supplier;

/** Supplies either a cache key for the conversation or a list of recent names from it. */
public final class ContextKeySupplier implements Supplier<Object> {

   public final MainActivity activity;
   public final Conversation2 session;
   public final int mode;

   public ContextKeySupplier(MainActivity activity, Conversation2 session, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.session = session;
   }

   @Override
   public final Object get() {
      switch (mode) {
         case 0:
            return activity.computeConversationKey() + ":" + session.id + ":" + activity.getPreferredName() + ":" + activity.draftLoaded + ":" + activity.busy;
         default:
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<ChatMessage> messages = session.messages;
            // Only the last 30 messages are considered
            for (int i = Math.max(0, messages.size() - 30); i < messages.size(); i++) {
               String value = messages.get(i).conversationId;
               if (value != null && !value.isEmpty() && !names.contains(value))
                  names.add(value);
            }
            // Both the entry and its entries list are cast without checks, so a different stored
            // type throws ClassCastException.
            TimedList entry = (TimedList) activity.draftsById2.get(activity.buildContactKey(session));
            Session activeSession = activity.activeSession;
            if (activeSession != null){ names.add(activeSession.displayName); names.add(activeSession.nickname); }
            if (entry != null)
               for (Contact contact : (ArrayList<Contact>) entry.entries) {
                  // The limit is checked before each pair is added, so the list can end at 201
                  // when it holds 199.
                  if (names.size() >= 200) return names;
                  names.add(contact.displayName); names.add(contact.email);
               }
            return names;
      }
   }
}
