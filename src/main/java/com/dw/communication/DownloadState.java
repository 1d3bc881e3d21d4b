/*
 * Stages a downloadable resource moves through, from checking to ready or error.
 */
package com.dw.communication;

public enum DownloadState {
	CHECKING,
	UNAVAILABLE,
	DOWNLOADABLE,
	DOWNLOADING,
	READY,
	ERROR
}
