// Stand-in for Umeng share's CircleShareContent: text and image shared to WeChat moments.
package com.umeng.socialize.media;

public class CircleShareContent implements UMediaObject {
	private final UMImage image;
	private String content;

	public CircleShareContent(UMImage image) {
		this.image = image;
	}

	public void setShareContent(String content) {
		this.content = content;
	}
}
