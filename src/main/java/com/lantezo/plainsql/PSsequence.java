package com.lantezo.plainsql;

import java.sql.SQLException;

/** A sequence value generator, to handle caching sequence values and all interactions with sequence tables
 */
public class PSsequence {

	protected int batchSize=10000;
	protected PSconnection conn;
	protected long highValue, lastValue,lowValue;
	
	protected String sequenceName;
	private String sequenceTableName;

	/** Create a Sequence object for the specified sequence name. 
	 * @param oneConn	A PSConnection object that will be used interact with the database
	 * @param sequenceName
	 * @throws SQLException
	 */
	public PSsequence(PSconnection oneConn, String sequenceName) throws SQLException{
		this.sequenceName = sequenceName;
		this.sequenceTableName = "QSFT_SEQUENCE";
		this.conn = oneConn;
		// tableExists reports any failed probe as a missing table, so any probe error leads to a
		// create attempt.
		if (!oneConn.tableExists(this.sequenceTableName)) {
			this.createSequenceTable();
		}
		if (oneConn.fetchAll("SELECT HIGH_VALUE FROM " + this.sequenceTableName + " WHERE SEQUENCE_NAME=?", sequenceName).size()==0){
			this.createSequenceEntry();
		}
		this.getSequenceBatch();
	}
	/** Insert a row for this sequence starting at zero and commit it
	 * @throws SQLException
	 */
	public void createSequenceEntry() throws SQLException {
		// Starting at zero makes the first reserved batch begin at 1.
		this.conn.doSql("INSERT INTO " + sequenceTableName + " (SEQUENCE_NAME,HIGH_VALUE) VALUES (?,?)", this.sequenceName, 0);
		this.conn.commit();
	}
	/** Create the table that stores the high value of each sequence
	 * @throws SQLException
	 */
	public void createSequenceTable() throws SQLException{
			PlainTableDDL tmpDDL = this.conn.createTableDDL(this.sequenceTableName);
			tmpDDL.addColumn("SEQUENCE_NAME","VARCHAR(60) NOT NULL PRIMARY KEY");
			tmpDDL.addColumn("HIGH_VALUE", "INTEGER NOT NULL");
			tmpDDL.execDDL();
	}
	public int getBatchSize() {
		return batchSize;
	}
	public PSconnection getConn() {
		return conn;
	}
	/**
	 * @return the highValue
	 */
	public long getHighValue() {
		return highValue;
	}
	/**
	 * @return the value the last call to getNext returned
	 */
	public long getLast() {
		return this.lastValue;
	}
	/**
	 * @return the lowValue
	 */
	public long getLowValue() {
		return lowValue;
	}
	/** Return the next sequence value, reserving a new batch when the current one is used up
	 * @throws SQLException 
	 */
	public Long getNext() throws SQLException{
		if (lastValue + 1 > highValue){
			getSequenceBatch();
		}
		return  Long.valueOf(++ lastValue);
	}
	/** Lock the sequence row, read its high value and advance it by batchSize
	 * @throws SQLException
	 */
	public void getSequenceBatch() throws SQLException {
		RowSet tmpRS;
		String tmpSql;
		String rdbmsName= this.conn.getRdbmsName();
		long newHigh;
		StringBuffer sb = new StringBuffer("SELECT HIGH_VALUE FROM " + sequenceTableName );
		// The row lock is held until the commit below, so the read of HIGH_VALUE and its update
		// belong to one transaction. The product name decides which locking syntax is used.
		if (rdbmsName.equals("Microsoft SQL Server")){
			sb.append("  WITH (HOLDLOCK) WHERE SEQUENCE_NAME=? ");
		}
		else
		{
			sb.append(" WHERE SEQUENCE_NAME=? FOR UPDATE");
		}

		tmpRS = conn.fetchAll(sb.toString(), sequenceName);
		// Example with batchSize 10000 and a stored value of 0: lowValue is 1 and 10001 is written
		// back; the next batch then starts at 10002.
		lowValue = (Long.parseLong(tmpRS.getValue(0, "HIGH_VALUE")) + 1);
		newHigh = lowValue + batchSize;
		lastValue=lowValue-1;
		tmpSql = "UPDATE " + sequenceTableName + " SET HIGH_VALUE=? " +
		   "WHERE SEQUENCE_NAME=?";
		conn.doSql(tmpSql,newHigh, this.sequenceName);
		// The commit makes the reservation durable and releases the lock. It also commits any
		// other pending work on the shared connection.
		conn.commit();
		highValue = newHigh;
	}
	/**
	 * @return the sequenceName
	 */
	public String getSequenceName() {
		return sequenceName;
	}
	public String getSequenceTableName() {
		return sequenceTableName;
	}
	/**
	 * @param batchSize the batchSize to set
	 */
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

}
