package com.evsator.index;

import com.evsator.tiles.Cursor;
import com.evsator.tiles.IntAvlTree;
import com.evsator.tiles.PagedStream;

import java.util.Hashtable;

public final class Query
{
  String fileName;
  public PagedStream stream;
  public String[] terms = null;
  public IntAvlTree results;
  /** The key text of each hit that search found, by the hit's first id. */
  public Hashtable keys = new Hashtable();
  boolean done = false;
  IntKey key = null;
  private Cursor cursor;
  int idCount;
  int segment;

  // Splits a pattern at '*' into its literal parts; returns null when the pattern has no wildcard.
  public static String[] splitWildcard(String pattern)
  {
    int i = -1;
    boolean hasWildcard = false;
    int j = 0;
    while ((i = pattern.indexOf("*", i + 1)) >= 0)
    {
      hasWildcard = true;
      if (i != 0)
        j++;
    }
    if (!hasWildcard)
      return null;
    // Example: "ab*cd" gives {"ab","cd"}. Empty parts stay null: "a**b" gives {"a",null,"b"}, and
    // "ab*" gives {"ab",null}. A leading '*' makes no part: "*cd" gives {"cd"}.
    String[] parts = new String[j + 1];
    int k = 0;
    int m = 0;
    int n = -1;
    while ((n = pattern.indexOf("*", n + 1)) >= 0)
    {
      if (n != 0)
      {
        if (n > m)
          parts[k] = pattern.substring(m, n);
        k++;
      }
      m = n + 1;
    }
    if (m < pattern.length())
      parts[k] = pattern.substring(m);
    return parts;
  }

  public Query(PagedStream stream, Cursor cursor, int idCount, String fileName)
  {
    this.done = false;
    this.stream = stream;
    this.cursor = cursor;
    // The first cursor value becomes the current key; with an empty cursor key stays null.
    if (this.cursor.hasNext())
      this.key = new IntKey(((Integer)this.cursor.next()));
    this.results = new IntAvlTree();
    this.idCount = idCount;
    this.segment = 0;
    this.fileName = fileName;
  }

  /**
   * Leaves cursor, key and file name unset; search reads only stream, results and terms.
   */
  public Query(PagedStream stream)
  {
    this.results = new IntAvlTree();
    this.stream = stream;
  }

  /**
   * Steps to the next cursor value; sets done when the cursor is exhausted or yields null.
   */
  final void advance()
  {
    this.key = null;
    if (!this.cursor.hasNext())
    {
      this.done = true;
      return;
    }
    this.cursor.next();
    Object current = this.cursor.current();
    if (current != null)
      this.key = new IntKey(((Integer)current));
    if (this.key == null)
      this.done = true;
  }
}
