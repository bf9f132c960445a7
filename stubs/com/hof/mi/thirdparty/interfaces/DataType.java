package com.hof.mi.thirdparty.interfaces;

/*
 * Stand-in for the reporting host's plug-in API (the host is not rebuilt here): the column types.
 */
public enum DataType {
	TEXT, INTEGER, NUMERIC, DATE, BOOLEAN
}
