/* Stand-in for the Baidu Map SDK's MapPoi (a tapped map label); the stand-in draws no labels. */
package com.baidu.mapapi.map;

public class MapPoi {
}
