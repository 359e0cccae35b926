package solid.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandinServer;

public class MetaDataTest {

  static StandinServer srv;
  static Connection con;
  static DatabaseMetaData md;
  static String cat, sch;

  /** The procedure the tests create. */
  public static int twice(int x) { return 2 * x; }

  @BeforeClass
  public static void setUp() throws Exception {
    srv = StandinServer.start(0, "mduser", "mdpass");
    con = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + srv.getPort() + "/mduser/mdpass");
    Statement st = con.createStatement();
    st.execute("CREATE TABLE MD_DEPT(ID INTEGER PRIMARY KEY, NAME VARCHAR(30) NOT NULL)");
    st.execute("CREATE TABLE MD_EMP(EID INTEGER, DEPT_ID INTEGER, SAL DECIMAL(10,2),"
        + " CONSTRAINT MD_EMP_PK PRIMARY KEY(EID), CONSTRAINT MD_EMP_DEPT FOREIGN KEY(DEPT_ID) REFERENCES MD_DEPT(ID))");
    st.execute("CREATE INDEX MD_EMP_SAL ON MD_EMP(SAL DESC)");
    st.execute("CREATE TABLE MD_LOG(LINE WVARCHAR(80))");
    st.execute("CREATE VIEW MD_DEPT_V AS SELECT ID, NAME FROM MD_DEPT");
    // Gives the procedure metadata one INTEGER parameter and an INTEGER return value.
    st.execute("CREATE ALIAS MD_TWICE FOR 'solid.jdbc.MetaDataTest.twice'");
    // Only MD_DEPT gets grants, so MD_EMP shows no privileges.
    st.execute("GRANT SELECT, UPDATE ON MD_DEPT TO PUBLIC");
    // Two rows, so the statistic row of the MD_DEPT index info reports a cardinality of 2.
    st.execute("INSERT INTO MD_DEPT VALUES (1, 'one'), (2, 'two')");
    st.close();
    md = con.getMetaData();
    cat = con.getCatalog();
    sch = con.getSchema();
  }

  @AfterClass
  public static void tearDown() throws Exception {
    // The null checks keep teardown from failing again when setUp failed early.
    if (con != null) con.close();
    if (srv != null) srv.close();
  }

  /** The rows as "a|b|…" of the named columns; closes the result set. */
  static List<String> rows(ResultSet rs, String... cols) throws Exception {
    List<String> l = new ArrayList<String>();
    while (rs.next()) {
      StringBuilder b = new StringBuilder();
      // A null value appears as the word null, because appending a null String writes "null".
      for (String c : cols) b.append(b.length() == 0 ? "" : "|").append(rs.getString(c));
      l.add(b.toString());
    }
    rs.close();
    return l;
  }

  static List<String> list(String... s) { return Arrays.asList(s); }

  @Test
  public void tablesSchemasCatalogsAndTypes() throws Exception {
    // The escaped underscore matches a literal _, so MD\_% takes only names that start with MD_;
    // rows come in table-name order.
    assertEquals(list(cat + "|" + sch + "|MD_DEPT|TABLE", cat + "|" + sch + "|MD_EMP|TABLE", cat + "|" + sch + "|MD_LOG|TABLE"),
        rows(md.getTables(null, sch, "MD\\_%", new String[] {"TABLE"}), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
    assertEquals(list("MD_DEPT_V|VIEW"), rows(md.getTables(cat, sch, "MD%", new String[] {"VIEW"}), "TABLE_NAME", "TABLE_TYPE"));
    // A lower-case pattern still finds the upper-case names, and null types return both tables and
    // views.
    assertEquals(list("MD_DEPT|TABLE", "MD_DEPT_V|VIEW"), rows(md.getTables(null, null, "md_dept%", null), "TABLE_NAME", "TABLE_TYPE"));
    List<String> types = rows(md.getTableTypes(), "TABLE_TYPE");
    // The type list names BASE TABLE, while getTables filters and reports with TABLE.
    assertTrue(types.toString(), types.containsAll(list("BASE TABLE", "VIEW")));
    List<String> schemas = rows(md.getSchemas(), "TABLE_SCHEM");
    assertTrue(schemas.toString(), schemas.contains(sch));
    assertEquals(list(cat), rows(md.getCatalogs(), "TABLE_CAT"));
  }

  @Test
  public void columns() throws Exception {
    // DECIMAL(10,2) is reported as NUMERIC, code 2; the primary key column is not nullable, and
    // positions count from 1.
    assertEquals(list("MD_EMP|EID|4|INTEGER|NO|1|10|10", "MD_EMP|DEPT_ID|4|INTEGER|YES|2|10|10", "MD_EMP|SAL|2|NUMERIC|YES|3|10|10"),
        rows(md.getColumns(null, sch, "MD_EMP", null), "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "IS_NULLABLE", "ORDINAL_POSITION",
            "COLUMN_SIZE", "NUM_PREC_RADIX"));
    ResultSet rs = md.getColumns(cat, sch, "MD_DEPT", "NAME");
    assertTrue(rs.next());
    assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
    assertEquals(30, rs.getInt("COLUMN_SIZE"));
    assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
    assertFalse(rs.next());
    rs.close();
    // a wide type: its own name and code, and the plain type in DATA_TYPE
    assertEquals(list("LINE|12|WVARCHAR|-9|80"),
        rows(md.getColumns(null, sch, "MD_LOG", null), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "SQL_DATA_TYPE", "COLUMN_SIZE"));
  }

  @Test
  public void primaryAndForeignKeys() throws Exception {
    // PK_NAME is the constraint name given in CREATE TABLE.
    assertEquals(list("MD_EMP|EID|1|MD_EMP_PK"),
        rows(md.getPrimaryKeys(null, sch, "MD_EMP"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"));
    String[] cols = {"PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "FK_NAME"};
    List<String> fk = list("MD_DEPT|ID|MD_EMP|DEPT_ID|1|MD_EMP_DEPT");
    // The same foreign key row is found from the importing table, from the exporting table and as
    // a cross reference.
    assertEquals(fk, rows(md.getImportedKeys(null, sch, "MD_EMP"), cols));
    assertEquals(fk, rows(md.getExportedKeys(null, sch, "MD_DEPT"), cols));
    assertEquals(fk, rows(md.getCrossReference(null, sch, "MD_DEPT", null, sch, "MD_EMP"), cols));
    // MD_DEPT imports no keys, so the list is empty.
    assertEquals(list(), rows(md.getImportedKeys(null, sch, "MD_DEPT"), cols));
  }

  @Test
  public void indexesAndRowIdentifiers() throws Exception {
    String[] cols = {"NON_UNIQUE", "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY"};
    List<String> all = rows(md.getIndexInfo(null, sch, "MD_DEPT", false, false), cols);
    assertEquals(2, all.size());
    // The first row is the table statistic: no index name, TYPE 0, and the row count 2 as
    // CARDINALITY.
    assertEquals("null|null|0|null|null|null|2", all.get(0));
    // The primary key index gets a name from the database, so only its shape is matched: unique,
    // type 3, ascending on ID.
    assertTrue(all.get(1), all.get(1).matches("0\\|\\w+\\|3\\|1\\|ID\\|A\\|null"));
    List<String> emp = rows(md.getIndexInfo(null, sch, "MD_EMP", false, false), cols);
    assertTrue(emp.toString(), emp.contains("0|MD_EMP_PK|3|1|EID|A|null"));
    // The descending index shows D and NON_UNIQUE 1.
    assertTrue(emp.toString(), emp.contains("1|MD_EMP_SAL|3|1|SAL|D|null"));
    // unique = true leaves out MD_EMP_SAL but keeps the statistic row, whose cardinality is 0
    // because MD_EMP has no rows.
    assertEquals(list("null|null|0|null|null|null|0", "0|MD_EMP_PK|3|1|EID|A|null"), rows(md.getIndexInfo(null, sch, "MD_EMP", true, false), cols));

    String[] best = {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "PSEUDO_COLUMN"};
    // The identifier is a ROWID pseudo column (kind 2) of type VARBINARY (-3), scope 1 for the
    // transaction.
    assertEquals(list("1|ROWID|-3|2"), rows(md.getBestRowIdentifier(null, sch, "MD_EMP", DatabaseMetaData.bestRowTransaction, true), best));
    // for the session only where the rows are kept in row id order: tables without a primary key
    assertEquals(list(), rows(md.getBestRowIdentifier(null, sch, "MD_EMP", DatabaseMetaData.bestRowSession, true), best));
    // MD_LOG has no primary key, so its ROWID holds for the session, scope 2.
    assertEquals(list("2|ROWID|-3|2"), rows(md.getBestRowIdentifier(null, sch, "MD_LOG", DatabaseMetaData.bestRowSession, true), best));
    // No version columns are reported.
    assertEquals(list(), rows(md.getVersionColumns(null, sch, "MD_EMP"), "COLUMN_NAME"));
  }

  @Test
  public void proceduresAndTheirColumns() throws Exception {
    // A procedure made from an alias is reported as returning a result.
    assertEquals(list(cat + "|" + sch + "|MD_TWICE|" + DatabaseMetaData.procedureReturnsResult),
        rows(md.getProcedures(null, sch, "MD_TW%"), "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
    // The parameter is named P1, and the return value appears as a column of its own; both are
    // INTEGER (4).
    assertEquals(list("MD_TWICE|P1|" + DatabaseMetaData.procedureColumnIn + "|4|INTEGER",
                      "MD_TWICE|RETURN_VALUE|" + DatabaseMetaData.procedureColumnReturn + "|4|INTEGER"),
        rows(md.getProcedureColumns(cat, sch, "MD_TWICE", null), "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME"));
  }

  @Test
  public void privileges() throws Exception {
    // H2 keeps no grantor: the schema owner is named
    assertEquals(list("MD_DEPT|MDUSER|PUBLIC|SELECT|NO", "MD_DEPT|MDUSER|PUBLIC|UPDATE|NO"),
        rows(md.getTablePrivileges(null, sch, "MD\\_%"), "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"));
    List<String> dept = list("ID|PUBLIC|SELECT", "ID|PUBLIC|UPDATE", "NAME|PUBLIC|SELECT", "NAME|PUBLIC|UPDATE");
    // Each table grant appears once for each column, ordered by column and then by privilege.
    assertEquals(dept, rows(md.getColumnPrivileges(cat, sch, "MD_DEPT", null), "COLUMN_NAME", "GRANTEE", "PRIVILEGE"));
    // no catalog or schema: any
    assertEquals(dept, rows(md.getColumnPrivileges(null, null, "MD_DEPT", null), "COLUMN_NAME", "GRANTEE", "PRIVILEGE"));
    // MD_EMP has no grants, so there are no rows.
    assertEquals(list(), rows(md.getColumnPrivileges(cat, sch, "MD_EMP", null), "COLUMN_NAME"));
  }

  @Test
  public void typeInfoAndUserTypes() throws Exception {
    List<String> types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE");
    // Type names follow the server's own naming, so VARCHAR is listed as CHARACTER VARYING.
    assertTrue(types.toString(), types.containsAll(list("INTEGER|4", "CHARACTER VARYING|12", "DATE|91", "TIMESTAMP|93")));
    // No user-defined types exist, so the result is empty.
    assertFalse(md.getUDTs(null, null, "%", null).next());
  }

  @Test
  public void answersFromProperties() throws Exception {
    // The default isolation equals the one the connection reports.
    assertEquals(con.getTransactionIsolation(), md.getDefaultTransactionIsolation());
    assertTrue(md.supportsConvert());
    assertTrue(md.supportsConvert(Types.INTEGER, Types.VARCHAR));
    // supportsConvert with types allows INTEGER to VARCHAR but not DATE to INTEGER.
    assertFalse(md.supportsConvert(Types.DATE, Types.INTEGER));
  }
}
