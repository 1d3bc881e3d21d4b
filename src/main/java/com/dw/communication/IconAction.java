/*
 * Names four icon actions; their order fixes the ordinals 0 to 3.
 */
package com.dw.communication;

public enum IconAction {
    VIEW, CAMERA, GALLERY, REMOVE;
}
