/*
 * Fetches release data over HTTP within an 8-second deadline from construction: a JSON manifest
 * from which a release is selected, a HEAD check of a chosen release's download, or a Play catalog
 * JSON. Each fetch stores its connection in activeConnection, so cancel, called from another
 * thread, can set the cancelled flag and disconnect it; once the connection is stored, each fetch
 * also calls cancel itself on return or on any throw. Between network steps the ensure methods
 * throw once cancelled, interrupted or out of time. The constructors set mode, which changes how
 * cancel disconnects, and store different types in source and connector.
 */
package com.dw.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;


public final class UpdateChecker {
	/**
	 * Written by cancel, possibly on another thread, and read by the ensure methods on the
	 * fetching thread.
	 */
	public volatile boolean cancelled;
	public final int mode;
	/**
	 * Fixed at construction, so the 8 seconds cover every step of a fetch, not each request
	 * separately.
	 */
	public final long deadlineNanos;
	/**
	 * getAndSet(null) in cancel hands a stored connection to only one disconnect, even if cancel
	 * runs twice.
	 */
	public final AtomicReference activeConnection;
	public final Object source;
	public final Object connector;
	public final int baseVersion;
	public final int version;
	public final String[] excludedReleaseKeys;
	public UpdateChecker(ConnectionOpener2 opener, int version, String[] excludeReleaseKeys, SystemClockSupplier clock) {
		this.mode = 1;
		this.activeConnection = new AtomicReference();
		this.source = opener;
		this.baseVersion = 202;
		this.version = version;
		// The array is cloned, so later changes to the caller's array do not change which releases
		// are excluded.
		this.excludedReleaseKeys = excludeReleaseKeys == null ? new String[0] : (String[]) excludeReleaseKeys.clone();
		this.connector = clock;
		this.deadlineNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(8000);
	}
	public UpdateChecker(UpdateInfo release, ConnectionOpener2 opener, int version, String[] excludeReleaseKeys) {
		this.mode = 0;

		this.deadlineNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(8000L);
		this.activeConnection = new AtomicReference();
		this.source = release;
		this.connector = opener;
		this.baseVersion = 202;
		this.version = version;
		this.excludedReleaseKeys = excludeReleaseKeys == null ? new String[0] : (String[]) excludeReleaseKeys.clone();
	}

	/**
	 * Mode 0 disconnects on a new daemon thread and other modes on ExecutorHub.singlePool; in both
	 * the disconnect runs off the caller's thread.
	 */
	public final void cancel() {
		switch (this.mode) {
			case 0: {
				cancelled = true;
				HttpURLConnection connection = (HttpURLConnection) activeConnection.getAndSet(null);
				if (connection != null) {
					ConnectionDisconnector disconnector = new ConnectionDisconnector(connection, 0);
					Thread thread = new Thread(disconnector, "dw-update-close");
					thread.setDaemon(true);
					thread.start();
				}
				return;
			}
			default: {
				cancelled = true;
				HttpURLConnection connection = (HttpURLConnection) activeConnection.getAndSet(null);
				if (connection != null) {
					ExecutorHub.singlePool.execute(new ConnectionDisconnector(connection, 1));
				}
				return;
			}
		}
	}

	public final int remainingTimeoutMillis() {
		// At least 1 ms is returned, since a timeout of 0 means no timeout for HttpURLConnection;
		// for example 0.4 ms left, or a passed deadline, both give 1.
		long remaining = Math.max(1L, TimeUnit.NANOSECONDS.toMillis(this.deadlineNanos - System.nanoTime()));
		return (int) remaining;
	}

	public void ensurePlayCatalogActive() throws IOException {
		if (!this.cancelled && !Thread.currentThread().isInterrupted() && System.nanoTime() < this.deadlineNanos) {
			return;
		}
		throw new IOException("Play catalog check ended");
	}

	public void ensureUpdateActive() throws IOException {
		if (!this.cancelled && !Thread.currentThread().isInterrupted() && System.nanoTime() < this.deadlineNanos) {
			return;
		}
		throw new IOException("Update check ended");
	}

