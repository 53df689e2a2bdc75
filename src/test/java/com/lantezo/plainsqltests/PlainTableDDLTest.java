/*
 * Builds a table named PSDDLTEST through PlainTableDDL on each connection, fills it with
 * PlainTable.insertArray, reads it back, and checks that its two-column primary key rejects a
 * repeated row. The suite setUp only creates the shared Common instance. The suite tearDown rolls
 * back and drops the table, ignoring any failure to drop it.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainTable;
import com.lantezo.plainsql.PlainTableDDL;
import com.lantezo.plainsql.RowSet;

import java.sql.SQLException;
import java.util.ArrayList;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PlainTableDDLTest extends TestCase {
	public ArrayList<PSconnection> connList;
	public static Common common;
	public PSconnection conn;

	public void testPlainTableDDL() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testPlainTableDDL(conn);
		}
	}

	public void _testPlainTableDDL(PSconnection conn) throws Exception {
		PlainTableDDL ddl = conn.createTableDDL("PSDDLTEST");
		ddl.addColumn("COL_A", "INTEGER NOT NULL");
		ddl.addColumn("COL_B", "VARCHAR(100 ) NOT NULL");
		ddl.addColumn("COL_C", "FLOAT");
		// The key spans COL_A and COL_B together, so inserting (1,"one") a second time repeats an
		// existing key.
		ddl.primaryKey("COL_A,COL_B");
		ddl.execDDL();
		PlainTable table = conn.createTable("PSDDLTEST");
		RowSet rowset = table.emptyRowSet();
		// addRow takes alternating column names and values, here three pairs per row.
		rowset.addRow("COL_A", new Integer(1), "COL_B", "one", "COL_C",new Double(3.14159));
		rowset.addRow("COL_A", new Integer(2), "COL_B", "two", "COL_C",new Double(3.14159));
		table.insertArray(rowset);
		// Fetch the first row
		assertEquals(conn.fetchAll("SELECT * FROM PSDDLTEST ORDER BY COL_A")
						.getValue(0, "COL_B").toString(), "one");
		// Inserting again should cause a duplicate primary key excpetion
		boolean excepOk = false;
		try {
			// These values match the first row inserted above, so the database must reject them
			// with an SQLException; any other exception type fails the test.
			conn.doSql("INSERT INTO PSDDLTEST (COL_A,COL_B,COL_C) VALUES(?,?,?)",1,"one",3.14159);
		} catch (SQLException ex) {
			conn.getLogger().fine(ex.getMessage());
			excepOk = true;
		}
		assertTrue("Should raise a duplicate key exception here",excepOk);
	}

	public static Test suite() {
		return new TestSetup(new TestSuite(PlainTableDDLTest.class)) {

			@Override
			protected void setUp() throws Exception {
				common = new Common();
			}

			@Override
			protected void tearDown() throws Exception {
				for (PSconnection conn : common.getConnections()) {
					conn.rollback();
					// Drop PSDDLTEST
					try {
						// The drop runs on each connection, and its SQLException is swallowed so
						// that closing still happens when the table is absent.
						conn.doSql("DROP TABLE PSDDLTEST");
					} catch (SQLException ex) {
						// Do nothing if the lack of table causes an exception
					}
					conn.close();
				}
			}
		};
	}

}
