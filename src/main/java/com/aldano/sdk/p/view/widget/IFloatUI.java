/*
 * The floating button's view as FloatService drives it.
 */
package com.aldano.sdk.p.view.widget;

interface IFloatUI {
    void destroyFloat();
}
