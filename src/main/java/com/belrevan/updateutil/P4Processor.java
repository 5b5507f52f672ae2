package com.belrevan.updateutil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the p4 command line client found on the path and parses its text output.
 */
public class P4Processor {

	private static Logger _logger = Logger.getLogger(P4Processor.class.getName());

	public P4Processor() {
	}

	/**
	 * True only when a change number could be read for the path.
	 */
	public boolean isAvailable(String depotPath) {
		if (null == getLatestChangeNumber(depotPath)) {
			return false;
		}
		return true;
	}

	public String getLatestChangeNumber(String depotPath) {
		String latestChange = null;

		try {
			Process process = new ProcessBuilder("p4", "changes", "-m", "1", depotPath + "/...").start();

			BufferedReader ioReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String changeList = ioReader.readLine();
			ioReader.close();

			if (null != changeList) {
				//Change #### on YYYY/MM/DD by User
				int i = changeList.indexOf(" ", 1);
				// For "Change 1234 on ..." i is 6 and the next space is at 11, so " 1234" trims to
				// "1234". A line with no second space throws, which is caught, and null is
				// returned.
				latestChange = changeList.substring(i, changeList.indexOf(" ", i + 1)).trim();
			}

		} catch (Exception e) {
			_logger.log(Level.WARNING, "An error occurred while connecting to p4.");
		}

		return latestChange;
	}

	/**
	 * Calls p4 fixes and gets a tablelist of information and then does a call against p4 jobs for each job number returned
	 * @param depotPath
	 * @return
	 * @throws Exception
	 */
	public Map<String, T24ChangeInfo> getFixData(String depotPath) throws Exception {
		Map<String, T24ChangeInfo> fixes = processFixData(depotPath);

		// cycle through and backfill the job details from p4 job
		Iterator<String> jobNumIt = fixes.keySet().iterator();
		while (jobNumIt.hasNext()) {
			String jobNumber = jobNumIt.next();
			T24ChangeInfo t24ChangeInfo = fixes.get(jobNumber);
			// Starts one p4 job process per distinct job, after all fixes are read.
			JobInfo jobInfo = getJobInfo(t24ChangeInfo.getJobNumber());
			updateT24ChangeFromJobInfo(t24ChangeInfo, jobInfo);
		}

		return fixes;
	}

	/**
	 * The job spec's authoriser and time stamp replace those taken from p4 fixes, even when they
	 * are null. A null jobInfo leaves the change as it is.
	 */
	protected void updateT24ChangeFromJobInfo(T24ChangeInfo t24ChangeInfo, JobInfo jobInfo) {
		if (null != jobInfo) {
			t24ChangeInfo.setAuthoriser(jobInfo.getAuthoriser());
			t24ChangeInfo.setTimeStamp(jobInfo.getTimeStamp());
			t24ChangeInfo.setProblem(jobInfo.getDescription());
			t24ChangeInfo.setReference(jobInfo.getIncident());
			t24ChangeInfo.setInstructions(jobInfo.getInstructions());
			t24ChangeInfo.setNatureOfFix(jobInfo.getNatureOfFix());
			t24ChangeInfo.setPriority(jobInfo.getPriority());

			String symptoms = jobInfo.getSymptoms();
			if (null != symptoms) {
				// getJobInfo joined the spec lines with '\r', so each line of the field, less the
				// tab that indents it in the spec, becomes one symptom.
				String []symptomList = symptoms.split("\r\t*");
				if (null != symptomList) {
					for (int i = 0; i < symptomList.length; i++) {
						if (!("".equals(symptomList[i]))) {
							t24ChangeInfo.addSymptom(symptomList[i]);
						}
					}
				}
			}
			String dependencies = jobInfo.getDependencies();
			if (null != dependencies) {
				//format of dependency 

				//  application_TEST_R11_9_350-Linux_64_349
				//  {module}{_task_}{version}{-architecture}_{changeNumber}
				
				String []dependencyList = dependencies.split("\\s");
				if (null != dependencyList) {
					for (int i = 0; i < dependencyList.length; i++) {
						// Runs of whitespace leave empty tokens, which are skipped.
						if (!("".equals(dependencyList[i]))) {
							String [] depAttributes = dependencyList[i].split("_");
							// For application_TEST_R11_9_350-Linux_64_349 there are 7 parts: the
							// task is TEST_R11_9, the version is 350-Linux_64 and the architecture
							// is 349. The task always takes at least two parts.
							if ((null != depAttributes) && (depAttributes.length >= 6)) {
								// individual items that can be put together in many ways
								String application = depAttributes[0];
								StringBuffer sBuff = new StringBuffer();
								for (int j = 1; j < (depAttributes.length - 3); j++) {
									sBuff.append(depAttributes[j]);
									if (j != (depAttributes.length - 4)) {
										sBuff.append("_");
									}
								}
								String task = sBuff.toString();
								// hard coded from the format
								String version = depAttributes[depAttributes.length - 3] 
								                 + "_" + depAttributes[depAttributes.length - 2];
								String architecture = depAttributes[depAttributes.length - 1];

								t24ChangeInfo.addDependency(new Dependency(version, application, task, architecture));
							} else {
								_logger.log(Level.SEVERE, "Invalid dependency: " 
										+ " Job=" + jobInfo.getJobNumber() 
										+ ", Dependency=" + dependencyList[i]);
							}
						}
					}
				}
			}
		}
	}

