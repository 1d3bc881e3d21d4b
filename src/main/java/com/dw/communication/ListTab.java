/*
 * Fixed set of list tabs, declared in order with PEOPLE first.
 */
package com.dw.communication;

public enum ListTab {PEOPLE, CONNECTIONS, PEERS, GROUPS, CONTACTS, REQUESTS, INVITES}
