/*
 * Listeners of the real-name and phone authentication calls of AldaNoGameSDK.
 */
package com.aldano.sdk.common;

public class AuthUser {

    /**
     * Passed to userAuth.
     */
    public interface IAuthBindListener {
    }

    /**
     * Passed to queryAuthID and queryAuthPhone.
     */
    public interface IAuthQueryListener {
    }
}
