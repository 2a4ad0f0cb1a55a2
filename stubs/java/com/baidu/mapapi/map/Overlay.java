// Stand-in for Baidu map SDK's Overlay: what a MapView keeps in getOverlays().
package com.baidu.mapapi.map;

public abstract class Overlay {
}
