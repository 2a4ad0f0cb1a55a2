// Stand-in for Umeng push's PushAgent: the app only declares fields of this type; no push here.
package com.umeng.message;

public class PushAgent {
}
