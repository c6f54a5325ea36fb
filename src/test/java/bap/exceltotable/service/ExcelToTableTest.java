/*
 * Integration tests for ExcelToTable against the database in contextVariables.properties. Each
 * test builds a workbook in a temporary folder and calls createTableAndInsert. It then checks the
 * "success"/"fail" result and the resulting table, error output or connection count. Tables are
 * dropped first so reruns start clean.
 */
package bap.exceltotable.service;

import static org.junit.Assert.*;

import bap.core.jdbc.JDBCConnector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelToTableTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ExcelToTable service = new ExcelToTable();

    private static void drop(String table) throws SQLException {
        try (Connection c = JDBCConnector.getContextConn()) {
            c.createStatement().executeUpdate("DROP TABLE IF EXISTS " + table);
        }
    }

    /**
     * Writes the cells to one sheet, with row i at index i. A null row is left out entirely,
     * Double values become numeric cells, other non-null values become string cells, and null
     * values get no cell.
     */
    private File write(String name, Object[][] cells) throws Exception {
        File file = folder.newFile(name);
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = workbook.createSheet();
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] == null) continue;
                Row row = sheet.createRow(i);
                for (int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j] instanceof Double) row.createCell(j).setCellValue((Double) cells[i][j]);
                    else if (cells[i][j] != null) row.createCell(j).setCellValue((String) cells[i][j]);
                }
            }
            workbook.write(out);
        }
        return file;
    }

    /**
     * The second result column holds the count of open server connections; the first holds the
     * variable name.
     */
    private static int connections(Connection c) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'");
        rs.next();
        return rs.getInt(2);
    }

    @Test
    public void importsWorkbookIntoNewTable() throws Exception {
        drop("XueShengMingDan");
        // The table name is expected to be the file name in pinyin. The columns should be the
        // headers in pinyin after an ID column, with the backtick kept. The null row at index 2
        // must produce no record.
        File file = write("学生名单.xlsx", new Object[][] {{"姓名", "年龄", "备`注"}, {"张三", 18.0, "班长"}, null, {"李四", "20", null}});

        assertEquals("success", service.createTableAndInsert(file.getPath()));

        try (Connection c = JDBCConnector.getContextConn();
                ResultSet rs = c.createStatement().executeQuery("SELECT * FROM XueShengMingDan ORDER BY NianLing")) {
            String[] columns = {"ID", "XingMing", "NianLing", "Bei`Zhu"};
            assertEquals(4, rs.getMetaData().getColumnCount());
            for (int i = 0; i < 4; i++) assertEquals(columns[i], rs.getMetaData().getColumnName(i + 1));
            // A numeric cell is expected back as "18.0", the text "20" as typed, and a missing
            // cell as an empty string.
            for (String[] expected : new String[][] {{"张三", "18.0", "班长"}, {"李四", "20", ""}}) {
                assertTrue(rs.next());
                // IDs must be 32-character lowercase hexadecimal keys.
                assertTrue(rs.getString(1).matches("[0-9a-f]{32}"));
                assertArrayEquals(expected, new String[] {rs.getString(2), rs.getString(3), rs.getString(4)});
            }
            assertFalse(rs.next());
        }
    }

    @Test
    public void readsSettingOrNull() {
        assertEquals("jdbc:mariadb://localhost:3306/exceltotable", service.getProperties("jdbc.url"));
        assertNull(service.getProperties("absent.key"));
    }

    @Test
    public void missingWorkbookIsReportedAndMakesNoTable() throws Exception {
        drop("BuCunZai");
        String path = folder.getRoot() + "/不存在.xlsx";
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // System.err is swapped so the printed stack trace can be inspected, and it is restored in
        // finally even if the assertion fails.
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            assertEquals("fail", service.createTableAndInsert(path));
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString("UTF-8").contains("FileNotFoundException: " + path));
        try (Connection c = JDBCConnector.getContextConn()) {
            // Looks up the table in the exceltotable catalog to confirm that nothing was created.
            assertFalse(c.getMetaData().getTables("exceltotable", null, "BuCunZai", null).next());
        }
    }

    @Test
    public void failedCreateIsReportedAndClosesConnection() throws Exception {
        // Two identical headers map to the same column name, so the CREATE statement is expected
        // to fail.
        File file = write("重复.xlsx", new Object[][] {{"姓名", "姓名"}});
        try (Connection c = JDBCConnector.getContextConn()) {
            int before = connections(c);
            assertEquals("fail", service.createTableAndInsert(file.getPath()));
            // The pause gives the server time to drop the connection the service closed before the
            // count is read again.
            Thread.sleep(100);
            assertTrue(connections(c) <= before);
        }
    }
}
