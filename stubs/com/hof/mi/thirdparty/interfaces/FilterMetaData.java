package com.hof.mi.thirdparty.interfaces;

/*
 * Stand-in for the reporting host's plug-in API (the host is not rebuilt here): a filter that a data set offers.
 * The plug-in offers none, so it holds nothing.
 */
public class FilterMetaData {
}
