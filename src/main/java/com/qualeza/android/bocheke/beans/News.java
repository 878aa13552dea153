/*
 * One page of news entries; the list is null until something sets it.
 */
package com.qualeza.android.bocheke.beans;

import java.util.List;

/**
 * 新闻分页 (data.paging)
 */
public class News {
	private List<NewsEntity> list;
	public List<NewsEntity> getList() {
		return list;
	}
	public void setList(List<NewsEntity> list) {
		this.list = list;
	}
}
