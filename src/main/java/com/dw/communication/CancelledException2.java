/*
 * A checked exception type with no fields, message or cause of its own.
 */
package com.dw.communication;

public final class CancelledException2 extends Exception {}
