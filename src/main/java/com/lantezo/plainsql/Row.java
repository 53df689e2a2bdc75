package com.lantezo.plainsql;

import java.sql.SQLException;
import java.util.TreeMap;

/**
 * A Row is a collection of columns.  It is a Standard Java 
 * TreeMap.
 * 
 * 
 */
public class Row extends TreeMap<String,Object> {


  private static final long serialVersionUID = -185192797862415867L;
  /**
   * Set by RowSet.getRow and by the RowSet(Row) constructor. A null rowSet blocks deleteRow and
   * updateRow and turns off the column name check in setColumn.
   */
  protected RowSet rowSet;
  protected int rowSetIdx;
  
  public Row() {
    
  }
  
  /**
   * Delete the current row from its RowSet
   * <p>
   * 
   * @throws SQLException
   */
    
  public void deleteRow() throws SQLException {
    
    // Removal goes through the RowSet, which needs a PlainTable link.
    if (rowSet==null)
      throw new SQLException("Cannot update a Row unless it has a RowSet()");
      
      rowSet.deleteRow(this);
    }

  /**
   * getInt() is a method meant for tables with String and Integer columns.
   * The column value is converted to its String form and parsed
   * with Integer.parseInt().  No other conversions are done.
   * 
   * @param colName - column to get value for
   * @return
   * @throws SQLException
   */
  
  public Integer getInt(String colName) throws SQLException {
    // Text that isn't a whole number throws NumberFormatException, and a null value throws
    // NullPointerException.
    return Integer.parseInt(getValue(colName).toString());
    
  }
  
  public Object getValue(Object colName) throws SQLException {
    
    // An absent column throws, while a present column holding null returns null.
    if (!containsKey(colName))
      throw new SQLException("column "+colName+" not found in Row");
    
    return get(colName);
  }
  
  /**
   * Returns the RowSet that this row is associated with.
   * 
   * @return the RowSet that this row is associated with.
   */
  public RowSet getRowSet() {
    return rowSet;
  }
  
  /**
   * Returns the row's index within the RowSet
   * @return Integer index of the row  
   */
  
  public int getRowSetIdx() {
    return rowSetIdx;
  }
  
  /**
   * getString() is a method meant for tables with String 
   * columns.  The column must exist or an Exception is thrown.
   * 
   * 
   * @param colName - column to get value for
   * @return String value of column
   * @throws SQLException
   */
  
  public String getString(String colName) throws SQLException {
    // A null value throws NullPointerException.
    return getValue(colName).toString();
    
  }
  /**
   *  Adds a column to a Row - may be inserted into the table using addRow() method.
   *  <p>
   *  Beware that this method does NOT return the Row.  Use setRow() to add several columns at once.
   *  
   * @param colname - If the Row has a RowSet, the colname must be found in the RowSet for it to be accepted. Otherwise an exception is thrown.
   * @param value   - The value can be null
   * @exception     - SQLException if the column name is invalid.
   * 
   */
  
   public void setColumn(String colname, Object value) throws SQLException {
    
    // Names are checked only when the row belongs to a RowSet; a detached row accepts any name.
    if (rowSet!=null) {
      if (!rowSet.getColumnNames().contains(colname))
        throw(new SQLException("Row does not contain a column "+colname));
    }
     
    put(colname, value);

  }
  
  /**
   * A convenience method to set multiple columns of a Row.
   * <p>
   * Provided primarily to allow a pattern of:<br>
   * <br>
   * <code>
   * Row row = new Row();<br>
   * row.setRow("col1", val1, "col2", val2);<br>
   * rowSet.addRow(row);<br>
   * </code><br>
   * 
   * @param nameValuePairs - a list of column name/value combinations such as col1, "Spain", col2, 42.55, col3, null
   * @throws SQLException
   */
  
  public void setRow(Object ... nameValuePairs) throws SQLException {

   // Arguments are read in pairs and names are converted with toString. An odd count throws
   // ArrayIndexOutOfBoundsException after the earlier pairs have been set.
   for (int i=0;i<nameValuePairs.length;i+=2)
        setColumn(nameValuePairs[i].toString(), nameValuePairs[i+1]);
   
  }
  
  /**
   * Sets the RowSet that this row is associated with.  This method
   * is used when a RowSet is created as a side effect of another call.
   * <p>
   * User programmers should rarely need to invoke this method.  When
   * a RowSet is created from a Row, or a Row is retrieved with
   * RowSet.getRow(), the association is made automatically.
   * 
   * @param rowSet
   */
  
  public void setRowSet(RowSet rowSet) {
    this.rowSet = rowSet;
  }
  /**
   * Sets the row's index within the RowSet
   * <p>
   * User programmers should rarely need to invoke this method.  When
   * a Row is retrieved with RowSet.getRow() the index is set.
   * 
   * @param idx - set the row's relative position in a RowSet
   */
  public void setRowSetIdx(int idx) {
    rowSetIdx = idx;
  }
  
  /**
   * Updates the PlainTable containing this row with the values in the Row.  The row
   * must contain all of the primary key columns from the PlainTable.
   * <p>
   * The Row must belong to a RowSet, eg not a blank row.
   * 
   * @exception SQLException - in the case of if a blank Row (no RowSet) is attempted
   * to be updated.
   * @throws SQLException
   */
  
  public void updateRow() throws SQLException {

    if (rowSet==null)
      throw new SQLException("Cannot update a Row unless it has a RowSet()");
      
      // The RowSet writes to the database first and then replaces its stored copy at this row's
      // index.
      rowSet.updateRow(this);
    }

    }
