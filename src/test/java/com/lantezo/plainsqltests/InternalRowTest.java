/*
 * Checks that a row read through a RowSet gives the same column values whether it is taken as an
 * InternalRow or as a Row, on each connection that Common opens. A TestSetup wrapper builds Common
 * once for the whole suite. It rebuilds JUNITTEST on every connection and commits nine rows before
 * any test runs. After the suite, tearDown rolls back and closes every connection.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.InternalRow;
import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.Row;
import com.lantezo.plainsql.RowSet;

import java.sql.SQLException;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class InternalRowTest extends TestCase {

  public PSconnection conn ;
  public static Common common;
  
  public static Test suite() {
    TestSetup setup = new TestSetup(new TestSuite(InternalRowTest.class)) {
        protected void setUp() throws Exception{
          common = new Common();
          // Do setup once for all tests
          // Rebuild table on all platforms
           for (PSconnection conn:common.getConnections()){
          common.rebuildTable(conn);
          conn.doSql("DELETE FROM JUNITTEST");
          conn.doSql("INSERT INTO  JUNITTEST VALUES(?,?,'hello')",1,"one");
          conn.doSql("INSERT INTO JUNITTEST VALUES(?,?,'two')",2,"two");
          // Rows with A from 3 to 9 hold "i=" plus the number in both B and C, so A=4 gives
          // B="i=4". With the two rows above, the table has nine rows.
          for (Integer a = 3;a<10;a++){
            conn.doSql("INSERT INTO JUNITTEST  VALUES(?,?,?)",
                a,"i=".concat(a.toString()),"i=".concat(a.toString()));
          }
          conn.commit();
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
  // Do we get consistent results from InternalRow and Row?
  public void testInternalRow() throws SQLException{
     for (PSconnection conn:common.getConnections()){
       _testInternalRow(conn);
     }
  }
  
  public void _testInternalRow(PSconnection conn) throws SQLException{    
    RowSet rs=conn.fetchAll("SELECT * FROM JUNITTEST WHERE A=1");
    InternalRow ir=rs.get(0);
    Row r = rs.getRow(0);
    conn.getLogger().info("InternalRow ir="+ir.toString());
    conn.getLogger().info("Row r="+r.toString());
    assertEquals("one",r.getValue("B"));
    // A second Row, built from the InternalRow, must give the same B value as the Row that the
    // RowSet returned directly.
    Row r2 = ir.getRow();
    assertEquals(r.getValue("B"),r2.getValue("B"));
  }

}
