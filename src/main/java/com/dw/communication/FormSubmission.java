/*
 * Holds a form submission with defaults: a null title or description becomes empty, empty text
 * becomes "[]", and an image id that LocalChatStore.isValidKey rejects becomes empty.
 */
package com.dw.communication;

public final class FormSubmission {
	public final String title;
	public final String jsonArray;
	public final String description;
	public final String attachmentId;
	public FormSubmission(String title, String textValue, String description, String imageId) {
		this.title = title == null ? "" : title;
		jsonArray = textValue.isEmpty() ? "[]" : textValue;
		this.description = description == null ? "" : description;
		attachmentId = !LocalChatStore.isValidKey(imageId) ? "" : imageId;
	}
}
