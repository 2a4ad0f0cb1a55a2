// Stand-in for Umeng share's CallbackConfig: holds the common type of the share listeners.
package com.umeng.socialize.bean;

public class CallbackConfig {
	public interface ICallbackListener {
	}
}
