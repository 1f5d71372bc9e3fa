package com.tortarel.juhuotong.ui.home.fragment;

/**
 * The "我的" tab of the main screens (the fourth page of MainOldActivity). It is the same page as
 * MineNewFragment: the version card, the menu grid from LoadVersionMenu with the adverts, and the
 * fixed entries, all routed through MineNewFragment's item clicks.
 */
public class MineFragment extends MineNewFragment {
}
