/*
 * Comparison contract shared by the string and integer index keys.
 */
package com.evsator.index;

public abstract interface SearchKey
{
  public abstract int compareTo(Object other);

  public abstract int comparePrefix(Object other);
}
