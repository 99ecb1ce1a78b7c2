/*
 * Runs the calls in the order a host makes them: connect, create a table, insert two rows with
 * bound values, describe and fetch a SELECT, list the tables and disconnect. Each new statement is
 * prepared over the previous id, which replaces the old statement. check only prints the error
 * text, so the run goes on after a failed step.
 */
package belnevia;

import java.sql.Types;

/**
 * The host's part: creates BelneViaObj, connects to an in-memory HSQLDB, inserts two rows with
 * bound values, reads them back and lists the tables.
 */
public class Example
{
    public static void main(String[] args)
    {
        BelneViaObj db = new BelneViaObj();

        if (!db.jdbcConnect("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:example", "SA", "", 5))
        {
            System.out.println("connect failed: " + db.jdbcGetErrorText());
            return;
        }

        int id = db.jdbcPrepare(0, "CREATE TABLE PERSONS (ID INTEGER, NAME VARCHAR(20))", false);
        check(db, id != -1 && db.jdbcExecute(id, 0));

        // The INSERT is bound and run once for each name, with ids i + 1, that is 1 and 2.
        id = db.jdbcPrepare(id, "INSERT INTO PERSONS VALUES (?, ?)", false);
        String[] names = {"Ada", "Brian"};
        for (int i = 0; i < names.length; i++)
        {
            check(db, db.jdbcBind(id, 1, Types.INTEGER, Long.valueOf(i + 1))
                && db.jdbcBind(id, 2, Types.VARCHAR, names[i])
                && db.jdbcExecute(id, 0));
            System.out.println("inserted rows: " + db.jdbcGetRowsAffected(id));
        }

        id = db.jdbcPrepare(id, "SELECT ID, NAME FROM PERSONS ORDER BY ID", false);
        check(db, id != -1 && db.jdbcExecute(id, 0));

        int colCount = db.jdbcGetColCount(id);
        for (int col = 1; col <= colCount; col++)
        {
            Object[] desc = db.jdbcDescribe(id, col);
            System.out.println("column " + col + ": name " + desc[0] + ", type " + desc[1]
                + ", precision " + desc[2] + ", scale " + desc[3] + ", nullable " + desc[4]);
        }

        Object[] rows = db.jdbcFetch(id, 10);
        // Slot 0 holds the row count as a Long and slot n holds the values of column n, so rows[1]
        // holds the IDs and rows[2] the names.
        long rowCount = (Long) rows[0];
        for (int row = 0; row < rowCount; row++)
        {
            System.out.println("row: " + ((Object[]) rows[1])[row] + ", " + ((Object[]) rows[2])[row]);
        }
        db.jdbcReleaseStmt(id);

        // Type 2 selects tables only; column 3 of the catalog rows is the table name.
        int tables = db.jdbcGetTables(2, "PUBLIC");
        check(db, tables != -1);
        Object[] tableRows = db.jdbcFetch(tables, 50);
        for (int row = 0; row < (Long) tableRows[0]; row++)
        {
            System.out.println("table: " + ((Object[]) tableRows[3])[row]);
        }
        db.jdbcReleaseStmt(tables);

        check(db, db.jdbcDisconnect());
    }

    private static void check(BelneViaObj db, boolean ok)
    {
        if (!ok)
        {
            System.out.println("failed: " + db.jdbcGetErrorText());
        }
    }
}
