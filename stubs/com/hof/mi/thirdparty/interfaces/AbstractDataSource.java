package com.hof.mi.thirdparty.interfaces;

import com.hof.pool.JDBCMetaData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the reporting host's plug-in API (the host is not rebuilt here).
 * It holds the connection form's values as attributes and keeps the data source's blobs in memory.
 */
public abstract class AbstractDataSource {

	private Map<String, Object> attributes = new HashMap<String, Object>();
	private Map<String, byte[]> blobs = new HashMap<String, byte[]>();

	// The value the host set from the connection form, or null for a field it never set
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	// Called by the host with the values of the connection form
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public boolean saveBlob(String name, byte[] data) {
		blobs.put(name, data);
		return true;
	}

	// The blob saved under this name, or null for one never saved
	public byte[] loadBlob(String name) {
		return blobs.get(name);
	}

	public abstract String getDataSourceName();

	public abstract ScheduleDefinition getScheduleDefinition();

	public abstract List<AbstractDataSet> getDataSets();

	public abstract JDBCMetaData getDataSourceMetaData();

	public abstract boolean authenticate();

	public abstract void disconnect();

	public abstract Map<String,Object> testConnection();

	public abstract boolean autoRun();
}
