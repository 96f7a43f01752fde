/*
 * Stand-in for the result of a Firebase sign-in. Not the real service: the app reads only whether
 * the task succeeded, so it carries nothing.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
