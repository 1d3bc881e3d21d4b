/*
 * Immutable snapshot of a question set: text fields, the set serialized to JSON, its question
 * count and a version.
 */
package com.dw.communication;

import org.json.JSONObject;

public final class QuestionSetSnapshot
{
	public final String id;
	public final String title;
	public final String subject;
	public final String description;
	public final String language;
	public final String json;
	public final int questionCount;
	public final String version;

	public QuestionSetSnapshot( String id, String title, String subject, String description, String language, JSONObject set, String version ) {
		this.id = id;
		this.title = title;
		this.subject = subject;
		this.description = description;
		this.language = language;
		this.json = set.toString();
		// The set must contain a "questions" array; otherwise optJSONArray returns null and
		// calling length() throws.
		this.questionCount = set.optJSONArray( "questions" ).length();
		this.version = version;
	}
}
