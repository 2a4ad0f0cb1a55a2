// Stand-in for Umeng share's SocializeEntity: the shared item handed to SnsPostListener.onComplete
// (the app does not read it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
