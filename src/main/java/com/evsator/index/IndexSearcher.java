package com.evsator.index;

import com.evsator.tiles.ByteReader;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.IntAvlTree;
import com.evsator.tiles.PagedStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IndexSearcher
{
  /**
   * 0 makes pages decode string keys; any other value decodes int references.
   */
  public int keyType = 0;

  public IndexSearcher(int paramInt)
  {
    new IndexPage(30, null);
  }

  /**
   * Looks for an exact key match from the current stream position, descending into child pages; a
   * hit's ids go into the tree under their first id. Closes the stream it finishes on.
   */
  public final void walk(PagedStream paramPagedStream, SearchKey paramSearchKey, IntAvlTree paramIntAvlTree, int paramInt1, int paramInt2, String paramString)
    throws IOException
  {
    int m = 0;
    boolean stop = false;
    boolean found = false;
    ByteReader localByteReader = new ByteReader();
    int i = paramInt2;
    paramPagedStream.mark(8192);
    localByteReader.fill(paramPagedStream, 2);
    // The 2-byte page length counts itself, so the remaining body is length - 2 bytes.
    localByteReader.fill(paramPagedStream, localByteReader.readUnsignedShort() - 2);
    IndexPage localIndexPage = new IndexPage(localByteReader, paramInt1, this.keyType);
    while ((!stop) && (!found))
    {
      // The first entry above the key: descend into its left child, segments[m], and end this
      // page.
      if ((localIndexPage.entries[m] != null) && (paramSearchKey.compareTo(localIndexPage.entries[m]) < 0))
      {
        stop = true;
        int n = localIndexPage.segments[m];
        // A pointer of zero or less means there is no child page.
        if (n > 0)
        {
          int i1 = ConfigStore.segmentOf(n);
          // i tracks the segment the stream is in, so openSegment reopens a file only when the
          // segment changes.
          paramPagedStream = openSegment(paramPagedStream, paramString, i, i1, ConfigStore.offsetOf(n));
          i = i1;
          walk(paramPagedStream, paramSearchKey, paramIntAvlTree, paramInt1, i1, paramString);
        }
        continue;
      }
      if ((localIndexPage.entries[m] != null) && (paramSearchKey.compareTo(localIndexPage.entries[m]) == 0))
      {
        found = true;
        paramIntAvlTree.put(localIndexPage.entries[m].docIds[0], localIndexPage.entries[m].docIds);
        continue;
      }
      // Before the last entry, keep moving right.
      if (m < localIndexPage.count - 1)
      {
        m++;
        continue;
      }
      // Key beyond the last entry: m is count - 1 here, so segments[m + 1] is the rightmost child.
      if ((localIndexPage.entries[m] != null) && (paramSearchKey.compareTo(localIndexPage.entries[m]) > 0))
      {
        stop = true;
        if (m < localIndexPage.count)
        {
          int n = localIndexPage.segments[(m + 1)];
          if (n > 0)
          {
            int i1 = ConfigStore.segmentOf(n);
            paramPagedStream = openSegment(paramPagedStream, paramString, i, i1, ConfigStore.offsetOf(n));
            i = i1;
            walk(paramPagedStream, paramSearchKey, paramIntAvlTree, paramInt1, i1, paramString);
          }
        }
        continue;
      }
      stop = true;
    }
    paramPagedStream.close();
  }

  /**
   * Follows child pointer paramInt, if any, moves the query's stream and segment there and scans
   * that page.
   */
  private void readChildPage(IndexPage paramIndexPage, int paramInt, Query paramQuery)
    throws IOException
  {
    int i = paramIndexPage.segments[paramInt];
    if (i > 0)
    {
      int j = ConfigStore.segmentOf(i);
      int k = ConfigStore.offsetOf(i);
      PagedStream localPagedStream = openSegment(paramQuery.stream, paramQuery.fileName, paramQuery.segment, j, k);
      paramQuery.stream = localPagedStream;
      paramQuery.segment = j;
      scan(paramQuery);
    }
  }

  /**
   * Matches the query's keys against the page in order; each match stores ids and advances the
   * query, so several keys resolve in one pass.
   */
  public final void scan(Query paramQuery)
    throws IOException
  {
    ByteReader localByteReader = new ByteReader();
    paramQuery.stream.mark(8192);
    localByteReader.fill(paramQuery.stream, 2);
    localByteReader.fill(paramQuery.stream, localByteReader.readUnsignedShort() - 2);
    IndexPage localIndexPage = new IndexPage(localByteReader, paramQuery.pageCount, this.keyType);
    int i = 0;
    int m = 0;
    int j;
    int k;
    while ((!paramQuery.done) && (i == 0))
    {
      // entries has count + 1 slots and the last is always null, so reaching it ends this page.
      if (localIndexPage.entries[m] == null)
      {
        i = 1;
        continue;
      }
      j = 0;
      // Descend left of entry m only when the key is below the first entry or between entries m -
      // 1 and m.
      if (localIndexPage.segments[m] >= 0)
      {
        if ((m == 0) && (paramQuery.key.compareTo(localIndexPage.entries[m]) < 0))
          j = 1;
        else if ((paramQuery.key.compareTo(localIndexPage.entries[m]) < 0) && (paramQuery.key.compareTo(localIndexPage.entries[(m - 1)]) > 0))
          j = 1;
      }
      if (j != 0)
      {
        readChildPage(localIndexPage, m, paramQuery);
        // The child page may have used up the rest of the query's keys.
        if (paramQuery.done)
          return;
      }
      k = paramQuery.key.compareTo(localIndexPage.entries[m]);
      if (k < 0)
      {
        // The key is not in the index: the next key is compared with this entry.
        paramQuery.advance();
        if (paramQuery.done)
          return;
        k = paramQuery.key.compareTo(localIndexPage.entries[m]);
      }
      if (k == 0)
      {
        paramQuery.results.put(localIndexPage.entries[m].docIds[0], localIndexPage.entries[m].docIds);
        paramQuery.advance();
        if (paramQuery.done)
          return;
      }
      // After the last entry, visit the rightmost child before leaving the page.
      if ((m == localIndexPage.count) || (localIndexPage.entries[(m + 1)] == null))
        readChildPage(localIndexPage, m + 1, paramQuery);
      m++;
    }
  }

  // Switches to another index file when the segment changes, then seeks to the given offset.
  private static PagedStream openSegment(PagedStream paramPagedStream, String paramString, int paramInt1, int paramInt2, int paramInt3)
    throws IOException
  {
    // Each segment is its own file, named fileName + "-" + segment, such as "idx-3" for segment 3.
    if (paramInt1 != paramInt2)
    {
      paramPagedStream.close();
      InputStream localInputStream = ConfigStore.openStream(paramString + "-" + paramInt2);
      if (localInputStream == null)
        System.out.println("Could not open indexfile : " + paramString + "-" + paramInt2);
      paramPagedStream = new PagedStream(new DataInputStream(localInputStream));
    }
    paramPagedStream.seek(paramInt3);
    // Callers read the page from this mark after the seek.
    paramPagedStream.mark(8192);
    return paramPagedStream;
  }

  // Returns the number of hits in the low 24 bits and the current segment in the high bits.
  public final int search(PagedStream paramPagedStream, SearchKey paramSearchKey, Query paramQuery, int paramInt1, int paramInt2, int paramInt3, String paramString)
    throws IOException
  {
    int m = 0;
    boolean k = false;
    int j = 0;
    ByteReader localByteReader = new ByteReader();
    int i = paramInt3;
    paramPagedStream.mark(8192);
    localByteReader.fill(paramPagedStream, 2);
    localByteReader.fill(paramPagedStream, localByteReader.readUnsignedShort() - 2);
    IndexPage localIndexPage = new IndexPage(localByteReader, paramInt1, this.keyType);
    while (!k)
    {
      // Prefix comparison lets one key match a run of entries that all start with it.
      if ((localIndexPage.entries[m] != null) && (paramSearchKey.comparePrefix(localIndexPage.entries[m].getKey()) < 0))
      {
        k = true;
        int n = localIndexPage.segments[m];
        if (n > 0)
        {
          int i1 = ConfigStore.segmentOf(n);
          paramPagedStream = openSegment(paramPagedStream, paramString, i, i1, ConfigStore.offsetOf(n));
          paramQuery.stream = paramPagedStream;
          i = i1;
          // The low 24 bits of a child's result count hits, the high bits give the segment it
          // ended in, whose stream is paramQuery.stream; the child gets the remaining quota
          // paramInt2 - j.
          int r = search(paramPagedStream, paramSearchKey, paramQuery, paramInt1, paramInt2 - j, i, paramString);
          paramPagedStream = paramQuery.stream;
          i = r >>> 24;
          if ((j += r & 0xFFFFFF) >= paramInt2)
            return j + (i << 24);
        }
        continue;
      }
      if ((localIndexPage.entries[m] != null) && (paramSearchKey.comparePrefix(localIndexPage.entries[m].getKey()) == 0))
      {
        // Prefix search requires string keys, that is keyType 0.
        String str = (String)((StringKey)localIndexPage.entries[m].getKey()).getText();
        boolean matches;
        if (paramQuery.terms != null)
        {
          // every term must occur in order within the key
          int i2 = 0;
          int i1 = 0;
          while (true)
          {
            if (i1 >= paramQuery.terms.length)
            {
              matches = true;
              break;
            }
            // Null terms, left by adjacent or trailing stars, match anything.
            if ((paramQuery.terms[i1] != null) && ((i2 = str.indexOf(paramQuery.terms[i1], i2)) < 0))
            {
              matches = false;
              break;
            }
            i1++;
          }
        }
        else
        {
          matches = true;
        }
        if (matches)
        {
          paramQuery.results.put(localIndexPage.entries[m].docIds[0], localIndexPage.entries[m].docIds);
          paramQuery.keys.put(new Integer(localIndexPage.entries[m].docIds[0]), str);
          j++;
        }
        // Stop as soon as the quota paramInt2 is reached.
        if (j >= paramInt2)
          return j + (i << 24);
        int n = localIndexPage.segments[m];
        if (n > 0)
        {
          int i1 = ConfigStore.segmentOf(n);
          paramPagedStream = openSegment(paramPagedStream, paramString, i, i1, ConfigStore.offsetOf(n));
          paramQuery.stream = paramPagedStream;
          i = i1;
          int r = search(paramPagedStream, paramSearchKey, paramQuery, paramInt1, paramInt2 - j, i, paramString);
          paramPagedStream = paramQuery.stream;
          i = r >>> 24;
          if ((j += r & 0xFFFFFF) >= paramInt2)
            return j + (i << 24);
        }
        m++;
        continue;
      }
      if (m < localIndexPage.count - 1)
      {
        m++;
        continue;
      }
      // Key above the last entry, or m past it once the last entry matched: the rightmost child
      // holds the keys above the last entry.
      if ((localIndexPage.entries[m] == null) || (paramSearchKey.comparePrefix(localIndexPage.entries[m].getKey()) > 0))
      {
        k = true;
        m = localIndexPage.count - 1;
        if (m < localIndexPage.count)
        {
          int n = localIndexPage.segments[(m + 1)];
          if (n > 0)
          {
            int i1 = ConfigStore.segmentOf(n);
            paramPagedStream = openSegment(paramPagedStream, paramString, i, i1, ConfigStore.offsetOf(n));
            paramQuery.stream = paramPagedStream;
            i = i1;
            int r = search(paramPagedStream, paramSearchKey, paramQuery, paramInt1, paramInt2 - j, i, paramString);
            paramPagedStream = paramQuery.stream;
            i = r >>> 24;
            if ((j += r & 0xFFFFFF) >= paramInt2)
              return j + (i << 24);
          }
        }
        continue;
      }
      k = true;
    }
    return j + (i << 24);
  }
}
