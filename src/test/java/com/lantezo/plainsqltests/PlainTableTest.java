/*
 * Exercises PlainTable on each connection: inserting hand-built RowSets, filtering with a where
 * clause, updating rows through Row.updateRow, reading table metadata, and checking which JDBC
 * statements stay open. suite() seeds JUNITTEST with A from 1 to 9 and commits once before all
 * tests. Most tests then delete and reseed the rows they need, so their sums and maximums do not
 * depend on test order. The update tests contrast a row fetched through a PlainTable with a row
 * fetched by plain SQL. The good-update test works on JUNITTEST2, with key columns PKCOL1 and
 * PKCOL2 and data columns COL3 to COL5.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainTable;
import com.lantezo.plainsql.Row;
import com.lantezo.plainsql.RowSet;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PlainTableTest extends TestCase {
	public ArrayList<PSconnection> connList;
	public static Common common;
	public PSconnection conn;

	public static Test suite() {
		return new TestSetup(new TestSuite(PlainTableTest.class)) {

			@Override
			protected void setUp() throws Exception {
				common = new Common();
				for (PSconnection conn : common.getConnections()) {
					common.rebuildTable(conn);
					conn.doSql("DELETE FROM JUNITTEST");
					// No column list is given, so the values fill the columns in table order: A,
					// B, then C.
					conn.doSql("INSERT INTO  JUNITTEST VALUES(?,?,'hello')", 1,"one");
					conn.doSql("INSERT INTO JUNITTEST VALUES(?,?,'two')", 2,"two");
					// An Integer so that toString builds "i=3" through "i=9"; the loop stops
					// before 10, adding rows A=3 to 9.
					Integer i = 3;
					while (i < 10) {
						conn.doSql("INSERT INTO JUNITTEST  VALUES(?,?,?)", i,"i=" + i.toString(),"i=" + i.toString());
						i++;
					}
					// Commits the seed rows before any test runs, so the suite tearDown's rollback
					// cannot remove them.
					conn.commit();
				}
			}

			@Override
			protected void tearDown() throws Exception {
				for (PSconnection conn : common.getConnections()) {
					conn.rollback();
					conn.close();
				}
			}
		};
	}

	/**
	 * 
	 * Build a dataset by hand and INSERT it into a table
	 * 
	 * @throws Exception
	 */
	public void testTable() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testTable(conn);
		}
	}

	public void _testTable(PSconnection conn) throws Exception {
		// Leaves only A=1 and A=2, so the sums checked below start from a known 3.
		conn.doSql("DELETE FROM  JUNITTEST");
		conn.doSql("INSERT INTO JUNITTEST VALUES(?,?,?)",1,"one","a date");
		conn.doSql("INSERT INTO JUNITTEST VALUES(?,?,?)",2,"two","a date");
		PlainTable pTable = conn.createTable("JUNITTEST");
		// Get an empty row and load it manually
		Row row1 = pTable.emptyrow();
		Row row2 = pTable.emptyrow();
		RowSet rowset = pTable.emptyRowSet();
		// Here A is given as the string "3" while row2 uses the int 4; the sum check below
		// requires both to be stored as numbers.
		row1.put("A", "3");
		row1.put("B", "three");
		row1.put("C", "2006-01-01");
		rowset.addRow(row1);
		conn.getLogger().info(rowset.toString());

		row2.put("A", 4);
		row2.put("B", "four");
		row2.put("C", "2006-10-10");
		rowset.addRow(row2);
		conn.getLogger().info(rowset.toString());
		pTable.insertArray(rowset);
		RowSet rslt = conn.fetchAll("Select SUM(A) AS SUMA FROM JUNITTEST");
		// 1 + 2 + 3 + 4 = 10.
		assertEquals("Sum of A", 10, Integer.parseInt(rslt.getValue(0,"SUMA")));
		RowSet rowset2 = pTable.emptyRowSet();
		rowset2.addRow("A", 5, "B", "five", "C", "five");
		rowset2.addRow("A", 6, "B", "six", "C", "six");
		pTable.insertArray(rowset2);
		rslt = conn.fetchAll("Select SUM(A) AS SUMA FROM JUNITTEST");
		// Adding rows 5 and 6 gives 10 + 5 + 6 = 21.
		assertEquals("Sum of A", 21, Integer.parseInt(rslt.getValue(0,"SUMA")));
		// A later insert with other columns must not reuse the INSERT built for A, B and C.
		Row row7 = new Row();
		row7.put("A", 7);
		row7.put("C", "seven");
		pTable.insertArray(new RowSet(row7));
		// The argument 7 binds to the placeholder, and the only row with A=7 is the one just
		// inserted.
		assertEquals("C of row 7", "seven", conn.fetchAll("SELECT C FROM JUNITTEST WHERE A=?", 7).getValue(0, "C"));
	}

	/**
	 * 
	 * Test tables with a where clause
	 * 
	 * @throws Exception
	 */
	public void testTableWhere() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testTableWhere(conn);
		}
	}

	/**
	 * 
	 * Update a non-table row.
	 * 
	 * @throws Exception
	 */
	public void testBadUpdateRow() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testBadUpdateRow(conn);
		}
	}

	/**
	 * 
	 * Update a a table row in the JUNITTEST2 table.
	 * 
	 * @throws Exception
	 */
	public void testGoodUpdateRow() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testGoodUpdateRow(conn);
		}
	}

	/**
	 * 
	 * Update a a good row
	 * */
	public void _testGoodUpdateRow(PSconnection conn) throws Exception {
		System.out.println("testGoodUpdateRow\n");
		conn.doSql("DELETE FROM JUNITTEST2");
		conn.doSql("INSERT INTO JUNITTEST2 (PKCOL1,PKCOL2,COL3,COL4,COL5) VALUES(?,?,?,?,?)",1,2,1,1,1);
		conn.doSql("INSERT INTO JUNITTEST2 (PKCOL1,PKCOL2,COL3,COL4,COL5) VALUES(?,?,?,?,?)",3,4,2,2,2);
		conn.commit();
		PlainTable table2 = conn.createTable("JUNITTEST2");
		// This row comes from a PlainTable fetch, unlike the row in _testBadUpdateRow; this is the
		// case where updateRow is expected to succeed.
		Row row = table2.fetchAll().getRow(0);
		// The key values are saved so that, after the update, the row found by COL5=99 can be
		// shown to be the same row.
		Integer pKcol1 = row.getInt("PKCOL1");
		Integer pKcol2 = row.getInt("PKCOL2");
		row.setColumn("COL5", 99);
		row.setColumn("COL4", 88);
		row.updateRow();
		conn.commit();
		RowSet updRst = conn.fetchAll("SELECT PKCOL1,PKCOL2 FROM JUNITTEST2 WHERE COL5=99");
		// Exactly one row should match, since the seeded COL5 values are 1 and 2.
		assertEquals(updRst.size(), 1);
		Row updRow = updRst.getRow(0);
		assertEquals(updRow.getInt("PKCOL1").toString(), pKcol1.toString());
		assertEquals(updRow.getInt("PKCOL2").toString(), pKcol2.toString());
	}

	/**
	 * 
	 * Update a a bad row
	 * */
	public void _testBadUpdateRow(PSconnection conn) throws Exception {
		// This row comes from plain conn.fetchAll rather than a PlainTable, so updateRow is
		// expected to throw; any Exception type counts.
		Row row = conn.fetchAll("SELECT * from JUNITTEST").getRow(0);
		row.setColumn("C", "Changed");
		Boolean excpFound = false;
		try {
			row.updateRow();
		} catch (Exception ex) {
			conn.getLogger().info(ex.getMessage());
			excpFound = true;
		}
		assertTrue("Attempt to update non-table row", excpFound);
	}

	/**
	 * 
	 * Fetch table rows filtered by a where clause
	 * */
	public void _testTableWhere(PSconnection conn) throws Exception {
		conn.doSql("DELETE FROM JUNITTEST");
		// Inserts i = 1 to 19 into all three columns.
		for (int i = 1; i < 20; i++) {
			conn.doSql("INSERT INTO JUNITTEST (A,B,C) VALUES(?,?,?)",i,i,i);
		}
		conn.commit();
		// The clause keeps only rows with A from 1 to 9, so the largest A fetched must be 9; any
		// row with A of 10 or more would raise max.
		PlainTable table = conn.createTable("JUNITTEST", "WHERE A<10");
		RowSet rows = table.fetchAll();
		int max = 0;
		for (Row row : rows.getRows()) {
			int current = row.getInt("A");
			if (current > max) {
				max = current;
			}
		}
		assertEquals("WHERE clause filter worked", 9, max);
	}

	/* Building a PlainTable leaves open only the statement that selects its rows */
	public void testClosesSpareStatements() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			List<Statement> prepared = new ArrayList<Statement>();
			// The list collects the statements recorded while the table is built; exactly two are
			// expected.
			PlainTable table = common.recordStatements(conn, prepared).createTable("JUNITTEST");
			assertEquals("statements prepared", 2, prepared.size());
			for (Statement stmt : prepared) {
				// Each statement must be closed, except the one returned by getJdbcStatement,
				// which must stay open.
				assertEquals("closed unless it selects the rows", stmt != table.getJdbcStatement(), stmt.isClosed());
			}
		}
	}

	/* Test the meta data */
	public void testTableMeta() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testTableMeta(conn);
		}
	}

	public void _testTableMeta(PSconnection conn) throws Exception {
		PlainTable table = conn.createTable("JUNITTEST");
		// Expects JUNITTEST to have columns A, B and C in that order and a single-column primary
		// key on A.
		assertEquals("column list count ", 3, table.colcount());
		assertEquals("pk list count", 1, table.getPrimaryKeys().size());
		ArrayList<String> colNames = table.getColumnNames();
		assertEquals("Column name ", colNames.get(0), "A");
		assertEquals("Column name ", colNames.get(1), "B");
		assertEquals("Column name ", colNames.get(2), "C");
		assertEquals("Column name ", table.getPrimaryKeys().get(0),"A");
	}

}
