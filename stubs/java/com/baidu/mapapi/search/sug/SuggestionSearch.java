/*
 * Stand-in for the Baidu Map SDK's SuggestionSearch. The app only creates it and sets its listener;
 * it never asks for suggestions, so no result is ever sent.
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		// nothing is ever asked, so nothing is answered
	}
}
