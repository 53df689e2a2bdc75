/*
 * Rebuilds the EXAMPLE_CITY table through a DDL builder, inserts three rows through the table
 * object, commits, then prints them back via a parameterised query.
 */
import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainTable;
import com.lantezo.plainsql.PlainTableDDL;
import com.lantezo.plainsql.Row;
import com.lantezo.plainsql.RowSet;

import java.sql.DriverManager;

/**
 * Creates a table on the local MariaDB, inserts three rows through PlainTable and prints them
 * back. Run it with the README's example command.
 */
public class PlainSqlExample {
	public static void main(String[] args) throws Exception {
		// Passing -Dplainsql.mysql.url overrides the default local MariaDB URL.
		String url = System.getProperty("plainsql.mysql.url",
				"jdbc:mariadb://localhost:3306/junittest?user=junittest&password=junittest&useMysqlMetadata=true");
		PSconnection conn = new PSconnection(DriverManager.getConnection(url));
		// Dropping first lets reruns start from an empty table.
		conn.doSql("DROP TABLE IF EXISTS EXAMPLE_CITY");
		PlainTableDDL ddl = conn.createTableDDL("EXAMPLE_CITY");
		ddl.addColumn("ID", "INTEGER NOT NULL");
		ddl.addColumn("NAME", "VARCHAR(40)");
		ddl.addColumn("COUNTRY", "VARCHAR(40)");
		ddl.primaryKey("ID");
		ddl.execDDL();

		PlainTable table = conn.createTable("EXAMPLE_CITY");
		RowSet rows = table.emptyRowSet();
		// Arguments alternate column name and value.
		rows.addRow("ID", 1, "NAME", "Lisbon", "COUNTRY", "Portugal");
		rows.addRow("ID", 2, "NAME", "Oslo", "COUNTRY", "Norway");
		rows.addRow("ID", 3, "NAME", "Lima", "COUNTRY", "Peru");
		table.insertArray(rows);
		conn.commit();

		// The trailing 1 binds the ? placeholder, so IDs 1, 2 and 3 all match and print in ID
		// order.
		for (Row row : conn.fetchAll("SELECT ID, NAME, COUNTRY FROM EXAMPLE_CITY WHERE ID >= ? ORDER BY ID", 1).getRows()) {
			System.out.println(row);
		}
		conn.close();
	}
}
