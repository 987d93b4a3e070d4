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
        /**
         * authType is the queried type (1048578 ID, 1048577 phone); status is the user's fcm for
         * the ID (-1 not verified, 0 minor, 1 adult) and 1 bound or 0 not bound for the phone.
         */
        void onAuthQueryResult(int authType, int status);
    }
}
