package com.hof.mi.thirdparty.interfaces;

/*
 * Stand-in for the reporting host's plug-in API (the host is not rebuilt here): a filter's value, as the user set it.
 */
public class FilterData {

	private String filterName;
	private Object filterValue;

	public FilterData(String filterName, Object filterValue) {
		this.filterName = filterName;
		this.filterValue = filterValue;
	}

	public String getFilterName() {
		return filterName;
	}

	public Object getFilterValue() {
		return filterValue;
	}
}
