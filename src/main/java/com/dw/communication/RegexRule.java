/*
 * Holds a label and two compiled patterns; an invalid regex in either string throws
 * PatternSyntaxException from the constructor.
 */
package com.dw.communication;

import java.util.regex.Pattern;

public final class RegexRule
{
	public final Pattern pattern;
	public final String label;
	public final Pattern appId;

	public RegexRule( String pattern, String label, String appId ) {
		this.pattern = Pattern.compile( pattern );
		this.label = label;
		this.appId = Pattern.compile( appId );
	}

}
