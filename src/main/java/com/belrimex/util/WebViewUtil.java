/*
 * Declares the WebViewUtil class, which has no fields or methods.
 */
package com.belrimex.util;

public class WebViewUtil {
}
