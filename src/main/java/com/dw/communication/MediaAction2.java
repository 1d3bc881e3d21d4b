/*
 * Four media actions; the enum carries no data or behaviour of its own.
 */
package com.dw.communication;

public enum MediaAction2 {
    VIEW,
    CAMERA,
    GALLERY,
    REMOVE
}
