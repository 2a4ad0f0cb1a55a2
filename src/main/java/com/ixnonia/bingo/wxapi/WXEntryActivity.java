/*
 * Inherits all of its behaviour from the Umeng social callback activity.
 */
package com.ixnonia.bingo.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
