// Stand-in for Baidu map SDK's MapPoi: a point of interest clicked on the map (this map has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
