package com.hof.mi.thirdparty.interfaces;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the reporting host's plug-in API (the host is not rebuilt here): a data set that a data source offers.
 */
public abstract class AbstractDataSet {

	public abstract String getDataSetName();

	public abstract ArrayList<FilterMetaData> getFilters();

	public abstract ArrayList<ColumnMetaData> getColumns();

	public abstract Object[][] execute(List<ColumnMetaData> columns, List<FilterData> filters);

	public abstract boolean getAllowsDuplicateColumns();

	public abstract boolean getAllowsAggregateColumns();

	// The filter of this name, or null where there is none
	public FilterData findFilter(String name, List<FilterData> filters) {
		if (filters != null) {
			for (FilterData filter : filters) {
				if (name.equals(filter.getFilterName())) {
					return filter;
				}
			}
		}
		return null;
	}
}
