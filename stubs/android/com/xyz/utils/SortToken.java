// Stand-in for com.xyz.utils.SortToken (contact-sorting helper outside this project; no registry serves it).
package com.xyz.utils;

import java.io.Serializable;

/**
 * The spellings a contact is searched by: simpleSpell holds the initials, wholeSpell the whole
 * pinyin. Both start empty, so callers can append to them.
 */
public class SortToken implements Serializable {
    public String simpleSpell = "";
    public String wholeSpell = "";
}
