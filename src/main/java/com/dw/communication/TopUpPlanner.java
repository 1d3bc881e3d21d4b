package com.dw.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Decides whether a remote art pack manifest is safe and useful to top up.
 *
 * <p>Outcome codes of the result: 1 none (refused or already applied; the installed top-up
 * stays), 2 clear (the installed top-up is removed), 3 files to download.
 */
public abstract class TopUpPlanner
{
	/**
	 * The first character must be alphanumeric, which rules out a leading slash, dot or dash.
	 * Later characters may also be . _ / -.
	 */
	public static final Pattern idPattern = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._/-]*");

	/**
	 * Only lowercase hex is accepted, so an uppercase digest makes the entry an "unsafe entry".
	 */
	public static final Pattern sha256Pattern = Pattern.compile("[a-f0-9]{64}");

	/**
	 * Case-insensitive extension list; matches() requires the whole path to end in one of these.
	 */
	public static final Pattern mediaPattern = Pattern.compile("(?i).+\\.(png|jpe?g|webp|mp3|ogg|m4a|wav|opus)");

	/**
	 * 1 to 64 characters, so an empty or missing version is refused.
	 */
	public static final Pattern versionPattern = Pattern.compile("[A-Za-z0-9._-]{1,64}");


	/** Plans a top-up of the installed pack from the remote manifest; every refusal carries a reason. */
	public static app.workflow.WorkflowClient planTopUp(JSONObject bundledAsset, JSONObject remote, String appliedVersion)
	{
		final JSONObject topUp = remote.optJSONObject("topUp");
		// A missing topUp block or an android flag of false clears the top-up (code 2), not a refusal.
		if (topUp == null || !topUp.optBoolean("android", false))
		{
			return new app.workflow.WorkflowClient(2, null, "switched off", Collections.emptyList());
		}
		// optInt returns 0 when schema is absent, so a manifest without a schema is refused.
		if (remote.optInt("schema") != 1 || !"eagle_prince_art".equals(remote.optString("pack")))
		{
			return new app.workflow.WorkflowClient(1, null, "unknown manifest", Collections.emptyList());
		}
		// minShell defaults to 1. Any higher value clears the top-up (code 2) rather than refusing.
		if (remote.optInt("minShell", 1) > 1)
		{
			return new app.workflow.WorkflowClient(2, null, "needs newer app", Collections.emptyList());
		}

		final String targetVersion = remote.optString("version", "");
		if (!versionPattern.matcher(targetVersion).matches())
		{
			return new app.workflow.WorkflowClient(1, null, "bad version", Collections.emptyList());
		}
		// The differing defaults keep a manifest without packSha256 from matching a bundled asset
		// that also lacks it.
		if (bundledAsset != null && remote.optString("packSha256", "").equals(bundledAsset.optString("packSha256", "-")))
		{
			return new app.workflow.WorkflowClient(2, targetVersion, "same as installed pack", Collections.emptyList());
		}
		// This check runs after the hash test, so an identical pack reports "same as installed
		// pack" even when its version was already applied.
		if (targetVersion.equals(appliedVersion))
		{
			return new app.workflow.WorkflowClient(1, targetVersion, "already applied", Collections.emptyList());
		}

		/* Collect remote files whose sha256 differs from the installed one. */
		final HashMap<String, String> local = new HashMap<String, String>();
		// Without a bundled asset, every valid remote file is planned.
		final JSONArray localFiles = bundledAsset == null ? null : bundledAsset.optJSONArray("files");

		if (localFiles != null)
		{
			for (int i = 0; i < localFiles.length(); i++)
			{
				final JSONObject file = localFiles.optJSONObject(i);

				if (file != null)
				{
					// If a path appears twice locally, the later hash overwrites the earlier one.
					local.put(file.optString("path"), file.optString("sha256"));
				}
			}
		}

		final JSONArray files = remote.optJSONArray("files");

		if (files == null)
		{
			return new app.workflow.WorkflowClient(1, null, "no files", Collections.emptyList());
		}

		final ArrayList<TimedLabel> plan = new ArrayList<TimedLabel>();
		long planBytes = 0;

		for (int i = 0; i < files.length(); i++)
		{
			final JSONObject file = files.optJSONObject(i);

			if (file == null)
			{
				continue;
			}

			final String path = file.optString("path");
			final String sha256 = file.optString("sha256");
			final long size = file.optLong("size", -1);

			// One bad entry refuses the whole manifest. The size must be present and positive, and
			// the default -1 fails.
			if (!TopUpPlanner.isSafePath(path) || !TopUpPlanner.sha256Pattern.matcher(sha256).matches() || size <= 0)
			{
				return new app.workflow.WorkflowClient(1, null, "unsafe entry " + path, Collections.emptyList());
			}
			// Unchanged files are skipped and do not count toward planBytes.
			if (sha256.equals(local.get(path)))
			{
				continue;
			}

			// A path listed twice in the remote manifest is planned and counted twice.
			plan.add(new TimedLabel(size, path, sha256));
			planBytes = planBytes + size;
		}
		if (plan.isEmpty())
		{
			return new app.workflow.WorkflowClient(2, targetVersion, "nothing changed", plan);
		}
		/* A single top-up may download at most 30 MiB. */
		if (planBytes > 30 * 1024 * 1024)
		{
			// Refused above 30 * 1024 * 1024 = 31,457,280 bytes; exactly that many is still
			// allowed.
			return new app.workflow.WorkflowClient(1, targetVersion, "top-up too large; wait for app update", Collections.emptyList());
		}

		return new app.workflow.WorkflowClient(3, targetVersion, "changed " + plan.size(), plan);
	}

	/** Accepts only short relative media file paths without traversal or empty segments. */
	public static boolean isSafePath(String path)
	{
		// Paths over 200 characters, ".." and "//" are rejected. idPattern already excludes
		// backslashes, colons and a leading slash.
		return path != null && path.length() <= 200 && TopUpPlanner.idPattern.matcher(path).matches() && !path.contains("..") && !path.contains("//") && TopUpPlanner.mediaPattern.matcher(path).matches();
	}
}
