/*
 * Marker type of the listeners that AldaNoGameSDK keeps, keyed by interface.
 */
package com.aldano.sdk.common;

public interface IBaseListener {
}
