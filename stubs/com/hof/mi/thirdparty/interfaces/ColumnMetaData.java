package com.hof.mi.thirdparty.interfaces;

import java.util.Objects;

/*
 * Stand-in for the reporting host's plug-in API (the host is not rebuilt here): a column's name and type.
 */
public class ColumnMetaData {

	private String columnName;
	private DataType columnType;

	public ColumnMetaData(String columnName, DataType columnType) {
		this.columnName = columnName;
		this.columnType = columnType;
	}

	public String getColumnName() {
		return columnName;
	}

	public DataType getColumnType() {
		return columnType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ColumnMetaData)) {
			return false;
		}
		ColumnMetaData other = (ColumnMetaData) o;
		return Objects.equals(columnName, other.columnName) && columnType == other.columnType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(columnName, columnType);
	}
}
