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
  int pageCount;
  int segment;

  // Splits a pattern at '*' into its literal parts; returns null when the pattern has no wildcard.
  public static String[] splitWildcard(String paramString)
  {
    int i = -1;
    boolean bool = false;
    int j = 0;
    while ((i = paramString.indexOf("*", i + 1)) >= 0)
    {
      bool = true;
      if (i != 0)
        j++;
    }
    if (!bool)
      return null;
    // Example: "ab*cd" gives {"ab","cd"}. Empty parts stay null: "a**b" gives {"a",null,"b"}, and
    // "ab*" gives {"ab",null}. A leading '*' makes no part: "*cd" gives {"cd"}.
    String[] arrayOfString = new String[j + 1];
    int k = 0;
    int m = 0;
    int n = -1;
    while ((n = paramString.indexOf("*", n + 1)) >= 0)
    {
      if (n != 0)
      {
        if (n > m)
          arrayOfString[k] = paramString.substring(m, n);
        k++;
      }
      m = n + 1;
    }
    if (m < paramString.length())
      arrayOfString[k] = paramString.substring(m);
    return arrayOfString;
  }

  public Query(PagedStream paramPagedStream, Cursor paramCursor, int paramInt, String paramString)
  {
    this.done = false;
    this.stream = paramPagedStream;
    this.cursor = paramCursor;
    // The first cursor value becomes the current key; with an empty cursor key stays null.
    if (this.cursor.hasNext())
      this.key = new IntKey(((Integer)this.cursor.next()));
    this.results = new IntAvlTree();
    this.pageCount = paramInt;
    this.segment = 0;
    this.fileName = paramString;
  }

  /**
   * Leaves cursor, key and file name unset; search reads only stream, results and terms.
   */
  public Query(PagedStream paramPagedStream)
  {
    this.results = new IntAvlTree();
    this.stream = paramPagedStream;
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
    Object localObject = this.cursor.current();
    if (localObject != null)
      this.key = new IntKey(((Integer)localObject));
    if (this.key == null)
      this.done = true;
  }
}
