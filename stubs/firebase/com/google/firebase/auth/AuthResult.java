// Stand-in for Firebase Authentication: the result of a sign-in; the caller reads none of it.
package com.google.firebase.auth;

public interface AuthResult {
}
