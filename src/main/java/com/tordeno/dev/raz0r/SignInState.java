/*
 * Lists the sign-in states: unknown, signing in, signing out, signed in, signed out.
 */
package com.tordeno.dev.raz0r;

enum SignInState {
    SIS_UNKNOWN,
    SIS_SIGNING_IN,
    SIS_SIGNING_OUT,
    SIS_SIGNED_IN,
    SIS_SIGNED_OUT
}
