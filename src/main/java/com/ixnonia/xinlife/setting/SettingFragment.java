package com.ixnonia.xinlife.setting;

/**
 * 设置页的Fragment形式；设置界面现由SettingActivity提供。
 */
public class SettingFragment extends SettingFragmentBase {
}
