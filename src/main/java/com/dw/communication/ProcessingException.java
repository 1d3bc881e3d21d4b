/*
 * A checked exception with no fields or message of its own.
 */
package com.dw.communication;

public final class ProcessingException extends Exception {
}
