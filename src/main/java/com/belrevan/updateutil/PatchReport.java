/*
 * Builds an XML update report for one library and prints it to standard output. main finds the
 * working directory, reads an optional revision argument, checks the P4 processor, gets version
 * info from the Ivy processor, then fetches the fix map and passes both to printP4FixesReport.
 * That method builds a DOM with a stylesheet instruction, a description, the library with its
 * filtered dependencies and one change element per fix, then serializes it. main uses the three
 * static collaborators, and the protected setters can replace them.
 */
package com.belrevan.updateutil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class PatchReport
{
  public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  /**
   * main reads these statics on each call, so a replacement made through a setter below applies to
   * the next run of main.
   */
  protected static PatchReport _patchReport = new PatchReport();
  protected static P4Processor _p4Processor = new P4Processor();
  protected static IvyProcessor _ivyProcessor  = new IvyProcessor();

  protected static void setPatchReport(PatchReport patchReport)
  {
    _patchReport = patchReport;
  }

  protected static void setP4Processor(P4Processor p4Processor)
  {
    _p4Processor = p4Processor;
  }

  protected static void setIvyProcessor(IvyProcessor ivyProcessor)
  {
    _ivyProcessor = ivyProcessor;
  }

  public static void main(String[] args) throws Exception
  {
    try
    {
      String currentWorkingDirectory = _patchReport.getCWD();

      String revision = null;
      // Only args[0] is checked: when it is -revision, the next argument becomes the revision, and
      // with none the tool prints a hint and returns with no report; any other arguments are
      // ignored and revision stays null.
      if (args != null && args.length > 0)
      {
        if ("-revision".equals(args[0]))
        {
          if (args.length > 1)
          {
            revision = args[1];
          }
          else
          {
            System.out.println("A revision must be supplied when -revision arg is used.  -revsion 12345");
            return;
          }
        }
      }

      // This check comes before any lookup; when it fails, main prints a hint and returns normally
      // rather than throwing.
      if (!_p4Processor.isAvailable(currentWorkingDirectory))
      {
        System.out.println("P4 is not available.  P4USER, P4PASSWD, P4CLIENT, and P4PORT environments should be set.");
        return;
      }

      VersionInfo versionInfo = _ivyProcessor.getVersionInfo(currentWorkingDirectory, revision);

      // When the first lookup yields no info or no revision, a second lookup uses the P4
      // processor's latest change number as the revision.
      if ((versionInfo == null) || (versionInfo.getRevision() == null))
      {
        versionInfo = _ivyProcessor.getVersionInfo(currentWorkingDirectory, _p4Processor.getLatestChangeNumber(currentWorkingDirectory));
      }

      Map<String, T24ChangeInfo> fixMap = _p4Processor.getFixData(currentWorkingDirectory);

      _patchReport.printP4FixesReport(versionInfo, fixMap);
    }
    catch (Exception exception)
    {
      // The stack trace goes to standard output, the same stream as the report, and the exception
      // is rethrown so the run still fails.
      exception.printStackTrace(System.out);
      throw exception;
    }
  }

  private String getCWD() throws Exception
  {
    String cwDir = new File( "." ).getAbsolutePath();
    // For an absolute path of /work/lib/. the last dot is at index 10, so substring(0, 9) strips
    // the separator and dot, giving /work/lib.
    return cwDir.substring(0, cwDir.lastIndexOf(".")-1);
  }

  public void printP4FixesReport(VersionInfo versionInfo, Map<String, T24ChangeInfo> fixMap) throws Exception
  {
    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    DOMImplementation domImpl = builder.getDOMImplementation();

    String namespaceURI = "http://www.vendor.example/update/jaxb";
    String qualifiedName = "update";
    String xslUrl = "http://repository.vendor.example/xsl/update-doc.xsl";

    Document document = domImpl.createDocument(namespaceURI, qualifiedName, null);
    document.setDocumentURI(xslUrl);
    Element documentElement = document.getDocumentElement();
    try
    {
      ProcessingInstruction pi = document.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + xslUrl + "\"");
      // Inserting before the root places the stylesheet instruction ahead of the root element in
      // the serialized output.
      document.insertBefore(pi, documentElement);

      // The user.name system property supplies the builder, so the text names whoever ran the
      // tool.
      String description = "Update report for " + versionInfo.getLibraryName() + " built " + DATE_FORMAT.format(new Date()) + " by " + System.getProperty("user.name");
      Element descriptionElement = document.createElement("description");
      documentElement.appendChild(descriptionElement);
      Text text = document.createTextNode(description);
      descriptionElement.appendChild(text);

      Element librariesElement = document.createElement("libraries");
      documentElement.appendChild(librariesElement);

      Element libraryElement = document.createElement("library");
      libraryElement.setAttribute("org", versionInfo.getOrganisationName());
      libraryElement.setAttribute("branch", versionInfo.getBranchName());
      libraryElement.setAttribute("name", versionInfo.getLibraryName());
      libraryElement.setAttribute("revision", versionInfo.getRevision());
      librariesElement.appendChild(libraryElement);

      Element dependenciesElement = document.createElement("dependencies");
      insertDependencies(document, dependenciesElement, versionInfo.getDependencies());
      libraryElement.appendChild(dependenciesElement);

      Element changesElement = document.createElement("changes");
      documentElement.appendChild(changesElement);

      insertChanges(document, changesElement, fixMap);

      // Add the dependencies recorded on each change...
      List<Dependency> dependenciesList = new ArrayList<>();
      // Change dependencies are appended to the library's dependencies element after the library's
      // own, in map iteration order, with duplicates kept.
      for (String jobNumber : fixMap.keySet())
      {
        T24ChangeInfo changeInfo = fixMap.get(jobNumber);
        dependenciesList.addAll(changeInfo.getDependencies());
      }

      if (dependenciesList.size() > 0)
      {
        insertDependencies(document, dependenciesElement, dependenciesList);
      }

      // A default transformer with no stylesheet copies the DOM unchanged to standard output.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(System.out));
    }
    catch (TransformerException transformerException)
    {
      // Only the message is kept; the original exception is not attached as the cause.
      throw new Exception(transformerException.getMessage());
    }
  }

  /**
   * Emits a dependency element only for entries whose org equals the literal below, keeping list
   * order; branch is left out when null, while name and rev are always set.
   */
  private void insertDependencies(Document document, Element dependenciesElement, List<Dependency> dependenciesList)
  {
    for (Dependency dependency : dependenciesList)
    {
      if ("TEMENOS".equals(dependency.getOrg()))
      {
        Element dependencyElement = document.createElement("dependency");
        dependencyElement.setAttribute("org", dependency.getOrg());
        if (dependency.getBranch() != null)
        {
          dependencyElement.setAttribute("branch", dependency.getBranch());
        }
        dependencyElement.setAttribute("name", dependency.getName());
        dependencyElement.setAttribute("rev", dependency.getRev());
        dependenciesElement.appendChild(dependencyElement);
      }
    }
  }

  /**
   * Adds one change element per map key in iteration order; its children come as Reference,
   * Symptoms, Problem, NatureOfFix, Instructions, Priority, with optional ones skipped.
   */
  public void insertChanges(Document document, Element changesElement, Map<String, T24ChangeInfo> fixMap)
  {
    String jobNumber;
    Element changeElement;
    T24ChangeInfo changeInfo;
    for (Iterator<String> jobNumbersIterator = fixMap.keySet().iterator(); jobNumbersIterator.hasNext(); )
    {
      jobNumber = jobNumbersIterator.next();
      changeInfo = fixMap.get(jobNumber);

      changeElement = document.createElement("change");
      changesElement.appendChild(changeElement);

      Element descElement = null;

      // <Reference />...
      descElement = document.createElement("Reference");
      changeElement.appendChild(descElement);
      // Concatenating with an empty string turns a null reference into the text null instead of
      // failing.
      descElement.appendChild(document.createTextNode(changeInfo.getReference() + ""));

      // <Symptoms />...
      if ((changeInfo.getSymptoms() != null) && !changeInfo.getSymptoms().isEmpty())
      {
        // A null or empty symptom collection produces no Symptoms element at all.
        descElement = document.createElement("Symptoms");
        changeElement.appendChild(descElement);
        insertSymptoms(document, descElement, changeInfo.getSymptoms());
      }

      // <Problem />
      descElement = document.createElement("Problem");
      changeElement.appendChild(descElement);
      // Carriage returns and tabs become spaces, so a CRLF line end turns into a space followed by
      // a newline.
      descElement.appendChild(document.createTextNode((changeInfo.getProblem() + "").replace('\r', ' ').replace('\t', ' ')));

      // <NatureOfFix />
      if (changeInfo.getNatureOfFix() != null)
      {
        // Only null is skipped: the empty string the T24ChangeInfo constructor sets still yields
        // an empty element, and the same holds for Instructions.
        descElement = document.createElement("NatureOfFix");
        changeElement.appendChild(descElement);
        descElement.appendChild(document.createTextNode(changeInfo.getNatureOfFix() + ""));
      }

      // <Instructions />
      if (changeInfo.getInstructions() != null)
      {
        descElement = document.createElement("Instructions");
        changeElement.appendChild(descElement);
        descElement.appendChild(document.createTextNode(changeInfo.getInstructions() + ""));
      }

      // <Priority />
      if (changeInfo.getPriority() != null)
      {
        // Priority starts null in T24ChangeInfo, so this element appears only after setPriority
        // with a non-null value.
        descElement = document.createElement("Priority");
        changeElement.appendChild(descElement);
        descElement.appendChild(document.createTextNode(changeInfo.getPriority() + ""));
      }
    }
  }

  /**
   * One symptom element per entry, in the collection's iteration order, with duplicates kept.
   */
  public void insertSymptoms(Document document, Element descElement, Collection<String> symptoms)
  {
    for (Iterator<String> iterator = symptoms.iterator(); iterator.hasNext(); )
    {
      String symptom = iterator.next();
      Element symptomElement = document.createElement("symptom");
      descElement.appendChild(symptomElement);
      symptomElement.appendChild(document.createTextNode(symptom));
    }
  }

}
