/*
 * Tests StmtCache, built here with the arguments (10,5), by filling it with PlainSql statements
 * created on each of Common's connections. The suite setup rebuilds JUNITTEST on every connection
 * with one committed row where A=1, so the "WHERE A=1" queries each return one row. The per-test
 * setUp resets the connections. Entries are looked up by their exact SQL text. Callers check
 * isCached and then either add a new statement or get the cached one. The tests check the element
 * count, the position of an entry after get, and reuse of a cached statement.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainSql;
import com.lantezo.plainsql.StmtCache;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class StmtCacheTest extends TestCase {
	private StmtCache s;
	public static Common common;

	public static Test suite() {
		return new TestSetup(new TestSuite(StmtCacheTest.class)) {
			
			@Override
			protected void setUp() throws Exception {
				common=new Common();		
				for (PSconnection connection : common.getConnections()) {
					common.rebuildTable(connection);
					connection.doSql("INSERT INTO JUNITTEST (A,B,C) VALUES(1,'one','one')");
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

	public void testStmtCache() throws Exception {
		for (PSconnection _connection : common.getConnections()) {
			_testStmtCache(_connection);
		}
	}

	public void _testStmtCache(PSconnection con) throws Exception {
		 // s is reassigned for each connection, so every connection starts with an empty cache.
		 s=new StmtCache(10,5);
		 assertEquals(s.getElements(),0);
	}

	public void testAdd() throws Exception {
		for (PSconnection _connection : common.getConnections()) {
			_testAdd(_connection);
		}
	}

	public void _testAdd(PSconnection con) throws Exception {
		s=new StmtCache(10,5);
		
		for (int i = 0; i < 4 ; i++) {
			String sql="SELECT " + i;
			PlainSql plsql=con.createSql(sql);
			// add happens only when isCached is false for this exact text, so no key is added
			// twice.
			if (!s.isCached(sql)){
				s.add(plsql);
			}
			plsql.close();
		}
		// Four distinct strings, "SELECT 0" to "SELECT 3", stay below the limit of 10, so all four
		// are expected to remain.
		assertEquals(4,s.getElements());
	}
	
	public void testAdd2() throws Exception {
		for (PSconnection _connection : common.getConnections()) {
			_testAdd2(_connection);
		}
	}
	/**
	 * Runs before each test method, after the suite setUp has created common.
	 */
	@Override
	public void setUp() throws Exception {
		common.resetConnections();
	}

	public void _testAdd2(PSconnection con) throws Exception {
		s=new StmtCache(10,5);
		
		for (int i = 0; i < 14 ; i++) {
			String sql="SELECT " + i;
			PlainSql plsql=con.createSql(sql);
			if (!s.isCached(sql)){
				s.add(plsql);
			}
			plsql.close();
		}
		// Fourteen distinct strings against a first argument of 10 should still leave 10 entries,
		// so that argument is treated as the upper bound on elements.
		assertEquals(10,s.getElements());
	}

	public void _testDisplay(PSconnection con) {
		s=new StmtCache(10,5); 

	}

	public void _testIsCached(PSconnection con) {
		
	}

	public void testGet() throws Exception {
		for (PSconnection _connection : common.getConnections()) {
			_testGet(_connection);
		}
	}

	public void _testGet(PSconnection con) throws Exception {
		s=new StmtCache(10,5);
		
		for (int i = 0; i < 10 ; i++) {
			String sql="SELECT " + i + " FROM JUNITTEST WHERE A=1";
			PlainSql plsql=con.createSql(sql);
			if (!s.isCached(sql)){
				s.add(plsql);
			}
			plsql.close();
		}
		String sql="SELECT " + 0 + " FROM JUNITTEST WHERE A=1";
		assertTrue(s.isCached(sql));
		// A smaller position means the entry is nearer the top of the queue, so one get should
		// lower the value from i to j.
		int i=s.position(sql);
		s.get(sql);
		int j=s.position(sql);
		assertTrue("SQL should have moved up Q",j<i);
		con.getLogger().fine(String.format("1=%d,2=%d\n",i,j));
		assertEquals(10,s.getElements());
		// Ten more gets of the same text are expected to move it all the way to position 0.
		for (int ii = 0; ii < 10; ii++) {
			s.get(sql);
		}
		assertEquals(0,s.position(sql)); // a little brittle: expects the top of the queue
	}

	public void testCachedExec() throws Exception {
		for (PSconnection _connection : common.getConnections()) {
			_testCachedExec(_connection);
		}
	}

	public void _testCachedExec(PSconnection con) throws Exception {
		s=new StmtCache(10,5);
		
			String sql="SELECT 43 AS X  FROM JUNITTEST WHERE A=1";
			PlainSql plsql=con.createSql(sql);
			s.add(plsql);
			// The statement is executed once directly, and the object returned by get must then
			// run again and give X=43.
			plsql.fetchAll();
			assertEquals("Cached fetch worked",43,Integer.parseInt(s.get(sql).fetchAll().getValue(0, "X")));
		
	}

	public void testHitRate() throws Exception {
		for (PSconnection _connection : common.getConnections()) {
			_testHitRate(_connection);
		}
	}

	public void _testHitRate(PSconnection con) throws Exception {
		
		s=new StmtCache(10,5);
		
		for (int i = 0; i < 20 ; i++) {
			String sql="SELECT " + i + " FROM JUNITTEST WHERE A=1";
			PlainSql plsql=con.createSql(sql);
			if (!s.isCached(sql)){
				s.add(plsql);
			}
			plsql.close();
		}
		for (int i = 0; i < 20 ; i++) {

			// The added " AS NUM" makes these strings differ from those of the first loop, so no
			// entry from the first loop matches. For example, at i=7, x is 3, and the text for 3
			// was added at i=3, so the half-i lookup can hit the cache if it has not been evicted.
			String sql="SELECT " + i + " AS NUM" + " FROM JUNITTEST WHERE A=1";
			PlainSql plsql;
			if (s.isCached(sql)) {
				plsql=s.get(sql);
			} else {
				plsql=con.createSql(sql);
				s.add(plsql);
			}
			assertEquals("correct result from fetch",Integer.parseInt(plsql.fetchAll().getValue(0,"NUM")),i);
			int x=i/2;
			sql="SELECT " + x + " AS NUM" + " FROM JUNITTEST WHERE A=1";
			if (s.isCached(sql)){
				plsql=s.get(sql);
			} else {
				plsql=con.createSql(sql);
				s.add(plsql);
			}
			assertEquals("correct result from (half i)fetch",Integer.parseInt(plsql.fetchAll().getValue(0,"NUM")),x);

		}
	}

}
