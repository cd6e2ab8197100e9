package com.evsator.index;

/**
 * Accepts either an IndexEntry, compared by its int reference, or another IntKey; only the sign of
 * the result is used.
 */
public final class IntKey
  implements SearchKey
{
  private int value;

  public IntKey(int paramInt)
  {
    this.value = paramInt;
  }

  /**
   * For int keys a prefix match is plain equality, so this gives the same result as compareTo.
   */
  public final int comparePrefix(Object paramObject)
  {
    int i = 0;
    if ((paramObject instanceof IndexEntry))
      i = ((IndexEntry)paramObject).getRef();
    else
      i = ((IntKey)paramObject).value;
    return this.value - i;
  }

  public final int compareTo(Object paramObject)
  {
    int i = 0;
    if ((paramObject instanceof IndexEntry))
      i = ((IndexEntry)paramObject).getRef();
    else
      i = ((IntKey)paramObject).value;
    return this.value - i;
  }
}
