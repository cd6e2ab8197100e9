/*
 * Compares strings for index lookups. compareTo orders whole strings and also accepts an index
 * entry, while comparePrefix lets a key equal any longer string that starts with it.
 */
package com.evsator.index;

public final class StringKey
  implements SearchKey
{
  private String text;

  public StringKey(String text)
  {
    this.text = text;
  }

  public final int compareTo(Object other)
  {
    Object otherKey = other;
    if ((other instanceof IndexEntry))
      otherKey = ((IndexEntry)other).getKey();
    return this.text.compareTo(((StringKey)otherKey).text);
  }

  public final Object getText()
  {
    return this.text;
  }

  // Compares against the other key cut to this key's length.
  public final int comparePrefix(Object other)
  {
    int i = this.text.length();
    int j = ((StringKey)other).text.length();
    if (j < i)
      i = j;
    // Comparing "ab" with "abc" cuts the latter to "ab", giving 0.
    String str = ((StringKey)other).text.substring(0, i);
    return this.text.compareTo(str);
  }
}
