package com.lantezo.plainsql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A RowSet contains an array of rows.  Individual rows and columns may be updated
 * <p>
 * While a RowSet is an ArrayList, the rows are not Java objects but rather structures
 * that have minimal overhead.  Any row may be retrieved as an object of class Row
 * using the getRow method.  The Row may be updated, but in order to save to the 
 * RowSet the Row must be replaced.
 * 
 * 
 */
public class RowSet extends ArrayList<InternalRow> {

  private static final long serialVersionUID = 418408408705961326L;
  /**
   * columnLookup maps each name to its 0-based position in columnNames.
   */
  protected ArrayList<String> columnNames = new ArrayList();
  protected HashMap<String,Integer> columnLookup;
  protected ResultSet resultSet;
  protected PlainTable tableName;
  /**
   * This is the cursor for hasNext and next. Nothing resets it, so one pass reads each row once.
   */
  protected int index=0;
  
  /**
   * Construct an empty rowSet whose columns are taken from the metadata of
   * the given result set.  No rows are fetched by this constructor.
   * 
   * @param resultSet
   * @throws SQLException
   */
  public RowSet(ResultSet resultSet) throws SQLException {

    super();
    columnLookup = new HashMap<String,Integer>();
    this.resultSet = resultSet;
    ResultSetMetaData rsmd = resultSet.getMetaData();
    // JDBC columns are numbered from 1 and stored from 0, so the second column gets position 1.
    for (int idx=0;idx<rsmd.getColumnCount();idx++) {
      String colName = rsmd.getColumnName(idx+1);
      columnNames.add(colName);
      columnLookup.put(colName, idx);
    }
    
  }
  
  /**
   * The number of columns in a rowSet.  This must be the same for all rows.
   * @return integer - column count
   */

  public int getColumnCount() {
    return columnNames.size();
  }
  
  /**
   * Test to see if rowSet has a particular column
   *
   * @param columnName
   * @return  boolean
   */

  public boolean hasColumn(String columnName) {
    
    return columnLookup.containsKey(columnName);
  }
  
  /**
   * Tests to see if the specified column name contains a value in any row of the rowSet
   * 
   * @param columnName
   * @param columnValue
   * @return boolean as to whether any row in the rowSet matches the criteria
   * @throws SQLException
   *  
   */
  public boolean hasColumnValue(String columnName, Object columnValue) throws SQLException {
    
    boolean hasRow=false;
    for (int rowNum=0;rowNum<this.size();rowNum++) {
      // getValue returns the String form, so the match is against text: pass "5", not the Integer
      // 5. A null value in any row checked before a match throws NullPointerException.
      if (getValue(rowNum,columnName).equals(columnValue)) {
        hasRow=true;
        break;
      }
    }
    
    return hasRow;
  }
  
  /**
   * Tests to see if there are any more rows in the RowSet that have not been
   * extracted using next()
   * 
   * @return boolean true if an element exists to be returned by next()
   * 
   */
  public boolean hasNext() {

    return index<size();
  }
  
  /**
   * 
   * Returns the next row of the RowSet, in the manner of an Iterator.
   * <br><br>
   * <code>
   * while (rs.hasNext()) {<br>
   * &nbsp;&nbsp;Row row = rs.next();<br>
   * }<br>
   * </code>
   * 
   * @return next row from result set
   * @exception IndexOutOfBoundsException if the end of the RowSet has been reached
   * 
   * @see java.util.Iterator
   *  
   */

  public Row next() {

    Row row = new Row();
    
    if (hasNext()) {
      try {
        // getRow declares SQLException. It is rethrown unchecked so next keeps an Iterator-style
        // signature.
        row = getRow(index);
        index++;
      } catch (SQLException e) {
        throw new IndexOutOfBoundsException(e.getMessage());
      }
    }
    else
      throw new IndexOutOfBoundsException("only "+size()+" elements");
    
    return row;
    
  }
  
  /**
    * Removes the current row from the RowSet.  Throws an unsupported method exception.
   * 
   * @exception UnsupportedOperationException
  */
  public void remove() {
   throw new UnsupportedOperationException("Unsupported method");
  }
  
  /**
   * Use the values of an initial row to establish the structure of the rowSet.  This 
   * initial row becomes the first row in the RowSet
   * 
   * @param row
   */

  public RowSet(Row row) {
    super();
    
    columnLookup = new HashMap<String,Integer>();
    resultSet=null;

    int idx=0;
    // The columns take the row's sorted key order.
    for (String colname: row.keySet()) {
      columnNames.add(colname);
      columnLookup.put(colname, idx);
      idx++;
    }
    
    this.add(new InternalRow(this, row));
    // Links the row so setColumn checks names against this RowSet.
    row.setRowSet(this);
  }
  
  /**
   * 
   * Add a row to an existing RowSet, built from column name/value pairs.
   * 
   * <br><br>
   * 
   * <code>
   * rowSet.addRow("id","5","state","IN","city","Indianapolis");
   * </code>
   * <br><br>
   *     
   * @param nameValuePairs
   * @throws SQLException
   */

