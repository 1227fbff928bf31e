// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): an account's access token.
package com.facebook;

public class AccessToken {
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