	public UpdateInfo fetchUpdateManifest() throws IOException, JSONException {
		this.ensureUpdateActive();
		UpdateInfo release = (UpdateInfo) this.source;
		String address;
		// Without a release the manifest is fetched with GET; with one, a HEAD request checks the
		// release's download URL, which must pass AppPrefs.isTrustedApkUrl.
		if (release == null) {
			address = "https://updates.example/downloads/releases/manifests/latest/android.json";
		} else {
			address = release.apkUrl;
		}
		if (release != null && !AppPrefs.isTrustedApkUrl(address)) {
			throw new IOException("Invalid download URL");
		}
		HttpURLConnection connection = ((ConnectionOpener2) this.connector).openConnection(new URL(address));
		// The connection is stored before any further step, so cancel can reach it during connect
		// and read.
		this.activeConnection.set(connection);
		try {
			this.ensureUpdateActive();
			// With redirects off, a 3xx response is not followed and fails the 200 check.
			connection.setInstanceFollowRedirects(false);
			connection.setUseCaches(false);
			connection.setRequestMethod(release == null ? "GET" : "HEAD");
			connection.setConnectTimeout(Math.min(3000, this.remainingTimeoutMillis()));
			connection.setReadTimeout(this.remainingTimeoutMillis());
			// Identity encoding keeps the reported length equal to the body's real size, which the
			// size checks below compare.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setRequestProperty("Cache-Control", "no-cache");
			if (release == null) {
				connection.setRequestProperty("Accept", "application/json");
			}
			if (connection.getResponseCode() != 200) {
				throw new IOException("Release request rejected");
			}
			this.ensureUpdateActive();
			long contentLength = connection.getContentLengthLong();
			String contentType = connection.getContentType();
			if (release != null) {
				// The download must report exactly release.sizeBytes and an APK or octet-stream
				// content type.
				if (contentLength != release.sizeBytes || contentType == null || !contentType.equalsIgnoreCase("application/vnd.android.package-archive") && !contentType.equalsIgnoreCase("application/octet-stream")) {
					throw new IOException("Download headers mismatch");
				}
				this.cancel();
				return release;
			}
			// The declared length may be at most 131072 bytes; an unknown length of -1 passes
			// here, and the read loop still enforces the limit.
			if (contentLength > 131072L || contentType == null || !contentType.toLowerCase(Locale.ROOT).split(";", 2)[0].trim().equals("application/json")) {
				throw new IOException("Invalid release response");
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream input = connection.getInputStream();
			try {
				byte[] chunk = new byte[4096];
				while (true) {
					this.ensureUpdateActive();
					// Each read gets only the time left, so a slow body cannot run far past the
					// deadline.
					connection.setReadTimeout(this.remainingTimeoutMillis());
					int read = input.read(chunk);
					if (read >= 0) {
						// The limit is checked before writing, so the buffer never holds more than
						// 131072 bytes.
						if (buffer.size() + read > 131072) {
							throw new IOException("Release metadata too large");
						}
						buffer.write(chunk, 0, read);
						continue;
					}
					input.close();
					this.ensureUpdateActive();
					UpdateInfo selected = AppPrefs.selectRelease(new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8)), this.baseVersion, this.version, this.excludedReleaseKeys);
					this.cancel();
					return selected;
				}
			} catch (Throwable e) {
				if (input != null) {
					try {
						input.close();
					} catch (Throwable closeError) {
						e.addSuppressed(closeError);
					}
				}
				throw e;
			}
		} catch (Throwable e) {
			this.cancel();
			throw e;
		}
	}

	public TextHolder fetchPlayCatalog() throws IOException, JSONException {
		this.ensurePlayCatalogActive();
		URL url = new URL("https://updates.example/downloads/releases/manifests/latest/play.json");
		// This request opens its URL directly and does not use the connector field.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		this.activeConnection.set(connection);
		try {
			this.ensurePlayCatalogActive();
			connection.setInstanceFollowRedirects(false);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(Math.min(1500, this.remainingTimeoutMillis()));
			connection.setReadTimeout(this.remainingTimeoutMillis());
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setRequestProperty("Cache-Control", "no-cache");
			if (connection.getResponseCode() != 200) {
				throw new IOException("Play catalog unavailable");
			}
			this.ensurePlayCatalogActive();
			String contentType = connection.getContentType();
			if (connection.getContentLengthLong() > 8192L || contentType == null || !"application/json".equals(contentType.toLowerCase(Locale.ROOT).split(";", 2)[0].trim())) {
				throw new IOException("Invalid Play catalog response");
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream input = connection.getInputStream();
			try {
				byte[] chunk = new byte[2048];
				while (true) {
					this.ensurePlayCatalogActive();
					connection.setReadTimeout(this.remainingTimeoutMillis());
					// Each read asks for at most 8193 minus the bytes held, so one byte past 8192
					// is enough to detect an oversize body; for example with 8000 bytes buffered
					// it requests min(2048, 193) = 193.
					int read = input.read(chunk, 0, Math.min(2048, 8193 - buffer.size()));
					if (read >= 0) {
						if (buffer.size() + read > 8192) {
							throw new IOException("Play catalog too large");
						}
						buffer.write(chunk, 0, read);
						continue;
					}
					input.close();
					this.ensurePlayCatalogActive();
					JSONObject catalog = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
					// The parser receives the current wall-clock time along with the version
					// values and exclusions.
					TextHolder result = PlayPublicationParser.parsePublication(catalog, this.baseVersion, this.version, this.excludedReleaseKeys, System.currentTimeMillis());
					this.cancel();
					return result;
				}
			} catch (Throwable e) {
				if (input != null) {
					try {
						input.close();
					} catch (Throwable closeError) {
						e.addSuppressed(closeError);
					}
				}
				throw e;
			}
		} catch (Throwable e) {
			this.cancel();
			throw e;
		}
	}
}
