/*
 * Where a share goes: WeChat friends, WeChat moments, QQ or QZone.
 */
package com.aldano.sdk.common;

public enum NJSharePattern {
    WEIXIN, WEIXIN_CIRCLE, QQ, QQZONE
}
