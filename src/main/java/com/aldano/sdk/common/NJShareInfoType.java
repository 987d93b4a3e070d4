/*
 * What a share carries: an image alone, or an image with a title, text and link.
 */
package com.aldano.sdk.common;

public enum NJShareInfoType {
    IMAGE, IMAGE_TEXT
}
