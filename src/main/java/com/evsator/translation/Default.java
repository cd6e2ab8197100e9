package com.evsator.translation;

/**
 * English text table, the fallback of every other table.
 */
public class Default implements Language {

    public String get(int ref) {
        switch (ref) {
            case 0: return "Ok";
            case 1: return "Cancel";
            default: return null;
        }
    }
}
