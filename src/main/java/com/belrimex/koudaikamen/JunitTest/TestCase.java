/*
 * An empty AndroidTestCase subclass with no test methods.
 */
package com.belrimex.koudaikamen.JunitTest;

import android.test.AndroidTestCase;

public class TestCase extends AndroidTestCase{
}
