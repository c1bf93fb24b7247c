package com.belrimex.bean;

import java.io.Serializable;

/**
 * An entry of StoreAR.pic_pos_arr. StoreAR only holds the list; no member of an entry is read.
 */
public class Pic_pos_arr implements Serializable {
}
