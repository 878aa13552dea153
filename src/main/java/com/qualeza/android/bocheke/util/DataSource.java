/*
 * Exposes a list of filterable items and lets callers replace it.
 */
package com.qualeza.android.bocheke.util;

import java.util.List;

public interface DataSource {

	public List<? extends StringFilterInterface> getDataSource();

	public void changeData(List<? extends StringFilterInterface> arg);

}
