/*
 * Tests how P4Processor parses the text of a Perforce job spec into a JobInfo, and how that
 * JobInfo then fills a T24ChangeInfo. jobSpec builds a spec with fixed field values, so a test
 * sets only the job, incident, symptoms and dependencies. Both tests turn every newline into a
 * carriage return before parsing, so the parser is fed carriage-return separated text.
 */
package com.belrevan.updateutil;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class P4ProcessorTest {

	/**
	 * A job spec as p4 job -o prints it, every tag that parseJobInfo looks for in its order.
	 */
	static String jobSpec(String job, String incident, String symptoms, String dependencies) {
		// Symptoms and Dependencies are appended right after their colon with no tab, so the
		// caller supplies any leading newline or tab; an empty string leaves the tag with no
		// value.
		return "# A Perforce Job Specification.\n#\n\nJob:\t" + job + "\n\nStatus:\tclosed\n\nUser:\tmara\n\n"
				+ "Date:\t2026/12/08 16:20:11\n\nDescription:\n\tTotals are off\n\tat midnight.\n\n"
				+ "Priority:\thigh\n\nPatchArea:\tledger\n\nIncident:\t" + incident + "\n\nPatchTested:\tyes\n\n"
				+ "TestIssued:\t2026/12/09\n\nSymptoms:" + symptoms + "\n\nNatureOfFix:\tSummed in cents.\n\n"
				+ "Instructions:\tRun the day report.\n\nDependencies:" + dependencies + "\n\nHistory:\topened\n";
	}

	@Test
	public void aJobSpecFillsTheChange() {
		P4Processor p4 = new P4Processor();
		String spec = jobSpec("job1", "INC-1", "\n\tTotals differ.\n\tA warning is logged.",
				"\tTEMENOS_TEST_R11_9_350-Linux_64_349 acme_A_B_C_D");
		T24ChangeInfo change = new T24ChangeInfo();
		// Because of the replace, the expected Problem below keeps carriage returns and the
		// leading tabs of the Description lines.
		p4.updateT24ChangeFromJobInfo(change, p4.parseJobInfo(spec.replace('\n', '\r')));

		assertEquals("INC-1", change.getReference());
		assertEquals("\tTotals are off\r\tat midnight.\r", change.getProblem());
		assertEquals("Summed in cents.", change.getNatureOfFix());
		assertEquals("Run the day report.", change.getInstructions());
		assertEquals("high", change.getPriority());
		// The authoriser is taken from the User field of the spec.
		assertEquals("mara", change.getAuthoriser());
		// Each symptom line loses its leading tab and becomes one list entry.
		assertEquals(Arrays.asList("Totals differ.", "A warning is logged."), change.getSymptoms());

		// Two tokens are given but only one dependency is expected, so acme_A_B_C_D yields none.
		assertEquals(1, change.getDependencies().size());
		Dependency dependency = change.getDependencies().iterator().next();
		// The token TEMENOS_TEST_R11_9_350-Linux_64_349 is expected to yield TEMENOS as org,
		// TEST_R11_9 as branch, 350-Linux_64 as name and the trailing 349 as rev.
		assertEquals("TEMENOS", dependency.getOrg());
		assertEquals("TEST_R11_9", dependency.getBranch());
		assertEquals("350-Linux_64", dependency.getName());
		assertEquals("349", dependency.getRev());
	}

	@Test
	public void aFieldNameInAValueIsNoTag() {
		// The symptoms text names two later tags followed by colons; the asserts require that they
		// stay inside Symptoms and do not start new fields, and that Instructions still gets its
		// own value.
		String spec = jobSpec("job2", "INC-2", "\n\tSee Instructions: and Dependencies: below.", "");
		JobInfo job = new P4Processor().parseJobInfo(spec.replace('\n', '\r'));

		assertEquals("See Instructions: and Dependencies: below.", job.getSymptoms());
		assertEquals("Run the day report.", job.getInstructions());
	}
}
