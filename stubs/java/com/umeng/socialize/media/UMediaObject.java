// Stand-in for Umeng share's UMediaObject: what setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
