/*
 * Checks how IvyProcessor reads a version.xml from a directory into a VersionInfo. Each test
 * writes the XML to a fresh temporary folder through read. It then asserts on the organisation,
 * branch, library name, revision and dependency list that come back, or on the exception message
 * when info has no branch.
 */
package com.belrevan.updateutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IvyProcessorTest {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Each call makes its own folder, so two reads in one test never see each other's file; rev
	 * goes straight through as the second argument of getVersionInfo.
	 */
	private VersionInfo read(String versionXml, String rev) throws Exception {
		File dir = _folder.newFolder();
		Files.writeString(dir.toPath().resolve("version.xml"), versionXml);
		return new IvyProcessor().getVersionInfo(dir.getPath(), rev);
	}

	@Test
	public void longerAttributeNamesAndTheRevArgumentWin() throws Exception {
		// Both spellings of each attribute are present; the asserts show organisation beating org,
		// module beating name and revision beating rev.
		String both = "<ivy-module><info organisation='A' org='B' branch='MAIN' module='M' name='N' rev='1' revision='2'/></ivy-module>";
		VersionInfo vi = read(both, null);
		assertEquals("A", vi.getOrganisationName());
		assertEquals("MAIN", vi.getBranchName());
		assertEquals("M", vi.getLibraryName());
		assertEquals("2", vi.getRevision());
		// A non-null rev argument takes over from both revision attributes: 77 comes back instead
		// of 2.
		assertEquals("77", read(both, "77").getRevision());

		// With only the short attribute names present, they are read as the fallback.
		vi = read("<ivy-module><info org='B' branch='MAIN' name='N' rev='1'/></ivy-module>", null);
		assertEquals("B", vi.getOrganisationName());
		assertEquals("N", vi.getLibraryName());
		assertEquals("1", vi.getRevision());
	}

	@Test
	public void dependenciesAreReadWithTheirOptionalBranch() throws Exception {
		VersionInfo vi = read("<ivy-module><info org='B' branch='MAIN' name='N'/><dependencies>"
				+ "<dependency org='TEMENOS' branch='R11' name='core' rev='350'/>"
				+ "<dependency org='apache' name='lang' rev='2.6'/></dependencies></ivy-module>", null);
		// No rev attribute and a null argument leave the revision null.
		assertNull(vi.getRevision());
		assertEquals(2, vi.getDependencies().size());
		Dependency core = vi.getDependencies().get(0);
		assertEquals("TEMENOS R11 core 350", core.getOrg() + " " + core.getBranch() + " " + core.getName() + " " + core.getRev());
		Dependency lang = vi.getDependencies().get(1);
		// The dependency without a branch attribute keeps a null branch, which string
		// concatenation prints as null.
		assertEquals("apache null lang 2.6", lang.getOrg() + " " + lang.getBranch() + " " + lang.getName() + " " + lang.getRev());
	}

	@Test
	public void infoWithoutBranchIsRefused() throws Exception {
		try {
			read("<ivy-module><info org='B' name='N' rev='1'/></ivy-module>", null);
			fail("no branch was accepted");
		} catch (RuntimeException exc) {
			assertEquals("An error occurred while parsing version.xml", exc.getMessage());
		}
	}
}
