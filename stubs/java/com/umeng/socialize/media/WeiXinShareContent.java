// Stand-in for Umeng share's WeiXinShareContent: text and image shared to a WeChat friend.
package com.umeng.socialize.media;

public class WeiXinShareContent implements UMediaObject {
	private final UMImage image;
	private String content;

	public WeiXinShareContent(UMImage image) {
		this.image = image;
	}

	public void setShareContent(String content) {
		this.content = content;
	}
}
