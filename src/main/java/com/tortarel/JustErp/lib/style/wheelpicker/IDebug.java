/*
 * A single contract for types that can switch a debug mode on or off.
 */
package com.tortarel.JustErp.lib.style.wheelpicker;

public interface IDebug {
    void setDebug(boolean isDebug);
}
