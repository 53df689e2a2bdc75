package com.lantezo.plainsql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fixed-size statement cache. The map holds the statements and the list holds their sql in slot
 * order. Slot 0 is the most favoured and the last slot is the one evicted.
 */
public class StmtCache {
	private HashMap<String,PlainSql> statementCache; // Stores PlainSql keyed by sql text
	private ArrayList<String> statementLRU; // Stores the sql of the statement in LRU oder
	private int cachesize; // maximum number of entries
	private int elements; // current number of entries
	private int hits = 0;  // total cache hits 
	private int misses = 0;  // total cache misses
	private int insertionPoint; // position where new entries are added

	public StmtCache(int size,int insertPoint){
		cachesize=size;
		insertionPoint=insertPoint;
		this.statementCache=new HashMap<String,PlainSql>();
		this.statementLRU=new ArrayList<String>();
		// Pre-fills every slot so get and set by index work from the start. add treats a
		// zero-length slot as vacant.
		for (int i=0;i<size;i++){
			statementLRU.add(""); // fill the LRU with empty slots
		}
		this.elements = 0;
	}
  // Add an statement
	public void add(PlainSql node){
		statementCache.put(node.getSql(),node);
		// Until elements reaches insertionPoint, new sql goes to slot 0. E.g. with insertionPoint
		// 5: at 2 entries it goes to slot 0, at 5 entries to slot 5, and slots 0 to 4 are left
		// untouched.
		int here=insertionPoint>elements?0:insertionPoint;
		if  (statementLRU.get(here).length() >0){
			makeRoom(here);
		}
		statementLRU.set(here,node.getSql());
		elements++;
	}
	// Remove an entry
	private void clearEntry(int position){
		String sql=statementLRU.get(position);
		// elements only drops if the slot's sql is actually in the map.
		if (statementCache.containsKey(sql)){
			statementCache.remove(statementLRU.get(position));
			elements--;
		}
	}
	// Display cache contents
	public void display(){
		int index;
		if (!statementLRU.isEmpty()){
			Iterator<String> iter=statementLRU.iterator();
			index=0;
			System.out.println("Contents of statementLRU:");
			while (iter.hasNext()){
				System.out.printf("%d\t%s\n",index,iter.next());
				index++;
			}
		}

		if (!statementCache.isEmpty()){
			System.out.println("Contents of statementCache:");
			for (String key:statementCache.keySet()){
				System.out.printf("%s\t%s\n",key,statementCache.get(key).getSql());
			}
		}
		System.out.printf("hits: %d misses: %d \n",hits,misses);
	}
	// return an entry
	public PlainSql get(String key){
		PlainSql ps=statementCache.get(key); // This doesn't throw an error if the key isn't cached
		ps.executed=false; // so we know the statement hasn't been used for this execution
		promote(key); // Move the statement one place down in the LRU
		return ps;
	}
	// Test if entry is in cache
	public boolean isCached(String key){
		boolean b=false;
		// Every call counts as a hit or a miss, so call it once per lookup to keep the totals
		// meaningful.
		if (statementCache.containsKey(key)){
			b=true;
			hits++;
		} else {
			misses++;
		}
		return b;
	}
	// Remove the last entry and shift the others up
	private void makeRoom(int from){
		// Eviction must run before the shift, which overwrites the last slot and would otherwise
		// leave its statement in the map. E.g. slots [a,b,c] with from 0: c is removed, the slots
		// become [a,a,b], and add then overwrites slot 0.
		clearEntry(cachesize-1);
		for (int i = cachesize-1;i>from;i--){
			statementLRU.set(i, statementLRU.get(i-1));
		}
	}
	// get position for statement
	public int position(String sql){
		// Gives -1 when the sql is in no slot.
		int pos=-1;
		if (statementLRU.contains(sql)){
			pos=statementLRU.indexOf(sql);
		}
		return pos;
	}
	// Swap statement with the one immediately before it
	private void promote(String key) {
		// Only swaps with the lower index, so a statement fetched often drifts toward slot 0 and
		// away from the evicted last slot.
		int pos=statementLRU.indexOf(key);    
		if (pos > 0 ){
			String k1=statementLRU.get(pos-1);
			statementLRU.set(pos-1, key);
			statementLRU.set(pos, k1);
		}
	}
	// Getters and setters
	public int getInsertionPoint() {
		return insertionPoint;
	}

	public void setInsertionPoint(int insertionPoint) {
		this.insertionPoint = insertionPoint;
	}
	
	public int getCachesize() {
		return cachesize;
	}

	public int getElements() {
		return elements;
	}

	public int getHits() {
		return hits;
	}

	public int getMisses() {
		return misses;
	}

	/**
	 * Returns the live map, not a copy. Changes made through it bypass elements and the slot list.
	 */
	public HashMap<String, PlainSql> getStatementCache() {
		return statementCache;
	}

	public ArrayList<String> getStatementLRU() {
		return statementLRU;
	}

	

}
