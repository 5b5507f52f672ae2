/*
 * Mutable holder for one change's text fields plus growing lists of symptoms and dependencies,
 * filled through setters and read when the report is built; the getters hand back the stored
 * values and the lists themselves.
 */
package com.belrevan.updateutil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class T24ChangeInfo
{

  /**
   * This overwrites the null initializers of instructions and nature of fix with empty strings, so
   * those read as non-null until set to null; priority is not touched and stays null.
   */
  public T24ChangeInfo()
  {
    jobNumber = "";
    dateTime = "";
    authoriser = "";
    changeList = "";
    problem = "";
    reference = "";
    _instructions = "";
    _natureOfFix = "";
  }

  public String getJobNumber()
  {
    return jobNumber;
  }

  void setJobNumber(String jobN)
  {
    jobNumber = jobN;
  }

    String getChangeList()
    {
      return changeList;
    }

    void setChangeList(String cl)
    {
      changeList = cl;
    }

    /**
     * Joins with one space even when the list is empty: from the constructor's empty value, adding
     * 123 gives " 123", then 456 gives " 123 456".
     */
    void addChangeList(String cl)
    {
      changeList  = changeList +" "+cl;
    }

    void setAuthoriser(String authoriser)
    {
      this.authoriser = authoriser;
    }

    /***************************************
     * Getting an empty String, means that the Auth field is empty
     *
     * @return String
     */
    String getAuthoriser()
    {
      return authoriser;
    }

    /**
     * Wraps the value in double quotes; a null argument gives null inside the quotes.
     */
    String dQuote(String s)
    {
      return "\"" + s + '"';
    }

    public String getInstructions()
    {
      return _instructions;
    }

    public void setInstructions(String instructions)
    {
      _instructions = instructions;
    }

    public String getNatureOfFix()
    {
      return _natureOfFix;
    }

    public void setNatureOfFix(String natureOfFix)
    {
      _natureOfFix = natureOfFix;
    }

    public void addSymptom(String symptom)
    {
      _symptoms.add(symptom);
    }

    /**
     * Returns the internal list itself, never null, so changes a caller makes show up here.
     */
    public Collection<String> getSymptoms()
    {
      return _symptoms;
    }

    public void addDependency(Dependency dependency)
    {
      _dependencies.add(dependency);
    }

    public Collection<Dependency> getDependencies()
    {
      return _dependencies;
    }

    public String getTimeStamp()
    {
      return dateTime;
    }

    public void setTimeStamp(String timestamp)
    {
      this.dateTime = timestamp;
    }

    public String getReference()
    {
      return reference;
    }

    public void setReference(String reference)
    {
      this.reference = reference;
    }

    public String getProblem()
    {
      return problem;
    }

    public void setProblem(String problem)
    {
      this.problem = problem;
    }

    private String jobNumber;
    private String dateTime;
    private String authoriser;
    private String changeList;
    private String problem;
    private String reference;

    private String _instructions = null;
    private String _natureOfFix = null;
    /**
     * Both lists are created empty here and grow through addSymptom and addDependency.
     */
    private List<String> _symptoms = new ArrayList<>();
    private List<Dependency> _dependencies = new ArrayList<>();
    private String _priority = null;

    public void setPriority(String priority)
    {
      _priority = priority;
    }

    public String getPriority()
    {
      return _priority;
    }
}
