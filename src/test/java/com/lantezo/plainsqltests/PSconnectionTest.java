/*
 * Tests PSconnection's doSql, fetchAll and createSql on each connection that Common opens. The
 * suite wrapper builds Common once. It then drops and recreates JUNITTEST, with no primary key, on
 * every connection. Each test method loops over the connections and calls a helper that does the
 * work for one database. Table contents carry over from test to test, so helpers that count rows
 * empty the table first.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;

import java.sql.SQLException;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PSconnectionTest extends TestCase {



  protected static Common common;


  public static Test suite() {
    TestSetup setup = new TestSetup(new TestSuite(PSconnectionTest.class)) {
        protected void setUp() throws Exception{
          common = new Common();

          // Recreate the table on each database for each test
          for (PSconnection conn:common.getConnections()){
          // A failed drop is swallowed, for example when the table does not exist yet, so the
          // CREATE still runs.
          try{
            conn.doSql("DROP TABLE JUNITTEST");
          }
          catch(SQLException e){}
          conn.doSql("CREATE TABLE JUNITTEST (A int,B varchar(30),C VARCHAR(20))");
          }
        }
        protected void tearDown() throws Exception {
        	for (PSconnection conn:common.getConnections()){
        		// Rollback and close all connections.
        		conn.rollback();
        		conn.close();
        	}
        }

    };
    return setup;
  }



  /**
   * Per-test setup is empty. All setup happens once in the suite wrapper, which is why rows left
   * by one test are still present in the next.
   */
  protected void setUp() throws Exception {
  }

//  Try do do_sql with no bound parameters
  public void testDoSql()throws Exception{
    for (PSconnection conn:common.getConnections()){
      _testDoSql(conn);
    }
  }

  public void testFetchNone() throws Exception{
    for (PSconnection conn:common.getConnections()){
      _testFetchNone(conn);
    }
  }

  public void testfetchAll() throws Exception{
    for (PSconnection conn:common.getConnections()){
      _testfetchAll(conn);
    }
  }

  public void testDoSQLBinds() throws Exception{
    for (PSconnection conn:common.getConnections()){
      _testDoSQLBinds(conn);
    }
  }
  
  public void testXmlFile() throws Exception{
    for (PSconnection conn:common.getConnections()){
      _testXmlFile(conn);
    }
  }
  
  public void _testXmlFile(PSconnection conn) throws Exception{
    boolean found=false;  
	try {
      conn.createSql("sqlfile.xml","test1");
    } catch (SQLException e){
      found = true;
    }
    // found is not reset before the second attempt. This check only holds because the first
    // attempt must leave it false, or this assertion would already have failed.
    assertFalse("test1 found",found);
    try {
      conn.createSql("sqlfile.xml","junky");
    } catch (SQLException e){
      found = true;
    }
    assertTrue("junky not found",found);
    // The text is two CDATA lines, so the line break between them reaches the handler on its own.
    assertEquals("countLines runs",1,conn.createSql("sqlfile.xml","countLines").fetchAll().size());
    
  }

  public void _testDoSql(PSconnection conn) throws Exception{
    try {
      conn.doSql("DROP TABLE JUNITTEST");
    }
    catch(SQLException e){}
    
    // A CREATE changes no rows, so the returned count is only required to be zero or below.
    assertTrue("DoSQL create table returns <=0",
        conn.doSql("CREATE TABLE JUNITTEST (A int,B varchar(30),C VARCHAR(20))")
        <=0);
  }

  public void _testFetchNone(PSconnection conn) throws Exception{
    // Empties the table itself, as other tests leave rows in it.
    conn.doSql("DELETE FROM JUNITTEST");
    assertEquals("No rows returned ",0,conn.fetchAll("SELECT * FROM JUNITTEST").size());
  }

  public void _testfetchAll(PSconnection conn) throws Exception{
	// Reuses the bind test to leave exactly rows A=1 and A=2 in the table, then reads B of row 1
	// back through a bound SELECT.
	_testDoSQLBinds(conn);
    assertEquals(conn.fetchAll("Select * from JUNITTEST WHERE A=?",1).getValue(0,"B"),"one");
    conn.commit();
}

  public void _testDoSQLBinds(PSconnection conn) throws Exception {
    conn.doSql("DELETE FROM JUNITTEST");
    assertEquals("DoSQL insert row returns 1",
        conn.doSql("INSERT INTO JUNITTEST(A,B,C) values(?,?,'NOW')",1,"one"),1);
    conn.doSql("INSERT INTO JUNITTEST(A,B,C) values(?,?,'NOW')",2,"two");
    // The UPDATE has no WHERE clause, so it touches every row. The DELETE at the start of the
    // helper makes the count exactly 2, whatever earlier tests left behind.
    assertEquals("DoSQL update returns 2",
        conn.doSql("UPDATE JUNITTEST SET C='THEN'"),2);
  }
  protected void tearDown() throws Exception {
  }

}
