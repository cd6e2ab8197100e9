package com.evsator.translation;

/**
 * A text table: the text of a reference number, or null where the table has none.
 */
public interface Language {

    String get(int ref);
}
