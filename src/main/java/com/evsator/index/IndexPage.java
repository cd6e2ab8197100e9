package com.evsator.index;

import com.evsator.tiles.ByteReader;

final class IndexPage
{
  IndexEntry[] entries;
  int[] segments;
  int count = 0;

  IndexPage(ByteReader reader, int idCount, int keyType)
  {
    read(reader, idCount, keyType);
  }

  /**
   * Preallocates 2 * degree - 1 entries and 2 * degree pointers, for example 59 and 60 for 30.
   */
  IndexPage(int degree, IndexPage paramIndexPage)
  {
    this.entries = new IndexEntry[2 * degree - 1];
    this.segments = new int[degree * 2];
  }

  // A page holds count entries and count + 1 child segment pointers.
  private void read(ByteReader reader, int idCount, int keyType)
  {
    this.count = reader.readShort();
    this.segments = new int[1 + this.count];
    // One slot more than count, so entries[count] stays null and marks the page end for scan.
    this.entries = new IndexEntry[1 + this.count];
    for (int i = 0; i < 1 + this.count; i++)
      this.segments[i] = reader.readInt();
    for (int j = 0; j < this.count; j++)
      this.entries[j] = new IndexEntry(reader, idCount, keyType);
  }
}
