/*
 * Checks that the Row returned by PlainSql.fetchOne holds the selected columns and values, on
 * every connection that Common supplies. A suite-level TestSetup prepares JUNITTEST once on each
 * connection with two committed rows, (1,"one","hello") and (2,"two","two"), and at the end rolls
 * back and closes every connection. Each public test loops over the connections and hands each one
 * to a helper, so a failing assertion on one connection ends that test before the later
 * connections run.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainSql;
import com.lantezo.plainsql.Row;

import java.util.logging.Level;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class RowTest extends TestCase {
	public static Common common;
	public Row myRow;
	public static PlainSql mySQL;

	public static Test suite() {
		return new TestSetup(new TestSuite(RowTest.class)) {
			
			@Override
			protected void setUp() throws Exception {
				common=new Common();
				for (PSconnection connection : common.getConnections()) {
					connection.setLogLevel(Level.ALL);
					// The DELETE after the rebuild leaves only the two rows inserted next, which
					// both helpers rely on.
					common.rebuildTable(connection);
					connection.doSql("DELETE FROM JUNITTEST");
					// The first two values are bound parameters while C is a literal, so binding
					// and literals are both used.
					connection.doSql("INSERT INTO  JUNITTEST VALUES(?,?,'hello')", 1,"one");
					connection.doSql("INSERT INTO JUNITTEST VALUES(?,?,'two')", 2,"two");
					mySQL=connection.createSql("Select A,B,C FROM JUNITTEST");
					mySQL.execute();	
					connection.commit();
				}	
			}
			@Override
			protected void tearDown() throws Exception {
				for (PSconnection connection : common.getConnections()) {
					connection.rollback();
					connection.close();
				}
			}
		};
	}
	public void testPutColumn() {
		
	}

	public void testRow() {
		
	}

	public void testFetchOne1() throws Exception {
		for (PSconnection _connection : common.getConnections()) {
			_testFetchOne1(_connection);
		}
	}
	public void testFetchOne2() throws Exception {
		for (PSconnection _connection : common.getConnections()) {
			_testFetchOne2(_connection);
		}
	}

	
	public void _testFetchOne1(PSconnection con) throws Exception {
		PlainSql s=con.createSql("SELECT A,B,C FROM JUNITTEST");
		s.execute();
		// nextRow has to move to the first row before fetchOne reads it.
		s.nextRow();
		Row r=s.fetchOne();
		con.getLogger().fine("log level=" + con.getLogger().getLevel()) ;
		con.getLogger().fine("row keyset=" + r.keySet()) ;
		assertTrue(r.containsKey("A"));
		assertTrue(r.containsKey("B"));
		assertTrue(r.containsKey("C"));
		// The count of three matches the three columns named in the SELECT list.
		assertEquals(r.size(),3);
		s.close();
	}
	public void _testFetchOne2(PSconnection c) throws Exception {
		PlainSql s=c.createSql("SELECT A,B,C FROM JUNITTEST ORDER BY A");
		s.execute();
		while (s.nextRow()){
			Row r=s.fetchOne();
			c.getLogger().fine("row=" + r) ;
			// A is compared through its string form, so the check does not depend on which numeric
			// Java type the driver returns.
			if (r.get("A").toString().equals("1")){
				assertEquals(r.get("B"),"one");	
			} else {
				assertEquals(r.get("B"),"two");
			}
		}
		s.close();
		
	}

	public void testGetObject() {
		
	}

	public void testGetString() {
		
	}

	public void testGetRowSet() {
		
	}

	public void testSetRowSet() {
		
	}

}
