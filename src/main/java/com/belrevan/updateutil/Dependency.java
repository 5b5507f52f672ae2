/*
 * Holds one dependency's name, organisation, branch and revision as given to the constructor. With
 * no setters, the four values stay fixed for the object's whole life.
 */
package com.belrevan.updateutil;

public class Dependency
{
  public Dependency(String name, String org, String branch, String rev)
  {
    super();
    _name = name;
    _org = org;
    _branch = branch;
    _rev = rev;
  }

  public String getName()
  {
    return _name;
  }

  public String getOrg()
  {
    return _org;
  }

  /**
   * May be null: branch is optional on a version.xml dependency.
   */
  public String getBranch()
  {
    return _branch;
  }

  public String getRev()
  {
    return _rev;
  }

  private String _name = null;
  private String _org = null;
  private String _branch = null;
  private String _rev = null;
}
