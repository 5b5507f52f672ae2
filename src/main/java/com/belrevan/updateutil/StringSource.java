/*
 * Splits a trimmed string into space-separated tokens, one per call to next; resetStuff restarts
 * from the first token, while setSourceData alone keeps the current position.
 */
package com.belrevan.updateutil;

public class StringSource
{
  String sourceData;
  Integer itempPos;
  Integer lp;
  Integer lastp;
  boolean dontQuit;
  String chunk;

  StringSource(String sData)
  {
    sourceData = sData.trim();
    resetStuff();
  }

  StringSource()
  {
    resetStuff();
  }

  void setSourceData(String sData)
  {
    sourceData = sData.trim();
  }

  String getSourceData()
  {
    return sourceData;
  }

  void resetStuff()
  {
    itempPos = 1;
    lp = 0;
    lastp = 0;
    dontQuit = true;
    chunk = "";
  }

  /**
   * For "ab cd" the first call returns ab, the second returns cd and stops, and later calls return
   * empty; two adjacent spaces yield an empty token.
   */
  String next()
  {
    chunk = "";
    if (!dontQuit)
    {
      return chunk;
    }

    lp = sourceData.indexOf(" ", lp + 1);

    if (lp == sourceData.length())
    {
      dontQuit = false;
      chunk = sourceData;
      return chunk;
    }

    if (lp == -1)
    {
      lp = sourceData.length();
      dontQuit = false;
    }

    if (lp != -1)
    {
      chunk = sourceData.substring(lastp, lp);
      lastp = lp + 1;
    }

    return chunk;
  }
}
