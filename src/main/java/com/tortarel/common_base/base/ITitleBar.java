package com.tortarel.common_base.base;

/**
 * Three no-argument click callbacks for a title bar's title, left and right parts.
 */
public abstract interface ITitleBar {
    public abstract void onTitleClicked();

    public abstract void onLeftClicked();

    public abstract void onRightClicked();
}
