/* Stand-in for the Baidu Map SDK's PoiDetailResult (only the type is used; no detail search is made). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