	private Map<String, T24ChangeInfo> processFixData(String depotPath) throws Exception {
		Map<String, T24ChangeInfo> fixes = new HashMap<String, T24ChangeInfo>();
		T24ChangeInfo t24ChangeInfo = null;

		try {
			String fixLine = null;

			Vector<String> jobFixes = new Vector<String>();

			Process process = new ProcessBuilder("p4", "fixes", depotPath + "/...").start();

			BufferedReader ioReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// save data to a local Vector object so that we can quickly release p4 resources
			while((fixLine = ioReader.readLine()) != null) {
				// Every char maps to exactly one char, so word positions are unchanged.
				jobFixes.add(replaceNonAscii(fixLine));
			}

			ioReader.close();

			//  >>>>>>>>>> p4 fixes output format:
			//job task fixed by change ChangeNumber at yywddd hh:mm:ss by userid
			// >>>>>>>>>

			Integer vectorCount = 0;
			while (vectorCount < jobFixes.size()) {
				fixLine = jobFixes.elementAt(vectorCount);

				char delimiter = ' ';
				Integer position = 0;
				Integer wordCount = 1;
				Integer startPosition = 0;

				boolean processing = true;
				while((position != -1) && (processing != false)) {
					String word;

					// Words are split on single spaces and numbered from 1. Word 1 is the job, 5
					// the change number, 7 the time stamp and 9 the authoriser. The search starts
					// at position + 1, so char 0 is never taken as a delimiter.
					position = fixLine.indexOf(delimiter, position + 1);
					if (position == -1) {
						// ensure that we capture the missing data
						position = fixLine.length();
						// end processing the line
						processing = false;
					}

					if (position != -1) {
						// split out the word based on the position
						word = fixLine.substring(startPosition, position);
						startPosition = position + 1;
					} else {
						// ensure we set word to blank.
						word = "";
					}
					// take different actions depending on the word number.
					switch (wordCount) {
						case 1:
							// A job fixed by several changes keeps one entry. Each line adds its
							// change, and the later line's time stamp and authoriser win.
							if (fixes.containsKey(word)) {
								t24ChangeInfo = fixes.get(word);
							} else {
								t24ChangeInfo = new T24ChangeInfo();
								fixes.put(word, t24ChangeInfo);
								t24ChangeInfo.setJobNumber(word);
							} break;
						case 5: t24ChangeInfo.addChangeList(word); break;
						case 7: t24ChangeInfo.setTimeStamp(word); break;
						case 9: t24ChangeInfo.setAuthoriser(word); break;
						default:;
					}
					wordCount++;
				}
				vectorCount++;
			}
		} catch (Exception e) {
			// Any failure is printed, and the entries gathered so far are returned.
			e.printStackTrace();
		}
		return fixes;

	}

	/**
	 * Replaces every character outside the range below DEL with '^'
	 *
	 * @param s
	 *            String to be normalized
	 * @return the normalized string, or an empty string for null or empty input
	 */
	public static String replaceNonAscii(String s) {
		StringBuffer normalized = new StringBuffer();
		if (((null != s)) && ("".equals(s) == false)) {
			for (int i = 0; i < s.length(); i++) {
				char current = s.charAt(i);
				// Chars from DEL upward become '^'. Control chars below 32, such as tab, are kept.
				if (current < 127) {
					normalized.append(current);
				} else {
					normalized.append('^');
				}
			}
		}
		return normalized.toString();
	}

