/*
 * Declares an interface with no members, usable only as a type tag.
 */
package com.dw.communication;

public interface EmptyMarker {
}
