/*
 * Decodes one index entry from a ByteReader: either a string key with its document ids, or an int
 * reference with its ids. getKey hands either form to the search code as a SearchKey.
 */
package com.evsator.index;

import com.evsator.tiles.Logger;
import com.evsator.tiles.ByteReader;

import java.io.IOException;

final class IndexEntry
{
  int[] docIds;
  private SearchKey key = null;
  private int ref = -1;

  IndexEntry(ByteReader reader, int idCount, int keyType)
  {
    read(reader, idCount, keyType);
  }

  final SearchKey getKey()
  {
    if (this.key != null)
      return this.key;
    // Int-typed entries keep no key object, so each call wraps ref in a new IntKey.
    return new IntKey(this.ref);
  }

  final int getRef()
  {
    return this.ref;
  }

  // Key type 0 stores a UTF-8 string key after the ids; any other type stores an int reference before them.
  private void read(ByteReader reader, int idCount, int keyType)
  {
    // A failed string decode below leaves key null, so getKey then returns IntKey(-1).
    this.ref = -1;
    this.key = null;
    if (keyType == 0)
    {
      short keyLength = reader.readShort();
      this.docIds = new int[idCount];
      for (int k = 0; k < idCount; k++)
        this.docIds[k] = reader.readInt();
      byte[] keyBytes = reader.readBytes(keyLength);
      try
      {
        this.key = new StringKey(new String(keyBytes, "UTF-8"));
        return;
      }
      catch (IOException e)
      {
        Logger.log("Exception " + e.getMessage());
        return;
      }
    }
    this.ref = reader.readInt();
    this.docIds = new int[idCount];
    for (int i = 0; i < idCount; i++)
    {
      this.docIds[i] = reader.readInt();
    }
  }
}
