/*
 * Orders integer keys by subtracting their values. The other side may be an IntKey or an index
 * entry's ref, and comparePrefix gives the same result as compareTo.
 */
package com.evsator.index;

public final class IntKey
  implements SearchKey
{
  private int value;

  public IntKey(int value)
  {
    this.value = value;
  }

  public final int comparePrefix(Object other)
  {
    int otherValue;
    if ((other instanceof IndexEntry))
      otherValue = ((IndexEntry)other).getRef();
    else
      otherValue = ((IntKey)other).value;
    return this.value - otherValue;
  }

  public final int compareTo(Object other)
  {
    int otherValue;
    if ((other instanceof IndexEntry))
      otherValue = ((IndexEntry)other).getRef();
    else
      otherValue = ((IntKey)other).value;
    return this.value - otherValue;
  }
}
