/*
 * Tests stored-procedure calls made through PlainProc and ProcedureResult, but only on connections
 * whose getRdbmsName is "MySQL"; every test skips the other connections. Before all tests, suite()
 * creates and fills junitproc1t and installs junitProc1 from the named statements dropProc1 and
 * createProc1 in sqlfile.xml. The tests check the number of result sets, their columns and rows,
 * and the OUT parameter value, both directly and through SpTestCase assertions. Calling junitProc1
 * with "ping" is expected to give two result sets and an OUT value of 4, matching the four "ping"
 * rows seeded here.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainProc;
import com.lantezo.plainsql.PlainSql;
import com.lantezo.plainsql.ProcedureResult;
import com.lantezo.plainsql.RowSet;
import com.lantezo.plainsql.SpTestCase;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ProcResultTest extends TestCase {
	protected static Common common;

	public static Test suite() {
		return new TestSetup(new TestSuite(ProcResultTest.class)) {

			@Override
			protected void setUp() throws Exception {
				common = new Common();
				for (PSconnection conn : common.getConnections()) {
					// Install the procedure in the MySQL database
					if (conn.getRdbmsName().equals("MySQL")) {
						try {
							// Make the tables
							conn.getLogger().info("Create tables");
							conn.doSql("DROP table IF EXISTS junitproc1t");
							conn.doSql("CREATE table junitproc1t (col1 varchar(5),col2 int,col3 int)");
							// One prepared statement is reused for six inserts: four "ping" rows
							// with col2 from 1 to 4, and two "pong" rows.
							PlainSql stSql = conn.createSql("INSERT INTO junitproc1t (col1,col2,col3) VALUES(?,?,?)");
							stSql.execute("ping", 1, 5);
							stSql.execute("ping", 2, 6);
							stSql.execute("ping", 3, 7);
							stSql.execute("ping", 4, 8);
							stSql.execute("pong", 1, 9);
							stSql.execute("pong", 2, 4);
							conn.commit();
							// Make the procs
							conn.getLogger().info("Create procs");
							// This runs inside the try, so an SQLException from the drop, or from
							// any table step before it, is logged and setup continues.
							conn.createSql("sqlfile.xml", "dropProc1").execute();

						}
						// Ignore if table does not exist exceptions
						catch (SQLException xx) {
							conn.getLogger().info(xx.getMessage());
						}
						// This runs outside the try, so a failure to create the procedure
						// propagates and fails the suite setup.
						conn.createSql("sqlfile.xml", "createProc1").execute();
					}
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {

	}

	/**
	 * Tests the procedure result
	 * 
	 * @throws Exception
	 */
	public void testGetResult() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			// Only test on MySQL
			if (conn.getRdbmsName().equals("MySQL")) _testGetResult(conn);
		}
	}

	/**
	 * Tests the assert routines
	 * 
	 * @throws Exception
	 */
	public void testUnitTest() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			// Only test on MySQL
			if (conn.getRdbmsName().equals("MySQL")) _testUnitTest(conn);
		}
	}

	/**
	 * A procedure with a side effect and a result set runs once per call
	 * 
	 * @throws Exception
	 */
	public void testRunsOnce() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			// Only test on MySQL
			if (conn.getRdbmsName().equals("MySQL")) _testRunsOnce(conn);
		}
	}

	public void _testRunsOnce(PSconnection conn) throws Exception {
		conn.doSql("DROP TABLE IF EXISTS junitvisits");
		conn.doSql("DROP PROCEDURE IF EXISTS junitLogVisit");
		conn.doSql("CREATE TABLE junitvisits (who varchar(20))");
		// The procedure inserts a row, returns all rows as a result set, and counts them into
		// pcount; if the call ran twice, both the table and the count would hold 2.
		conn.doSql("CREATE PROCEDURE junitLogVisit(IN pwho VARCHAR(20), OUT pcount INT) BEGIN "
				+ "INSERT INTO junitvisits VALUES (pwho); SELECT who FROM junitvisits; "
				+ "SELECT COUNT(*) INTO pcount FROM junitvisits; END");
		// "ann" binds to pwho, and 0 fills the OUT position.
		ProcedureResult rslt = conn.executeProc("junitLogVisit", "ann", 0);
		assertEquals("rows inserted", 1, conn.fetchAll("SELECT who FROM junitvisits").size());
		// Index 1 is the first result set, as in _testUnitTest, where 1 and 2 name the two sets;
		// OUT parameter 2 is the second call argument.
		assertEquals("rows returned", 1, rslt.getRowSet(1).size());
		assertEquals("OUT count", 1, rslt.getOutParameter(2));
	}

	/**
	 * Building a PlainProc leaves open no statement other than its callable statement
	 * 
	 * @throws Exception
	 */
	public void testClosesSpareStatements() throws Exception {
		for (PSconnection conn : common.getConnections()) {
			// Only test on MySQL
			if (conn.getRdbmsName().equals("MySQL")) _testClosesSpareStatements(conn);
		}
	}

	public void _testClosesSpareStatements(PSconnection conn) throws Exception {
		List<Statement> prepared = new ArrayList<Statement>();
		PlainProc proc = common.recordStatements(conn, prepared).createProc("junitProc1");
		// Building the proc is expected to prepare three statements, of which only the callable
		// one stays open.
		assertEquals("statements prepared", 3, prepared.size());
		for (Statement stmt : prepared) {
			assertEquals("closed unless it is the call", stmt != proc.getCallableStatement(), stmt.isClosed());
		}
	}

	public void _testUnitTest(PSconnection conn) throws Exception {
		ProcedureResult rslt = conn.executeProc("junitProc1", "ping",
				new Integer(0));
		// The "ping" call should yield two result sets, and parameter 2 should hold 4, one for
		// each seeded "ping" row.
		SpTestCase.assertRowSetCount(rslt, 2);
		SpTestCase.assertParameterValue("Output parameter should be equal to 4",rslt, 2, 4);
		SpTestCase.assertColumnCount( "There should be 2 columns in first result",rslt, 1, 2);
		SpTestCase.assertHasColumn( rslt, 1, "col1");
		SpTestCase.assertHasColumn( rslt, 2, "col3");
		// The first set carries the "ping" rows in col1, and the second set carries the "pong"
		// rows.
		SpTestCase.assertHasColumnValue( rslt, 1, "col1", "ping");
		SpTestCase.assertHasColumnValue( rslt, 2, "col1", "pong");
	}

	public void _testGetResult(PSconnection conn) throws Exception {
		PlainProc proc = conn.createProc("junitProc1");
		Integer outCount = new Integer(0);
		// outCount is passed as an argument, and the OUT value is read back from
		// getParameterValues rather than from this variable.
		ProcedureResult rslt = proc.executeProc("ping", outCount);
		conn.getLogger().info("outCount=" + outCount);
		// getParameterValues is a list indexed from 0, so get(1) is the second parameter, the OUT
		// value.
		int outInt = Integer.parseInt(rslt.getParameterValues().get(1).toString());
		conn.getLogger().info(rslt.getRowSets().toString());
		ArrayList<RowSet> resultSets = rslt.getRowSets();
		assertEquals("There are two result sets", 2, resultSets.size());
		RowSet firstSet = resultSets.get(0);
		assertEquals("OUT variable =4", 4, outInt);
		assertEquals("four rows in first set", 4, firstSet.size());
		assertEquals("There are two columns", 2, firstSet.getColumnNames().size());
		RowSet secondSet = resultSets.get(1);
		// The second set has three columns and two rows, which fits the two seeded "pong" rows.
		assertEquals("2nd result set has 3 columns", 3, secondSet.getColumnNames().size());
		assertEquals("There are two rows ", 2, secondSet.size());
	}

}
