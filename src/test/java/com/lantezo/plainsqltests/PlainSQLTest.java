/*
 * Runs PlainSql statement tests against every connection returned by the shared Common instance.
 * suite() wraps the tests in a TestSetup, so the JUNITTEST rows A=1/"one" and A=2/"two" are
 * written once per connection before any test runs. After all tests, each connection is rolled
 * back and closed once. Each public test loops over the connections and hands each one to a
 * matching underscore method. The assertions depend on those seeded rows, for example fetching A=1
 * and expecting B to be "one".
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainSql;

import java.sql.SQLException;
import java.util.logging.Logger;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PlainSQLTest extends TestCase {
	/**
	 * Static so that the suite-level setUp in suite() can fill it once and every test instance
	 * JUnit creates per method can read it.
	 */
	static Common common;
    PlainSql stmt;
	Logger  myLog;
	PSconnection conn;

	protected static void _setUp(PSconnection conn) throws Exception {
		common.rebuildTable(conn);
	}

	public static Test suite() {
		return new TestSetup(new TestSuite(PlainSQLTest.class)) {

			@Override
			protected void setUp() throws Exception {
				// TestSetup.setUp runs once before all tests, so common is null for any code that
				// reads it before the suite starts.
				common = new Common();
				for (PSconnection conn : common.getConnections()) {
					common.rebuildTable(conn);
					// Clearing the table first means the two inserts below leave exactly the rows
					// A=1 and A=2 that the fetch tests expect.
					conn.doSql("DELETE FROM JUNITTEST");
					// The trailing arguments bind to the ? placeholders in order, here A=1 and
					// B="one", while C is a literal in the SQL.
					conn.doSql("INSERT INTO JUNITTEST(A,B,C) values(?,?,'NOW')", 1,"one");
					conn.doSql("INSERT INTO JUNITTEST(A,B,C) values(?,?,'Now')", 2,"two");
				}
			}

			@Override
			protected void tearDown() throws Exception {
				for (PSconnection conn : common.getConnections()) {
					// Runs once after every test has finished, discarding whatever the connection
					// has not committed before closing it.
					conn.rollback();
					conn.close();
				}
			}
		};
	}
	
	
	@Override
	protected void tearDown() throws Exception {
		// Runs after each test method, unlike the suite-level tearDown, which runs once for the
		// whole suite.
		conn = null;
	}

	public void testBindList() {
	}

	public void testColcount() {
	}

	public void testColInt() {
	}

	public void testColnames() {
	}

	public void testColString() {
	}

	/**
	 * Test method for {@link PlainSql#execute()}.
	 */
	public void testExecute() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testExecute(conn);
		}
	}

	public void _testExecute(PSconnection conn) throws Exception {
		stmt = conn.createSql("SELECT * FROM JUNITTEST ORDER BY a");
		assertNotNull(stmt);
		assertTrue(stmt.execute());
	}

	/**
	 * 
	 * Test method for {@link PlainSql#execute(Object[])}.
	 */
	public void testExecuteArgs() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testExecuteArgs(conn);
		}
	}

	public void _testExecuteArgs(PSconnection conn) throws Exception {
		// The single argument 1 binds to the placeholder, so only the seeded A=1 row matches.
		assertTrue(conn.createSql("Select * from JUNITTEST Where a=?").execute(1));
	}

	public void testExecuteObjectArray() {
	}

	/**
	 * Test method for {@link PlainSql#fetchAll()}.
	 */
	public void testfetchAll() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testfetchAll(conn);
		}
	}

	public void _testfetchAll(PSconnection conn) throws Exception {
		PlainSql stmt = conn.createSql("Select * from JUNITTEST Where a=?");
		assertTrue(stmt.execute(1));
		// Row 0 of the fetched set is the A=1 row inserted in setUp, whose B column holds "one".
		assertEquals("one", stmt.fetchAll().getRow(0).get("B").toString());
	}

	public void testFetchall() {
	}

	public void testFetchone() {
	}

	/**
	 * Test method for {@link PlainSql#getRsMetaData()}.
	 */
	public void testMeta() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testMeta(conn);
		}
	}

	public void _testMeta(PSconnection conn) throws Exception {
		// The drop sits in a try because JUNITTEST2 may not exist yet, and the resulting
		// SQLException is ignored.
		try {
			conn.doSql("DROP TABLE JUNITTEST2");
		} catch (SQLException x) {
			// No table
		}
		conn.doSql("create table JUNITTEST2 (XXX int)");
		conn.createSql("INSERT into JUNITTEST2 values(?)").execute(99);
		PlainSql stmt = conn.createSql("Select * from JUNITTEST2");
		stmt.execute();
		// Metadata is read after execute(), and column numbers start at 1 as in JDBC, so 1 is the
		// only column, XXX.
		assertEquals(stmt.getRsMetaData().getColumnName(1), "XXX");
		// Dropping the table at the end lets the next connection in testMeta create it again from
		// scratch.
		conn.doSql("DROP TABLE JUNITTEST2");
	}

	public void testNextrow() {
	}

	public void testRepeatFetch() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			_testRepeatFetch(conn);
		}
	}

	public void _testRepeatFetch(PSconnection conn) throws Exception {
		// Selects a constant aliased HI, so row 0 holds "hi" as long as a row with A=1 exists.
		PlainSql stmt = conn.createSql("Select 'hi' HI FROM JUNITTEST WHERE A=1");
		assertEquals("First fetch match", "hi", stmt.fetchAll().getValue(0, "HI"));
		// fetchAll is called a second time without an execute in between, and the test expects the
		// same value back again.
		assertEquals("First fetch match", "hi", stmt
				.fetchAll().getValue(0, "HI"));
	}

}
