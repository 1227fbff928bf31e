// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
