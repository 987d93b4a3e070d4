/*
 * Common part of the user and pay components that ComponentFactory creates.
 */
package com.aldano.sdk.model;

public interface IBaseModel {
    boolean isSupportMethod(String method);
}
