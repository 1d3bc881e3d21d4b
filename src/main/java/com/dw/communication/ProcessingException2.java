/*
 * Checked exception with only the default constructor, so its instances carry no message or cause.
 */
package com.dw.communication;

public final class ProcessingException2 extends Exception {
}
