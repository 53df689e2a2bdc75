package com.lantezo.plainsql;

import java.sql.SQLException;
import java.util.ArrayList;

/** internal row object which is used primarily by RowSet objects
 * @see com.lantezo.plainsql.RowSet
 */
public class InternalRow extends ArrayList<Object> {
	private static final long serialVersionUID = -5740884727810324451L;
	protected RowSet rowSet;

	/** Construct an InternalRow using data contained in a Row object
	 * @param forRows	The RowSet object this row will belong to
	 * @param fromRow	The Row object that contains the data to be copied into this row
	 */
	public InternalRow(RowSet forRows,Row fromRow){
		int i;
		this.rowSet=forRows;
		// Column i of this list holds the value for the RowSet's i-th column name, so the position
		// here must match the index that getRow later looks up through columnLookup.
		for (i=0; i<forRows.columnNames.size();i++){
			this.add(i,fromRow.get(forRows.columnNames.get(i)));
		}
	}

	/** Rebuild a Row object from the values held in this row
	 * @return	A new Row containing this row's values keyed by column name
	 * @throws SQLException
	 */
	public Row getRow() throws SQLException {
		Row returnRow = new Row();
		// Rebuilds by name through columnLookup, so each name in it must map to that column's
		// position in this list.
		for (String thisCol : rowSet.columnLookup.keySet()){
			returnRow.setColumn(thisCol, this.get(rowSet.columnLookup.get(thisCol)));
		}
		return returnRow;
	}
}
