/*
 * Carries a library's organisation, branch, name, revision and dependency list, all set once in
 * the constructor; the class has no setters.
 */
package com.belrevan.updateutil;

import java.util.List;

public class VersionInfo
{
  public VersionInfo(String organisationName, String branchName, String libraryName, String revision, List<Dependency> dependencies)
  {
    super();
    _organisationName = organisationName;
    _branchName = branchName;
    _libraryName = libraryName;
    _revision = revision;
    // Stores the passed list itself, so later changes to it show through getDependencies.
    _dependencies = dependencies;
  }

  public List<Dependency> getDependencies()
  {
    return _dependencies;
  }

  public String getOrganisationName()
  {
    return _organisationName;
  }

  public String getBranchName()
  {
    return _branchName;
  }

  public String getLibraryName()
  {
    return _libraryName;
  }

  public String getRevision()
  {
    return _revision;
  }

  public boolean isSharedLibrary()
  {
    // True only for a non-null library name that begins with FC; null gives false.
    return (_libraryName != null) && (_libraryName.startsWith("FC"));
  }

  private String _organisationName = null;
  private String _branchName = null;
  private String _libraryName = null;
  private String _revision = null;
  private List<Dependency> _dependencies = null;
}
