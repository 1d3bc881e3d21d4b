/*
 * Checked exception with no message or fields; only its type signals the failure.
 */
package com.dw.communication;

public final class TransferException extends Exception {
}
