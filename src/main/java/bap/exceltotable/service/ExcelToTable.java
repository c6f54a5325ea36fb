/*
 * Reads the first sheet of an .xlsx workbook, creates a MySQL-style table named after the file
 * (converted through Hanzi2Pinyin) with a generated ID primary key plus one VARCHAR(255) column
 * per header cell, then inserts each non-null later row with its own parameterized INSERT. The
 * header row's cell range drives both the CREATE and the INSERT columns, so data cells outside
 * that range are ignored. File, I/O and SQL exceptions are printed and turn the result into
 * "fail".
 */
package bap.exceltotable.service;

import bap.core.jdbc.JDBCConnector;
import bap.core.service.BaseService;
import bap.util.pinyin4j.Hanzi2Pinyin;
import bap.util.properties.PropertiesUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.transaction.Transactional;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelToTable extends BaseService {
    /**
     * 创数据库表
     */
    @Transactional
	public String createTableAndInsert(String filepath) {
	   try (InputStream is = new FileInputStream(filepath );
		    XSSFWorkbook  workbook = new XSSFWorkbook(is)) {
		    XSSFSheet sheet = workbook.getSheetAt(0);	//取第一张表
	
		    int firstRowNum = sheet.getFirstRowNum();
		    int lastRowNum = sheet.getLastRowNum();
		    Row row = sheet   //取出数据表头部数据
		            .getRow(firstRowNum);
		    int firstCellNum = row.getFirstCellNum();
		    // getLastCellNum is one past the last cell index, so the loops below use a strict
		    // less-than.
		    int lastCellNum = row.getLastCellNum();
		    
		    
		    //获取excel名称作为表名
		    String tablename = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length()-5);
		    String tablePinYin = Hanzi2Pinyin.getClassName(tablename);
		    tablePinYin=tablePinYin.replace(" ", "");
		    
		    //1.生成创表语句
		    String sql = " create table IF NOT EXISTS "+quoteIdentifier(tablePinYin)+"( ID VARCHAR(255) PRIMARY KEY ,";
		    for (int i = firstCellNum; i < lastCellNum; i++) {
		          String name = row.getCell(i).getStringCellValue();
		          String pyname=Hanzi2Pinyin.getClassName(name);
		          // Only the last column omits the trailing comma so the closing parenthesis
		          // follows cleanly.
		          if(i != lastCellNum-1){
		            sql +=  quoteIdentifier(pyname)+ " VARCHAR(255) , ";
		          }else {
		            sql +=  quoteIdentifier(pyname)+ " VARCHAR(255) ";
		          } 
		    }
		    // DEFAULT CHARSET is MySQL syntax, as are the backtick-quoted identifiers.
		    sql +=" ) DEFAULT CHARSET=utf8 ;";
		    
		    //2、执行创表语句
		    try (Connection connection = JDBCConnector.getContextConn()) {
		    PreparedStatement preparedStatement = connection.prepareStatement(sql);
		    preparedStatement.executeUpdate();
		    //3、根据创表语句和表头生成insert语句,遍历excel所有行，逐行插入进表
		    for (int i = firstRowNum+1; i <= lastRowNum; i++) {
		        //逐行
		        String insertsql="INSERT INTO "+quoteIdentifier(tablePinYin)+" ( ID , ";
		        String valuesql="";
		        List<String> values = new ArrayList<String>();	//按占位符顺序绑定的值
		        // The ID is a random UUID with hyphens removed, giving 32 hex characters.
		        String uuid=UUID.randomUUID().toString().replaceAll("-","");
		        valuesql+="?,";
		        values.add(uuid);
		        Row row2 = sheet.getRow(i);	//行
		        // Rows with no cells at all are absent from the sheet and are skipped rather than
		        // inserted as blanks.
		        if (row2 == null) continue;
		        for (int j=firstCellNum;j < lastCellNum; j++) {
				    // Forcing string type makes getStringCellValue work for numeric or other
				    // header cells.
				    row.getCell(j).setCellType(Cell.CELL_TYPE_STRING); 	//读取全为String 类型
		        	// Missing data cells are created blank, so the getCell on the next line never
		        	// returns null and the value is an empty string.
		        	row2.getCell(j, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).setCellType(Cell.CELL_TYPE_STRING); 
			        String value= row2.getCell(j).getStringCellValue();
			        String name = row.getCell(j).getStringCellValue();
			        String pyname=Hanzi2Pinyin.getClassName(name);
			        if(j != lastCellNum-1){
			            insertsql += quoteIdentifier(pyname)+",";
			            valuesql +="?,";
			          }else {
			            insertsql += quoteIdentifier(pyname)+" ";
			            valuesql +="? ";
			          } 
			        values.add(value);
		        }
		        //拼insert语句
		        insertsql +=" ) values ("+valuesql;
		        insertsql +=");";
		        PreparedStatement preparedStatement2 = connection.prepareStatement(insertsql);
		        // JDBC placeholders are 1-based; the list order matches the column order, with ID
		        // first.
		        for (int k = 0; k < values.size(); k++) {
		            preparedStatement2.setString(k + 1, values.get(k));
		        }
		        preparedStatement2.executeUpdate();
		        preparedStatement2.close();
		    }
		    }
		    return "success";
		
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (SQLException e) {
		    e.printStackTrace();
		}
    	// Reached only when one of the exceptions above was caught.
    	return "fail";
    }
    
    private static String quoteIdentifier(String name) {
    	// Embedded backticks are doubled so the name stays one identifier, e.g. a`b becomes
    	// `a``b`.
    	return "`" + name.replace("`", "``") + "`";
    }
    
    public String getProperties(String type) {
		Properties properties=PropertiesUtil.getProperties("contextVariables.properties");
    	// Returns null when the key is absent from the properties file.
    	return (String) properties.get(type);
    }
    
    public static void main(String[] args) {
		ExcelToTable e=new ExcelToTable();
		e.createTableAndInsert("C:/Users/Administrator/Desktop/新建 XLSX 工作表.xlsx");
	}
}
