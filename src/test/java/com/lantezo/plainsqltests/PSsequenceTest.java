/*
 * Checks that two sequences created on the same name from one connection give disjoint ranges, and
 * that the second hands out consecutive values. Setup only builds Common. tearDown rolls back and
 * closes every connection it opened.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PSsequence;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PSsequenceTest extends TestCase {

  public static Common common;
  
  public static Test suite() {
    TestSetup setup = new TestSetup(new TestSuite(PSsequenceTest.class)) {
        protected void setUp() throws Exception{
        	 common = new Common();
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


  public void testConstructor() throws Exception {
    for (PSconnection conn:common.getConnections()){
      _constructorTest(conn);
    }
  }

  public void _constructorTest(PSconnection conn) throws Exception {
    
    PSsequence s1 = conn.createSequence("QS_CUSTOMERS");
    PSsequence s2 = conn.createSequence("QS_CUSTOMERS");
    // Make sure the sequences don't overlap
    long x = s1.getHighValue();
    long y = s2.getLowValue();
    long z = 0;
    z = s2.getNext(); 
    // s1's highest value must be below s2's lowest, so the two ranges share no number.
    assertTrue("No overlap between two sequences", x < y);
    // Values from the second sequence must be consecutive
    for (int i = 1 ; i <= s2.getBatchSize() + 10; i++){
      long h = s2.getNext();
      assertEquals("Gap in generated sequence", h, z + 1);
      z = h;
    }

  }

}
