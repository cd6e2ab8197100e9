package com.evsator.index;

import com.evsator.tiles.ByteReader;

final class IndexPage
{
  IndexEntry[] entries;
  int[] segments;
  int count = 0;

  IndexPage(ByteReader paramByteReader, int paramInt1, int paramInt2)
  {
    read(paramByteReader, paramInt1, paramInt2);
  }

  /**
   * Preallocates 2 * paramInt - 1 entries and 2 * paramInt pointers, for example 59 and 60 for 30.
   */
  IndexPage(int paramInt, IndexPage paramIndexPage)
  {
    this.entries = new IndexEntry[2 * paramInt - 1];
    this.segments = new int[paramInt * 2];
  }

  // A page holds count entries and count + 1 child segment pointers.
  private void read(ByteReader paramByteReader, int paramInt1, int paramInt2)
  {
    this.count = paramByteReader.readShort();
    this.segments = new int[1 + this.count];
    // One slot more than count, so entries[count] stays null and marks the page end for scan.
    this.entries = new IndexEntry[1 + this.count];
    for (int i = 0; i < 1 + this.count; i++)
      this.segments[i] = paramByteReader.readInt();
    for (int j = 0; j < this.count; j++)
      this.entries[j] = new IndexEntry(paramByteReader, paramInt1, paramInt2);
  }
}
