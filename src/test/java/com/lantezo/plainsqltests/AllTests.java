/*
 * Gathers the suites of ten test classes into one JUnit suite for plainsql. Each class's own
 * suite() method is added in the listed order, so a single runner call runs them all.
 */
package com.lantezo.plainsqltests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Test for plainsql");
		//$JUnit-BEGIN$
		suite.addTest(StmtCacheTest.suite());
		suite.addTest(InternalRowTest.suite());
		suite.addTest(RowTest.suite());
		suite.addTest(PlainTableDDLTest.suite());
		suite.addTest(ProcResultTest.suite());
		suite.addTest(PlainTableTest.suite());
		suite.addTest(PSconnectionTest.suite());
		suite.addTest(PSsequenceTest.suite());
		suite.addTest(PlainProcTest.suite());
		suite.addTest(PlainSQLTest.suite());
		//$JUnit-END$
		return suite;
	}

}
