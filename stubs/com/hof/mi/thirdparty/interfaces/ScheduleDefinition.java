package com.hof.mi.thirdparty.interfaces;

/*
 * Stand-in for the reporting host's plug-in API (the host is not rebuilt here): how often the host runs autoRun().
 */
public class ScheduleDefinition {

	public enum FrequencyTypeCode {
		MINUTES
	}

	private FrequencyTypeCode frequencyTypeCode;
	private int frequencyUnit;

	public ScheduleDefinition(FrequencyTypeCode frequencyTypeCode, String frequencyCode, int frequencyUnit) {
		this.frequencyTypeCode = frequencyTypeCode;
		this.frequencyUnit = frequencyUnit;
	}

	public FrequencyTypeCode getFrequencyTypeCode() {
		return frequencyTypeCode;
	}

	public int getFrequencyUnit() {
		return frequencyUnit;
	}
}