	/**
	 * Reads the job specification with p4 job -o and parses it
	 * @param jobNumber
	 */
	public JobInfo getJobInfo(String jobNumber) {
		String line;
		StringBuffer jobData = new StringBuffer();

		try {
			if (jobNumber == "4_00010") {
				int iCounter = 1;
				iCounter++;
			}
			Process process = new ProcessBuilder("p4", "job", "-o", jobNumber).start();
			BufferedReader ioReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			//Get job data as one variable
			while ((line = ioReader.readLine()) != null) {
				// readLine strips line ends, and '\r' restores them as the separator parseJobInfo
				// and the symptom split rely on.
				jobData.append(line).append('\r');
			}

			ioReader.close();

			return parseJobInfo(jobData.toString());

		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;
	}

	public JobInfo parseJobInfo(String jobData) {
		// get rid of all comments from the data
		String[] myLines = jobData.split("\r");

		StringBuffer filteredJobInfo = new StringBuffer();
		for (Integer i = 0; i < myLines.length; i++) {
			String line = myLines[i];

			// A '\r' before every kept line means a found tag is never at index 0, so the check
			// pointer > 0 means "found".
			if ((line.length() != 0) && (line.charAt(0) != '#')) {
				filteredJobInfo.append('\r').append(line);
			}
		}

		String myJobInfo = filteredJobInfo.toString();
		String jobNumber = null;
		String authoriser = null;
		String timeStamp = null;
		String description = null;
		String incident = null;
		String symptoms = null;
		String natureOfFix = null;
		String instructions = null;
		String dependencies = null;
		String priority = null;

		// One more pointer than tags: the last one holds the text length and bounds the History
		// value.
		int attrCount = 16;
		int pointer[] = new int[attrCount];
		String tags[] = new String[attrCount - 1];

		tags[0] = "Job:";
		tags[1] = "Status:";
		tags[2] = "User:";
		tags[3] = "Date:";
		tags[4] = "Description:";
		tags[5] = "Priority:";
		tags[6] = "PatchArea:";
		tags[7] = "Incident:";
		tags[8] = "PatchTested:";
		tags[9] = "TestIssued:";
		tags[10] = "Symptoms:";
		tags[11] = "NatureOfFix:";
		tags[12] = "Instructions:";
		tags[13] = "Dependencies:";
		tags[14] = "History:";

		// A tag counts only at the start of a line, so a field name in a value's text is not taken
		// for it. The + 1 steps past the '\r', and a missing tag gives 0.
		for (int i = 0; i < tags.length; i++) {
			pointer[i] = myJobInfo.indexOf("\r" + tags[i]) + 1;
		}
		pointer[tags.length] = myJobInfo.length();

		// cycle and tokenise attributes and values
		for (int i = 0; ((i < tags.length) && (pointer[i + 1] > 0)); i++) {
			// Each value runs from its tag to the next tag, so the tags must appear in this order.
			// A missing tag ends parsing there and leaves every later field null. Tags that are
			// not stored still end the value before them.
			String tagData = myJobInfo.substring(pointer[i], pointer[i + 1]);
			// skip past the colon and the space that follows it
			int startPosition = tagData.indexOf(':', 1) + 2;
			// set the default value to ''
			String tagValue = "";
			if (startPosition < tagData.length()) {
				tagValue = tagData.substring(startPosition);
			}
			// trim the white space from all values except the description
			switch (i) {
				case 0: jobNumber = tagValue.trim(); break;
				case 2: authoriser = tagValue.trim(); break;
				case 3: timeStamp = tagValue.trim(); break;
				case 4: description = tagValue; break;
				case 5: priority = tagValue.trim(); break;
				case 7: incident = tagValue.trim(); break;
				case 10: symptoms = tagValue.trim(); break;
				case 11: natureOfFix = tagValue.trim(); break;
				case 12: instructions = tagValue.trim(); break;
				case 13: dependencies = tagValue.trim(); break;
				default: ;
			}
		}

		return new JobInfo(jobNumber, authoriser, timeStamp, description, incident, symptoms, natureOfFix, instructions, dependencies, priority );

	}
}
