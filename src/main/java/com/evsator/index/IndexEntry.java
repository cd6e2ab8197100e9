package com.evsator.index;

import com.evsator.tiles.Logger;
import com.evsator.tiles.ByteReader;

import java.io.IOException;

/**
 * One decoded index record: its document ids plus either a string key or an int reference.
 */
final class IndexEntry
{
  int[] docIds;
  private SearchKey key = null;
  private int ref = -1;

  IndexEntry(ByteReader paramByteReader, int paramInt1, int paramInt2)
  {
    read(paramByteReader, paramInt1, paramInt2);
  }

  final SearchKey getKey()
  {
    if (this.key != null)
      return this.key;
    // An int-keyed entry builds a new IntKey from ref on each call.
    return new IntKey(this.ref);
  }

  final int getRef()
  {
    return this.ref;
  }

  // Key type 0 stores a UTF-8 string key after the ids; any other type stores an int reference before them.
  private void read(ByteReader paramByteReader, int paramInt1, int paramInt2)
  {
    // Reset first, so a string entry always keeps ref at -1 and an int entry keeps key null.
    this.ref = -1;
    this.key = null;
    if (paramInt2 == 0)
    {
      // Byte length of the string key, stored before the ids although the key bytes follow them.
      short s = (short)paramByteReader.readShort();
      this.docIds = new int[paramInt1];
      for (int k = 0; k < paramInt1; k++)
        this.docIds[k] = paramByteReader.readInt();
      byte[] arrayOfByte2 = paramByteReader.readBytes(s);
      try
      {
        StringKey localStringKey = new StringKey(new String(arrayOfByte2, "UTF-8"));
        this.key = localStringKey;
        return;
      }
      catch (IOException localIOException)
      {
        Logger.log("Exception " + localIOException.getMessage());
        return;
      }
    }
    this.ref = paramByteReader.readInt();
    this.docIds = new int[paramInt1];
    for (int i = 0; i < paramInt1; i++)
    {
      this.docIds[i] = paramByteReader.readInt();
    }
  }
}
