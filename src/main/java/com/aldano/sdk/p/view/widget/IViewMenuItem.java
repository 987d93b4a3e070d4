/*
 * Taps on the floating menu's items, by position.
 */
package com.aldano.sdk.p.view.widget;

public interface IViewMenuItem {
    void onMenuItemClick(int position);
}
