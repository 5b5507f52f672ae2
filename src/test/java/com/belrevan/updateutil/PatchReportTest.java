/*
 * Runs PatchReport end to end in a separate JVM against a stub depot laid out in a temporary
 * folder, then parses the XML it prints on standard output. depot writes the changes, fixes and
 * job files plus the workspace's version.xml. run starts the program in the workspace, with P4ROOT
 * pointing at that folder or removed. The tests check the library attributes, the dependency
 * elements and which jobs become change elements. They also check how the revision is chosen, and
 * the messages and exit code on failure.
 */
package com.belrevan.updateutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the program as a child process in workspace ws of a depot for stubs/p4, which the build
 * puts on the PATH. Changes 5, 7 and 9 lie under ws, 12 under its sibling wsx.
 */
public class PatchReportTest
{
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  /**
   * Set by depot and used by run as the child's working directory, so depot must be called before
   * run.
   */
  private File _workspace;

  /**
   * Written by run once the child exits, and read by the failure test.
   */
  private int _exitCode;

  /**
   * The info text is spliced into the info element of version.xml, so a test can add or leave out
   * a rev attribute.
   */
  private File depot(String info) throws Exception
  {
    File root = _folder.getRoot();
    _workspace = _folder.newFolder("ws");
    _folder.newFolder("jobs");
    // Each line gives a change number, a date, user@client and a path; changes 5 and 9 share
    // ws/a.c, while 12 lies under wsx.
    write(root, "changes", "5 2026/12/01 mara@c ws/a.c\n7 2026/12/02 olek@c ws/b.c\n9 2026/12/05 mara@c ws/a.c\n"
        + "12 2026/12/09 olek@c wsx/a.c\n");
    // Maps jobs to changes: J1 fixes 5 and 9, J2 fixes 7, and J3 only 12 under wsx, so J3 is
    // expected to stay out of the report.
    write(root, "fixes", "J1 5\nJ2 7\nJ1 9\nJ3 12\n");
    write(root, "jobs/J1", P4ProcessorTest.jobSpec("J1", "INC-1", "\n\tTotals differ.\n\tA warning.", ""));
    write(root, "jobs/J2", P4ProcessorTest.jobSpec("J2", "INC-2", "", "\tTEMENOS_TEST_R11_9_350-Linux_64_349"));
    write(root, "jobs/J3", P4ProcessorTest.jobSpec("J3", "INC-3", "\n\tNot here.", ""));
    write(_workspace, "version.xml", "<ivy-module><info org='BELREVAN' branch='MAIN' name='ledger' " + info + "/>"
        + "<dependencies><dependency org='TEMENOS' branch='R11' name='core' rev='350'/>"
        + "<dependency org='apache' name='lang' rev='2.6'/></dependencies></ivy-module>");
    return root;
  }

  private void write(File dir, String name, String text) throws Exception
  {
    Files.writeString(dir.toPath().resolve(name), text);
  }

  private String run(File p4Root, String... args) throws Exception
  {
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), PatchReport.class.getName()));
    command.addAll(List.of(args));
    ProcessBuilder builder = new ProcessBuilder(command).directory(_workspace);
    // Drops any P4ROOT inherited from the test's own environment, so passing null really leaves it
    // unset.
    builder.environment().remove("P4ROOT");
    if (p4Root != null)
    {
      builder.environment().put("P4ROOT", p4Root.getPath());
    }
    // Standard error is discarded and only standard output is returned, so every message asserted
    // below must arrive on stdout.
    Process process = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
    // All output is read before waitFor, so the child cannot block on a full output pipe while the
    // test waits for it.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    _exitCode = process.waitFor();
    return out;
  }

  private Element report(String out) throws Exception
  {
    // Output that is not XML makes parse throw, which fails the test; only the first library
    // element is returned.
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8)));
    return (Element) document.getElementsByTagName("library").item(0);
  }

  @Test
  public void reportsTheLibraryAndTheJobsFixedUnderTheWorkspace() throws Exception
  {
    String out = run(depot("rev='3'"));
    Element library = report(out);
    assertEquals("BELREVAN MAIN ledger 3", library.getAttribute("org") + " " + library.getAttribute("branch") + " "
        + library.getAttribute("name") + " " + library.getAttribute("revision"));

    NodeList dependencies = library.getElementsByTagName("dependency");
    assertEquals(2, dependencies.getLength());
    assertEquals("core", ((Element) dependencies.item(0)).getAttribute("name"));
    assertEquals("350-Linux_64", ((Element) dependencies.item(1)).getAttribute("name"));
    assertEquals("TEST_R11_9", ((Element) dependencies.item(1)).getAttribute("branch"));

    NodeList changes = library.getOwnerDocument().getElementsByTagName("change");
    // The three fixes under ws are expected to give two change elements, one per job, with J1
    // appearing once for its two changes.
    assertEquals(2, changes.getLength());
    for (int i = 0; i < changes.getLength(); i++)
    {
      Element change = (Element) changes.item(i);
      String reference = change.getElementsByTagName("Reference").item(0).getTextContent();
      List<String> children = new ArrayList<>();
      // The cast assumes every child node is an element, so the printed XML must have no
      // whitespace text between the tags of a change.
      for (Element child = (Element) change.getFirstChild(); child != null; child = (Element) child.getNextSibling())
      {
        children.add(child.getTagName() + "=" + child.getTextContent());
      }
      // Only J1 has symptoms; J2's empty symptoms leave no Symptoms element, and J1's two lines
      // run together in the text content.
      String symptoms = reference.equals("INC-1") ? "Symptoms=Totals differ.A warning., " : "";
      // Each tab and newline of the Description is expected as one space, giving the leading space
      // and the double space in Problem.
      assertEquals("[Reference=" + reference + ", " + symptoms + "Problem= Totals are off  at midnight. , "
          + "NatureOfFix=Summed in cents., Instructions=Run the day report., Priority=high]", children.toString());
    }
    assertTrue(out.contains("INC-2"));
    assertFalse(out.contains("INC-3"));
  }

  @Test
  public void theRevisionOptionOverridesVersionXml() throws Exception
  {
    File root = depot("rev='3'");
    // The option value 4711 wins over rev='3' from version.xml.
    assertEquals("4711", report(run(root, "-revision", "4711")).getAttribute("revision"));

    // With -revision as the last argument and no value, the error message is printed and no update
    // document follows.
    String out = run(root, "-revision");
    assertTrue(out.startsWith("A revision must be supplied"));
    assertFalse(out.contains("<update"));
  }

  @Test
  public void withoutARevisionTheNewestChangeUnderTheWorkspaceIsTaken() throws Exception
  {
    // With no rev attribute, the revision is the highest change under ws, 9, and not 12, which
    // lies under wsx.
    assertEquals("9", report(run(depot(""))).getAttribute("revision"));
  }

  @Test
  public void withoutP4RootP4IsNotAvailable() throws Exception
  {
    depot("rev='3'");
    // A null root removes P4ROOT from the child's environment entirely.
    String out = run(null);
    assertTrue(out.startsWith("P4 is not available."));
    assertFalse(out.contains("<update"));
  }

  @Test
  public void aWorkspaceWithoutVersionXmlFails() throws Exception
  {
    File root = depot("rev='3'");
    // With version.xml deleted, the parse message is expected on stdout together with a non-zero
    // exit code.
    new File(_workspace, "version.xml").delete();
    String out = run(root);
    assertTrue(out.contains("An error occurred while parsing version.xml"));
    assertNotEquals(0, _exitCode);
  }
}
