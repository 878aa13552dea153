/* Stand-in for the Baidu Map SDK's TransitRouteResult (only the type is used; no transit search is made). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
