// Stand-in for com.xyz.utils.PinyinComparator (contact-sorting helper outside this project; no registry serves it).
package com.xyz.utils;

import java.util.Comparator;

/**
 * Orders contacts by their letter A to Z with the "#" group last, and within a letter by sort
 * key, so each letter's rows follow one another.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.sortLetters);
        boolean other2 = "#".equals(o2.sortLetters);
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        int byLetter = o1.sortLetters.compareTo(o2.sortLetters);
        if (byLetter != 0) {
            return byLetter;
        }
        String k1 = o1.sortKey == null ? "" : o1.sortKey.toLowerCase();
        String k2 = o2.sortKey == null ? "" : o2.sortKey.toLowerCase();
        return k1.compareTo(k2);
    }
}
