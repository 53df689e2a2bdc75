package com.lantezo.plainsql;

import junit.framework.TestCase;

/**
 * PlainSql extensions to JUnit.
 * 
 * 
 */


public class SpTestCase extends TestCase {

	/**
	 * Protected constructor; the class is meant to be subclassed by unit tests.
	 */
	
	protected SpTestCase() {

	}
	
	/**
	 * Compares a RowSet to the expected number of rows.
	 * 
	 * @param message - for the event of an assertion failure
	 * @param rowSet - the RowSet to compare
	 * @param expectedRowCount
	 * @throws Exception
	 */
	
	public static void assertRowCount(String message, RowSet rowSet, int expectedRowCount) throws Exception {

		// Counts the rows the RowSet currently holds, including rows added or removed in memory.
		if (rowSet.size()!= expectedRowCount)
			fail(message);		

		return;
		
	}

	/**
	 * Compares a RowSet to the expected number of rows
	 * 
	 * 
	 * @param message - for the event of an assertion failure
	 * @param result - the ProcedureResult produced by a stored procedure
	 * @param rowSetIdx - the rowSet index, with first RowSet starting at 1
	 * @param expectedRowCount - the number of expected rows
	 * @throws Exception
	 */
	public static void assertRowCount(String message, ProcedureResult result, int rowSetIdx, int expectedRowCount) throws Exception {
		
		// rowSetIdx starts at 1. An out-of-range index makes getRowSet throw SQLException, so the
		// test errors instead of failing.
		RowSet rowSet = result.getRowSet(rowSetIdx);
		assertRowCount(message, rowSet, expectedRowCount);
				
	}

	/**
	 * Compares a RowSet to the expected number of rows.  A standard message is
	 * used.
	 * 
	 * @param result
	 * @param rowSetIdx
	 * @param expectedRowCount
	 * @throws Exception
	 */
	public static void assertRowCount(ProcedureResult result, int rowSetIdx, int expectedRowCount) throws Exception {
		
		// Uses the standard message, which reports the expected and actual row counts.
		assertRowCount(result.getRowSet(rowSetIdx), expectedRowCount);
		
	}

	
	/**
	 * Compares a RowSet to the expected number of rows.  A standard error message is 
	 * used.
	 * @param rowSet
	 * @param expectedRowCount
	 * @throws Exception
	 */
	public static void assertRowCount(RowSet rowSet, int expectedRowCount) throws Exception {
		
		// The message is built from the actual size before the comparison runs.
		assertRowCount(String.format("Expected %d rows in result set - but got %d", expectedRowCount,rowSet.size()), rowSet, expectedRowCount);
		return;
		
	}
	

	  /**
	   * Compares the expected row set count to actual resultset count and fails
	   * with the message upon mismatch
	   * @param message
	   */
		
	public static void assertRowSetCount(String message, ProcedureResult result, int expectedRowSetCount) {
		
		// Reads the package-level field directly; it holds the same value as getRowSetCount().
		if (result.rowSetCount!=expectedRowSetCount) 
			fail(message);
		
		return;
		
	}	
	
	/**
	 * Compares the number of RowSets in a ProcedureResult to the expected count
	 * 
	 * 
	 * @param result - the ProcedureResult to check
	 * @param expectedRowSetCount
	 */
	
	public static void assertRowSetCount(ProcedureResult result, int expectedRowSetCount) {
		
		assertRowSetCount(String.format("Expected %d rowSets but got %d",  expectedRowSetCount, result.rowSetCount), 
				result, expectedRowSetCount);
		
	}	
	/**
	 * Checks to see if a RowSet contains a certain column
	 * @param message
	 * @param rowSet
	 * @param colName
	 */
		
	public static void assertHasColumn(String message, RowSet rowSet, String colName) {
		
		// Names are matched exactly, including case.
		if (!rowSet.hasColumn(colName) )
			fail(message);
		
		return;
		
	}
	
	/**
	 * Checks to see if a RowSet contains a certain column
	 * @param message
	 * @param result
	 * @param rowSetIdx
	 * @param colName
	 */
	
	public static void assertHasColumn(String message, ProcedureResult result, int rowSetIdx, String colName) throws Exception {

		assertHasColumn(message, result.getRowSet(rowSetIdx), colName);
		
	}
	
	/**
	 * Checks to see if a RowSet contains a certain column
	 * @param result
	 * @param rowSetIdx
	 * @param colName
	 */
	
	public static void assertHasColumn(ProcedureResult result, int rowSetIdx, String colName) throws Exception {

		assertHasColumn(result.getRowSet(rowSetIdx), colName);
		
	}
	
	/**
	 * Checks to see if a RowSet contains a certain column
	 * @param rowSet
	 * @param colName
	 */
	
	public static void assertHasColumn(RowSet rowSet, String colName) {

		assertHasColumn("Expected rowSet to have column named "+colName, rowSet, colName);
		
	}
	
	/**
	 * Checks to see if a RowSet contains a certain number of columns
	 * 
	 * @param rowSet
	 * @param expectedColCount
	 */
	
