/*
 * Searches a paged tree index split across segment files named fileName + "-" + segment, decoding
 * one page at a time from a PagedStream and recursing into child pages. ConfigStore splits each
 * child pointer into a segment and an offset. walk finds one exact key, scan matches a cursor's
 * sequence of int keys, and search collects string keys sharing a prefix up to a quota. Every hit
 * goes into an IntAvlTree under its first document id. The current segment is carried through each
 * descent so openSegment can tell whether it must switch files.
 */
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
   * Passed to every page read: 0 decodes string keys, any other value int refs.
   */
  public int keyType = 0;

  public IndexSearcher(int paramInt)
  {
    new IndexPage(30, null);
  }

  /**
   * Follows a single path down: the first entry above key sends it into that entry's left child,
   * an equal entry records the hit, and a key above the last entry sends it into the rightmost
   * child.
   */
  public final void walk(PagedStream stream, SearchKey key, IntAvlTree results, int idCount, int startSegment, String fileName)
    throws IOException
  {
    int m = 0;
    boolean stop = false;
    boolean found = false;
    ByteReader reader = new ByteReader();
    int segment = startSegment;
    stream.mark(8192);
    reader.fill(stream, 2);
    // The page's first unsigned short is its whole length including those 2 bytes, so a length of
    // 100 reads 98 more.
    reader.fill(stream, reader.readUnsignedShort() - 2);
    IndexPage page = new IndexPage(reader, idCount, this.keyType);
    while ((!stop) && (!found))
    {
      if ((page.entries[m] != null) && (key.compareTo(page.entries[m]) < 0))
      {
        stop = true;
        int pointer = page.segments[m];
        if (pointer > 0)
        {
          int childSegment = ConfigStore.segmentOf(pointer);
          // segment is the one the stream is in, so openSegment reopens a file only when the
          // segment changes.
          stream = openSegment(stream, fileName, segment, childSegment, ConfigStore.offsetOf(pointer));
          segment = childSegment;
          // The loop ends after this call returns, because stop is already set.
          walk(stream, key, results, idCount, childSegment, fileName);
        }
        continue;
      }
      if ((page.entries[m] != null) && (key.compareTo(page.entries[m]) == 0))
      {
        found = true;
        results.put(page.entries[m].docIds[0], page.entries[m].docIds);
        continue;
      }
      // Entries are checked left to right until the last one, which gets the greater-than test
      // below.
      if (m < page.count - 1)
      {
        m++;
        continue;
      }
      if ((page.entries[m] != null) && (key.compareTo(page.entries[m]) > 0))
      {
        stop = true;
        if (m < page.count)
        {
          int pointer = page.segments[(m + 1)];
          if (pointer > 0)
          {
            int childSegment = ConfigStore.segmentOf(pointer);
            stream = openSegment(stream, fileName, segment, childSegment, ConfigStore.offsetOf(pointer));
            segment = childSegment;
            walk(stream, key, results, idCount, childSegment, fileName);
          }
        }
        continue;
      }
      // Reached on an empty page, whose entries[0] is null.
      stop = true;
    }
    stream.close();
  }

  /**
   * Follows the child pointer at index child, if any, moves the query's stream and segment there
   * and scans that page.
   */
  private void readChildPage(IndexPage page, int child, Query query)
    throws IOException
  {
    int pointer = page.segments[child];
    if (pointer > 0)
    {
      int segment = ConfigStore.segmentOf(pointer);
      query.stream = openSegment(query.stream, query.fileName, query.segment, segment, ConfigStore.offsetOf(pointer));
      query.segment = segment;
      scan(query);
    }
  }

  /**
   * Matches a cursor's ascending keys against the tree in order, advancing the cursor at each hit
   * or miss until query.done.
   */
  public final void scan(Query query)
    throws IOException
  {
    ByteReader reader = new ByteReader();
    query.stream.mark(8192);
    reader.fill(query.stream, 2);
    reader.fill(query.stream, reader.readUnsignedShort() - 2);
    IndexPage page = new IndexPage(reader, query.idCount, this.keyType);
    int pageDone = 0;
    int m = 0;
    int descend;
    int cmp;
    while ((!query.done) && (pageDone == 0))
    {
      // A page with count entries has count + 1 slots, and the last is never filled, so a null
      // marks the end of the page.
      if (page.entries[m] == null)
      {
        pageDone = 1;
        continue;
      }
      descend = 0;
      if (page.segments[m] >= 0)
      {
        // The left child is entered only when the key lies before the first entry or between the
        // previous entry and this one.
        if ((m == 0) && (query.key.compareTo(page.entries[m]) < 0))
          descend = 1;
        else if ((query.key.compareTo(page.entries[m]) < 0) && (query.key.compareTo(page.entries[(m - 1)]) > 0))
          descend = 1;
      }
      if (descend != 0)
      {
        readChildPage(page, m, query);
        if (query.done)
          return;
      }
      cmp = query.key.compareTo(page.entries[m]);
      if (cmp < 0)
      {
        // The key is not in the index: the next key is compared with this entry.
        query.advance();
        if (query.done)
          return;
        cmp = query.key.compareTo(page.entries[m]);
      }
      if (cmp == 0)
      {
        query.results.put(page.entries[m].docIds[0], page.entries[m].docIds);
        query.advance();
        if (query.done)
          return;
      }
      // After the last entry, the rightmost pointer segments[count] covers keys above it.
      if ((m == page.count) || (page.entries[(m + 1)] == null))
        readChildPage(page, m + 1, query);
      m++;
    }
  }

  // Switches to another index file when the segment changes, then seeks to the given offset.
  private static PagedStream openSegment(PagedStream stream, String fileName, int currentSegment, int segment, int offset)
    throws IOException
  {
    if (currentSegment != segment)
    {
      stream.close();
      // Each segment lives in its own file, for example "idx-2" for segment 2 of "idx".
      InputStream in = ConfigStore.openStream(fileName + "-" + segment);
      if (in == null)
        System.out.println("Could not open indexfile : " + fileName + "-" + segment);
      stream = new PagedStream(new DataInputStream(in));
    }
    // The offset is taken within the segment file, after any switch.
    stream.seek(offset);
    stream.mark(8192);
    return stream;
  }

  // Returns the number of hits in the low 24 bits and the current segment in the high bits.
  public final int search(PagedStream stream, SearchKey key, Query query, int idCount, int max, int startSegment, String fileName)
    throws IOException
  {
    // The result packs both values: 5 hits ending in segment 2 gives 5 + (2 << 24) = 33554437, so
    // r >>> 24 gives 2 and r & 0xFFFFFF gives 5.
    int m = 0;
    boolean stop = false;
    int hits = 0;
    ByteReader reader = new ByteReader();
    int segment = startSegment;
    stream.mark(8192);
    reader.fill(stream, 2);
    reader.fill(stream, reader.readUnsignedShort() - 2);
    IndexPage page = new IndexPage(reader, idCount, this.keyType);
    while (!stop)
    {
      // comparePrefix cuts the entry's key to the search key's length, so "ab" equals "abc" and
      // every key that starts with the search key counts as a match.
      if ((page.entries[m] != null) && (key.comparePrefix(page.entries[m].getKey()) < 0))
      {
        stop = true;
        int pointer = page.segments[m];
        if (pointer > 0)
        {
          int childSegment = ConfigStore.segmentOf(pointer);
          stream = openSegment(stream, fileName, segment, childSegment, ConfigStore.offsetOf(pointer));
          query.stream = stream;
          segment = childSegment;
          // The low 24 bits of a child's result count hits, the high bits give the segment it
          // ended in, whose stream is query.stream; the child gets the remaining quota
          // max - hits.
          int r = search(stream, key, query, idCount, max - hits, segment, fileName);
          stream = query.stream;
          segment = r >>> 24;
          if ((hits += r & 0xFFFFFF) >= max)
            return hits + (segment << 24);
        }
        continue;
      }
      if ((page.entries[m] != null) && (key.comparePrefix(page.entries[m].getKey()) == 0))
      {
        // Only string keys have text, so this path expects keyType 0.
        String text = (String)((StringKey)page.entries[m].getKey()).getText();
        boolean matches;
        if (query.terms != null)
        {
          // every term must occur in order within the key
          int from = 0;
          int term = 0;
          while (true)
          {
            // For terms {"ab","cd"} and text "abxcd", "ab" is found at 0 and "cd" at 3. Null
            // terms, left by consecutive wildcards, are skipped.
            if (term >= query.terms.length)
            {
              matches = true;
              break;
            }
            // from is set to each term's start, not past it, so the next term may begin at the
            // same position.
            if ((query.terms[term] != null) && ((from = text.indexOf(query.terms[term], from)) < 0))
            {
              matches = false;
              break;
            }
            term++;
          }
        }
        else
        {
          matches = true;
        }
        if (matches)
        {
          query.results.put(page.entries[m].docIds[0], page.entries[m].docIds);
          // Keyed by the same first id as the results tree.
          query.keys.put(new Integer(page.entries[m].docIds[0]), text);
          hits++;
        }
        // Stop as soon as the quota max is reached.
        if (hits >= max)
          return hits + (segment << 24);
        // Keys sharing a prefix are contiguous, so the left child of a matching entry may hold
        // more matches.
        int pointer = page.segments[m];
        if (pointer > 0)
        {
          int childSegment = ConfigStore.segmentOf(pointer);
          stream = openSegment(stream, fileName, segment, childSegment, ConfigStore.offsetOf(pointer));
          query.stream = stream;
          segment = childSegment;
          int r = search(stream, key, query, idCount, max - hits, segment, fileName);
          stream = query.stream;
          segment = r >>> 24;
          if ((hits += r & 0xFFFFFF) >= max)
            return hits + (segment << 24);
        }
        // Unlike walk, the scan goes on past a match, since the entries after it may match too.
        m++;
        continue;
      }
      if (m < page.count - 1)
      {
        m++;
        continue;
      }
      // Key above the last entry, or m past it once the last entry matched: the rightmost child
      // holds the keys above the last entry.
      if ((page.entries[m] == null) || (key.comparePrefix(page.entries[m].getKey()) > 0))
      {
        stop = true;
        // Resets m when it has moved past the last entry after a match, so the rightmost pointer
        // is always segments[count].
        m = page.count - 1;
        if (m < page.count)
        {
          int pointer = page.segments[(m + 1)];
          if (pointer > 0)
          {
            int childSegment = ConfigStore.segmentOf(pointer);
            stream = openSegment(stream, fileName, segment, childSegment, ConfigStore.offsetOf(pointer));
            query.stream = stream;
            segment = childSegment;
            int r = search(stream, key, query, idCount, max - hits, segment, fileName);
            stream = query.stream;
            segment = r >>> 24;
            if ((hits += r & 0xFFFFFF) >= max)
              return hits + (segment << 24);
          }
        }
        continue;
      }
      stop = true;
    }
    return hits + (segment << 24);
  }
}
