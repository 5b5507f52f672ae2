/*
 * Holds the fields of one job as plain strings, set once in the constructor and only read
 * afterwards, since there are no setters; parseJobInfo builds one from a job spec and
 * updateT24ChangeFromJobInfo copies its values onto a T24ChangeInfo.
 */
package com.belrevan.updateutil;

public class JobInfo {
	private String _jobNumber = null;
	private String _authoriser = null;
	private String _timeStamp = null;
	private String _description = null;
	private String _incident = null;
	private String _symptoms = null;
	private String _natureOfFix = null;
	private String _instructions = null;
	private String _dependencies = null;
	private String _priority = null;

	/**
	 * Arguments are stored as passed, with no check, so any field, and its getter's result, may be
	 * null.
	 */
	public JobInfo (String jobNumber, String authoriser, String timeStamp, 
	                       String description, String incident, String symptoms, 
			                   String natureOfFix, String instructions, String dependencies, String priority) {
		_jobNumber = jobNumber;
		_authoriser = authoriser;
		_timeStamp = timeStamp;
		_description = description;
		_incident = incident;
		_symptoms = symptoms;
		_natureOfFix = natureOfFix;
		_instructions = instructions;
		_dependencies = dependencies;
		_priority = priority;
	}
	
	
	public String getJobNumber() {
		return _jobNumber;
	}

	public String getAuthoriser() {
		return _authoriser;
	}

	public String getTimeStamp() {
		return _timeStamp;
	}

	public String getDescription() {
		return _description;
	}

	public String getIncident() {
		return _incident;
	}

	/**
	 * Symptoms and dependencies can span several lines; updateT24ChangeFromJobInfo splits them
	 * into separate entries.
	 */
	public String getSymptoms() {
		return _symptoms;
	}

	public String getNatureOfFix() {
		return _natureOfFix;
	}

	public String getInstructions() {
		return _instructions;
	}

	public String getDependencies() {
		return _dependencies;
	}
	public String getPriority() {
		return _priority;
	}

}
