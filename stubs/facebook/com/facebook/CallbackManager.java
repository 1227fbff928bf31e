// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): the handle that a login
// callback is registered on.
package com.facebook;

public interface CallbackManager {
	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
			};
		}
	}
}