	public static void assertColumnCount(RowSet rowSet, int expectedColCount) {

		// The message is built from the actual column count before the comparison runs.
		String message = String.format("Expected rowSet to have %d columns but %d found", expectedColCount, rowSet.getColumnCount());
		
		assertColumnCount(message, rowSet, expectedColCount);
		
	}
	
	/**
	 * Checks to see if a RowSet contains a certain number of columns
	 * 
	 * @param result
	 * @param rowSetIdx
	 * @param expectedColCount
	 */
	
	public static void assertColumnCount(String message, ProcedureResult result, int rowSetIdx, int expectedColCount) throws Exception {

		// An out-of-range rowSetIdx throws SQLException rather than failing the assertion.
		assertColumnCount(message, result.getRowSet(rowSetIdx), expectedColCount);
		
	}
	
	/**
	 * Checks to see if a RowSet contains a certain number of columns
	 * 
	 * @param result
	 * @param rowSetIdx
	 * @param expectedColCount
	 */
	
	public static void assertColumnCount(ProcedureResult result, int rowSetIdx, int expectedColCount) throws Exception {

		assertColumnCount(result.getRowSet(rowSetIdx), expectedColCount);
		
	}
	/**
	 * Checks to see if a RowSet contains a certain number of columns
	 * @param message
	 * @param rowSet
	 * @param expectedColCount
	 */
		
	public static void assertColumnCount(String message, RowSet rowSet, int expectedColCount) {
		
		if (rowSet.getColumnCount()!= expectedColCount  )
			fail(message);
		
		return;
		
	}
		
	/**
	 * Tests the value of parameter to see if it is equal to the expected value
	 * @param message 
	 * @param result
	 * @param parmIndex
	 * @param parmValue
	 * @throws Exception
	 */

	public static void assertParameterValue(
			String message, ProcedureResult result, int parmIndex, Object parmValue) throws Exception {

		// The values are compared with equals, so the type must match as well: Integer 5 does not
		// equal Long 5. Asking for an IN parameter throws SQLException, and a null OUT value
		// throws NullPointerException.
		if (!result.getOutParameter(parmIndex).equals(parmValue))
			fail(message);
		
	}
	
	/**
	 * Tests the value of parameter to see if it is equal to the expected value
	 * @param result
	 * @param parmIndex
	 * @param parmValue
	 * @throws Exception
	 */

	public static void assertParameterValue(
			ProcedureResult result, int parmIndex, Object parmValue) throws Exception {
		
		// A null parmValue throws NullPointerException while the message is built.
		assertParameterValue(String.format("Expected parameter %d to equal %s, but was equal to %s", 
				parmIndex, parmValue.toString(),result.getOutParameter(parmIndex)), result, parmIndex, parmValue);
				
	}
	/**
	 * Tests the content of a RowSet to verify whether a particular column
	 * has a particular value.  Fails unless some row meets the criteria.
	 * 
	 * @param message
	 * @param rowSet
	 * @param colName
	 * @param colValue
	 * @throws Exception
	 */
	
	public static void assertHasColumnValue(String message, RowSet rowSet, String colName, Object colValue ) throws Exception {
		
		// Matching is on each value's String form, so colValue should be the text form, such as
		// "5".
		if (rowSet.hasColumnValue(colName, colValue)!=true) 
			fail(message);
		
		return;
		
	}
	
	/**
	 * Tests the content of a RowSet to verify whether a particular column
	 * has a particular value.  Fails unless some row meets the criteria.
	 * @param rowSet
	 * @param colName
	 * @param colValue
	 * @throws Exception
	 */
	public static void assertHasColumnValue(RowSet rowSet, String colName, Object colValue ) throws Exception {
		
		// A null colValue throws NullPointerException while the message is built.
		assertHasColumnValue(String.format("Expected some row to have the value %s in column %s", colValue.toString(), colName), rowSet, colName, colValue);
		
	}
	
	/**
	 * Tests the content of a RowSet to verify whether a particular column
	 * has a particular value.  Fails unless some row meets the criteria.
	 * @param message
	 * @param result
	 * @param rowSetIdx
	 * @param colName
	 * @param colValue
	 * @throws Exception
	 */
	public static void assertHasColumnValue(String message, ProcedureResult result, int rowSetIdx, String colName, Object colValue ) throws Exception {
		
		assertHasColumnValue(message, result.getRowSet(rowSetIdx), colName, colValue);
		
	}
	
	/**
	 * Tests the content of a RowSet to verify whether a particular column
	 * has a particular value.  Fails unless some row meets the criteria.
	 * @param result
	 * @param rowSetIdx
	 * @param colName
	 * @param colValue
	 * @throws Exception
	 */
	public static void assertHasColumnValue(ProcedureResult result, int rowSetIdx, String colName, Object colValue ) throws Exception {
		
		// rowSetIdx starts at 1, and a null colValue throws NullPointerException while the message
		// is built.
		assertHasColumnValue(String.format("Expected some row to have the value %s in column %s", colValue.toString(), colName), result.getRowSet(rowSetIdx), colName, colValue);
		
	}
	


}
