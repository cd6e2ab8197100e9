package com.evsator.index;

public final class StringKey
  implements SearchKey
{
  private String text;

  public StringKey(String paramString)
  {
    this.text = paramString;
  }

  /**
   * An IndexEntry argument is compared through its key, which must then be a StringKey.
   */
  public final int compareTo(Object paramObject)
  {
    Object localObject = paramObject;
    if ((paramObject instanceof IndexEntry))
      localObject = ((IndexEntry)paramObject).getKey();
    return this.text.compareTo(((StringKey)localObject).text);
  }

  public final Object getText()
  {
    return this.text;
  }

  // Compares against the other key cut to this key's length.
  public final int comparePrefix(Object paramObject)
  {
    // Example: "ab" against "abc" compares with "ab" and gives 0; against "a" it compares with "a"
    // and gives a positive value.
    int i = this.text.length();
    int j = ((StringKey)paramObject).text.length();
    if (j < i)
      i = j;
    String str = ((StringKey)paramObject).text.substring(0, i);
    return this.text.compareTo(str);
  }
}
