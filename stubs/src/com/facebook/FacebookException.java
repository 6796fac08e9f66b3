/*
 * Stand-in for Facebook login's error (com.facebook), a sign-in service that is not rebuilt.
 * The stand-in never fails, so nothing throws it; the SDK's callbacks name it.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
