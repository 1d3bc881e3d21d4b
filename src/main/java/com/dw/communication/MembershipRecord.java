/*
 * Membership entry whose text fields are never null: missing values become empty strings, except
 * status, which defaults to "pending_approval".
 */
package com.dw.communication;

public final class MembershipRecord
{
	public final String userId, displayName, email, avatarUrl, companyName, status;

	public MembershipRecord(String userId, String displayName, String email, String avatarUrl, String companyName,
			String status)
	{
		this.userId = userId == null ? "" : userId;
		this.displayName = displayName == null ? "" : displayName;
		this.email = email == null ? "" : email;
		this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
		this.companyName = companyName == null ? "" : companyName;
		this.status = status == null ? "pending_approval" : status;
	}
}
