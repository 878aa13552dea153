/* Stand-in for the Baidu Map SDK's SuggestionResult (only the type is used). */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
