/*
 * Parses and rebuilds a small server configuration made of an optional API host and optional
 * certificate data, using the layout that CertificateData.toJson writes.
 */
package app.cache;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfig {
	public String apiHost;
	public CertificateData certificateData;

	/**
	 * Each key is optional, and a missing key leaves the matching field null.
	 */
	public ServerConfig(JSONObject body) throws JSONException {
		if (body.has("apiHost")) {
			apiHost = body.getString("apiHost");
		}
		if (body.has("certificateData")) {
			@SuppressWarnings("ConstantConditions")
			JSONObject c = body.getJSONObject("certificateData");
			// This constructor sets nothing, so every default comes from the opt calls below:
			// HTTPS true and both timestamps 0.
			CertificateData data = new CertificateData(0);
			if (c != null) {
				data.httpsEnabled = c.optBoolean("localHttpsEnabled", true);
				data.localTimestamp = c.optLong("localTimestamp");
				data.remoteTimestamp = c.optLong("remoteTimestamp");
				data.localFingerprint = c.optString("localSha256Fingerprint");
				data.remoteFingerprint = c.optString("remoteSha256Fingerprint");
				// optString gives an empty string for a missing key, so empty fingerprints are
				// stored as null, the same as a fresh CertificateData.
				if (data.localFingerprint.length() == 0) {
					data.localFingerprint = null;
				}
				if (data.remoteFingerprint.length() == 0) {
					data.remoteFingerprint = null;
				}
			} else {
				data.httpsEnabled = true;
			}
			certificateData = data;
		}
	}

	@SuppressWarnings({"ConstantConditions", "CallToPrintStackTrace"})
	@Override
	public String toString() {
		JSONObject body = null;
		try {
			body = new JSONObject();
			if (apiHost != null) {
				body.put("apiHost", apiHost);
			}
			if (certificateData != null) {
				body.put("certificateData", certificateData.toJson());
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = null;
		}
		return body != null ? body.toString() : "";
	}

	public ServerConfig() {
	}
}
