// Stand-in for the Facebook SDK 3.x Session that Simple Facebook exposes (not on the registry): a
// session that was never opened, so it holds no access token.
package com.facebook;

public final class Session {

	private final String accessToken;

	public Session(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
