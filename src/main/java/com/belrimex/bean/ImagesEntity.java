package com.belrimex.bean;

import java.io.Serializable;

/**
 * An image entry of ArInfo.images. ArInfo only holds the list; no member of an entry is read.
 */
public class ImagesEntity implements Serializable {
}
