/* Stand-in for the Baidu Navi platform's MapController (the navigation map; the stand-in draws none). */
package com.baidu.nplatform.comapi.map;

public class MapController {
}