  public void addRow(Object ... nameValuePairs) throws SQLException {
    
       
    // The row is built detached, so its names are not checked against this RowSet's columns.
    Row row = new Row();
    row.setRow(nameValuePairs);    
    addRow(row);
    
  }

  public void addRow(Row row) {

    // No check is made on the row's columns.
    add(new InternalRow(this, row));
            
  }
  
  /**
   * Remove a row from the RowSet.  The RowSet must be associated with a PlainTable.
   * 
   * @param row
   * @throws SQLException
   */

  public void deleteRow(Row row) throws SQLException {
    
    if (this.tableName==null)
      throw(new SQLException("RowSet is not assoicated with a PlainTable object and connot be updated"));
    
    // Removes the entry from memory only. Later rows shift down by one, so indexes held by Rows
    // fetched earlier then point one row too far.
    remove(row.getRowSetIdx());
    
  }
  
  /**
   * 
   * @return - the ArrayList Java object containing the column names
   */

  public ArrayList<String> getColumnNames() {
    return columnNames;
  }
  
  /**
   * Get a row from the result set.  Short hand to access without a syntax like<br>
   * <br>
   * <code>
   * ArrayList&lt;Row&gt; rows = rowset.getRows();
   * rows.get(2).get("name");
   * </code>
   * <br><br>
   * @param rowOfs - the 0-based index of row to retrieve
   * @return  the indexed Row
   * 
   */

  public Row getRow(int rowOfs) throws SQLException {

    // Setting the RowSet and the index here is what lets Row.updateRow and deleteRow find this
    // entry later.
    Row row =  get(rowOfs).getRow();
    row.setRowSet(this);
    row.setRowSetIdx(rowOfs);
    return row;
    
  }
  
  /**
   * Returns an array of Row objects containing the records in the result set.
   * 
   * @return ArrayList&lt;Row&gt; containing all the rows in the result set.
   */

  public ArrayList<Row> getRows() throws SQLException {
    
    ArrayList<Row> rows = new ArrayList<Row>();
    
    for (InternalRow irow: this) {
      rows.add(irow.getRow());
    }
    
    
    return rows;
              
  }
  
  public PlainTable getTableName() {
    return tableName;
  }
  
  /**
   * Get the value in the indicated field of the row.  This method provides
   * an easy to use method without having working with ArrayList objects
   * to access a columnar value.
   * <br>
   * If you want to return many rows, use getRows() instead
   * <br>
   * <br>
   * 
   * 
   * @param rowOfs    - index of row to return, based on a 0 origin
   * @param columnName   - column to return
   * @return          - the value as a string of the column
   * @throws          - SQLException if no row or the row colName does not exist
   */

  public String getValue(int rowOfs, String columnName) throws SQLException {
    
    String rowValue=null;
    
    // Only emptiness is checked. An index past the end throws IndexOutOfBoundsException from get,
    // and a null column value throws NullPointerException.
    if (this.size()>0) {
        
      if (get(rowOfs).getRow().containsKey(columnName)) {
          rowValue=get(rowOfs).getRow().get(columnName).toString();
      }
      else
        throw(new SQLException("No key "+columnName+" for getValue()"));
    }
    else
        throw(new SQLException("No array entry "+rowOfs+"for getValue()"));
        
    return rowValue;
  }
  
  public void setTableName(PlainTable tableName) {
    this.tableName = tableName;
  }
  
  /**
   * 
   * @param rowOfs   0-based offset in the Row array for the Row that is to have a value set
   * @param colName  The name of the column in the Row to be updated.  An exception is
   *                 thrown if the column does not exist in the Row.
   * @param value  The value to set in the column
   * @throws SQLException
   */
  
  public void  setValue(int rowOfs, String colName, Object value) throws SQLException { 
    
    if (this.size()>0) {
      if (this.columnNames.contains(colName)) {
        
        // get the row and then set a column and replace the row
        
        Row row = getRow(rowOfs);
        row.setColumn(colName, value);
        replaceRow(rowOfs, row);
      }
      else
        throw(new SQLException("No key "+colName+" for setValue()"));
        
    }
    else
        throw(new SQLException("No array entry "+colName+"for setValue()"));

    }
  
  /**
   * 
   * Updates the PlainTable containing this row with the values in the Row, and
   * replaces the Row in this RowSet.  The row must contain all of the primary key
   * columns from the PlainTable.
   * 
   * @param aRow    - the Row containing the target row and column values
   * 
   * @exception SQLException that includes the error message returned by the DBMS
   * @throws SQLException 
   *
   */
  
  public void updateRow(Row aRow) throws SQLException {
    
    if (this.tableName==null)
      throw(new SQLException("RowSet is not assoicated with a PlainTable object and connot be updated"));
   
    // The database update runs first. If it throws, the stored row is left unchanged.
    tableName.updateRow(aRow);
    replaceRow(aRow.getRowSetIdx(), aRow);
    
  }
        
  public void replaceRow(int idx, Row row) throws SQLException {
    
    if ( this.size()<=idx)
      throw(new SQLException("Row# "+idx+" does not exist"));
    
    set(idx,new InternalRow(this,row));
    
  }
  
}
