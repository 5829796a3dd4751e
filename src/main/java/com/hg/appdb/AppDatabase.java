/*
 * Builds and maintains a catalog of named schemas whose definitions are stored as rows in the
 * system tables of one system schema, kept either as XML files or behind a JDBC connection. Each
 * constructor first declares the two bootstrap tables SYS_DATASET and SYS_DATASET_FIELD by hand,
 * reads them to register the other system tables, and then calls loadDataSources. That method
 * reads the user, data-source, dataset, field, view, sequence, procedure and trigger rows and
 * builds live schema objects for the XML, JDBC, text, Excel, in-memory, binary and HTTP kinds. The
 * public create, alter and drop methods write, update or delete the matching system rows, and most
 * of them also adjust in-memory state such as schemas, users, and a schema's tables, views,
 * sequences, functionMap and trigger lists. Filters are built by string concatenation with each
 * value passed through quote, and the system table for a kind is found by prefixing mode to
 * "_DATASOURCE", "_DATASET" or "_DATASET_FIELD".
 */
package com.hg.appdb;

import com.hg.db.Field;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.DbConfig;
import com.hg.sql.ExtendedField;
import com.hg.sql.StoredProcedure;
import com.hg.sql.LobStorage;
import com.hg.sql.NamedField;
import com.hg.sql.Schema;
import com.hg.sql.Database;
import com.hg.sql.Table;
import com.hg.sql.Trigger;
import com.hg.sql.UserAccount;
import com.hg.core.AppException;
import com.hg.util.Convert;
import com.hg.core.ParamUtils;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 应用数据库
 */
public class AppDatabase extends Database {
	/**
	 * Used for the startup message and for the warning logged when the LOBID sequence can't be
	 * obtained.
	 */
	private Logger logger;
	
	/**
	 * The system schema that holds every catalog table; all metadata queries, inserts, updates and
	 * deletes in this class go through it, so it must be set before loadDataSources runs.
	 */
	private Schema sysSource;
	
	/**
	 * Maps a user name to its UserAccount; filled from the USER table at startup and kept in step
	 * with that table by createUser, dropUser and alterUser.
	 */
	private HashMap users = new HashMap();
	
	/**
	 * 构造函数
	 * @param sysDataPath XML数据库的路径
	 * @throws AppException
	 */
	public AppDatabase(String sysDataPath) throws AppException {
		// Both constructors follow the same path: build sysSource, declare the bootstrap tables,
		// register every catalog table listed in them, then load the data sources.
		super();
		logger = Logger.getLogger(Logger.class);
		
		// Appends File.separator when the path doesn't already end with a slash or backslash, so
		// "SYS" joins as a subdirectory: "/opt/db" becomes "/opt/db/" and the system schema lives
		// in "/opt/db/SYS".
		if(! (sysDataPath.endsWith("\\") || 
				sysDataPath.endsWith("/"))){
			sysDataPath += File.separator;
		}
		logger.info("初始化基于XML数据库,路径:" + sysDataPath);
		// 创建系统模式及其数据集定义表
		sysSource = new XmlSource("SYS",sysDataPath + "SYS");
		// SYS_DATASET has to be declared by hand because the catalog can't describe itself before
		// it has been read; its two columns are what SysDataSetRecord reads to get each catalog
		// table's name and the file stem that is later given an .XML suffix.
		XmlTable sysTable = new XmlTable("SYS_DATASET",sysSource,"T_SYS_DATASET.XML",
				new ArrayList());
		sysTable.fields.add(new XmlField("F_NAME",Types.VARCHAR));
		sysTable.fields.add(new XmlField("F_TABLE",Types.VARCHAR));
		sysSource.tables.put(sysTable.tableName , sysTable);
		
		// Lists the column names of every catalog table, keyed by the owning table's name in
		// F_SET_NAME.
		XmlTable fieldTable = new XmlTable("SYS_DATASET_FIELD",sysSource,
				"T_SYS_DATASET_FIELD.XML", new ArrayList());
		fieldTable.fields.add(new XmlField("F_SET_NAME",Types.VARCHAR));
		fieldTable.fields.add(new XmlField("F_NAME",Types.VARCHAR));
		fieldTable.fields.add(new XmlField("F_TYPE",Types.VARCHAR));
		sysSource.tables.put(fieldTable.tableName , fieldTable);
		
		// 加载基于XML的数据库
		RowSet result = sysSource.queryRows(null,"SYS_DATASET","");
		// Each SYS_DATASET row is registered as an XmlTable in sysSource; this is how the catalog
		// tables that loadDataSources and the public methods later query by name, such as USER or
		// XML_DATASET, can be found.
		ArrayList dataSetRecords = SysDataSetRecord.fromRowSet(result);
		for(int i=0;i<dataSetRecords.size();i++){
			SysDataSetRecord tr = (SysDataSetRecord)dataSetRecords.get(i);
			XmlTable tab = new XmlTable(tr.name , sysSource,
					tr.tableName + ".XML" , new ArrayList());
			// 加载字段
			ArrayList fields = FieldTypeRecord.toBeanList(
					sysSource.queryRowsWhere(null,"SYS_DATASET_FIELD","",
							"F_SET_NAME='" + quote(tab.tableName) + "'"));
			// Every catalog column is created as VARCHAR whatever its F_TYPE row says, so numeric
			// catalog values are held as strings; this is why the writers below store numbers
			// through String.valueOf.
			for(int j=0;j<fields.size();j++){
				FieldTypeRecord fr = (FieldTypeRecord)fields.get(j);
				XmlField field = new XmlField(fr.name,Types.VARCHAR);
				tab.fields.add(field);
			}
			// Keyed by the logical dataset name; a catalog row named like one of the bootstrap
			// tables replaces the hand-built entry in the map.
			sysSource.tables.put(tab.tableName,tab);
		}
		// Runs only after the whole catalog is registered, since every query it makes names one of
		// the tables added above.
		loadDataSources();
	}
	
	/**
	 * 构造函数
	 * @param sysConfig JDBC连接参数
	 * @throws AppException
	 */
	public AppDatabase(DbConfig sysConfig) throws AppException {
		super();
		logger = Logger.getLogger(Logger.class);
		
		// Same bootstrap as the XML constructor, but over a JDBC connection; the physical tables
		// are named T_SYS_DATASET and T_SYS_DATASET_FIELD with no file suffix.
		sysSource = new JdbcDatabase("SYS" , sysConfig);
		JdbcTable jdbcTable = new JdbcTable("SYS_DATASET",sysSource,
				"T_SYS_DATASET",new ArrayList());
		jdbcTable.fields.add(new Field("F_NAME",Types.VARCHAR));
		jdbcTable.fields.add(new Field("F_TABLE",Types.VARCHAR));
		sysSource.tables.put(jdbcTable.tableName , jdbcTable);
		
		JdbcTable fieldJdbcTable = new JdbcTable("SYS_DATASET_FIELD",sysSource,
				"T_SYS_DATASET_FIELD", new ArrayList());
		// The field table is declared with AliasField columns and F_TYPE as NUMERIC here, but the
		// catalog tables loaded from it below still get plain VARCHAR columns.
		fieldJdbcTable.fields.add(new AliasField("F_SET_NAME",Types.VARCHAR));
		fieldJdbcTable.fields.add(new AliasField("F_NAME",Types.VARCHAR));
		fieldJdbcTable.fields.add(new AliasField("F_TYPE",Types.NUMERIC));
		sysSource.tables.put(fieldJdbcTable.tableName , fieldJdbcTable);
		
		// 加载基于JDBC的数据库
		RowSet result = sysSource.queryRows(null,"SYS_DATASET","");
		ArrayList dataSetRecords = SysDataSetRecord.fromRowSet(result);
		for(int i=0;i<dataSetRecords.size();i++){
			SysDataSetRecord tr = (SysDataSetRecord)dataSetRecords.get(i);
			// The F_TABLE value is used directly as the physical table name, with no suffix added.
			JdbcTable tab = new JdbcTable(tr.name , sysSource,
					tr.tableName , new ArrayList());
			// 加载字段
			ArrayList fields = FieldTypeRecord.toBeanList(
					sysSource.queryRowsWhere(null,"SYS_DATASET_FIELD","",
							"F_SET_NAME='" + quote(tab.tableName) + "'"));
			for(int j=0;j<fields.size();j++){
				FieldTypeRecord fr = (FieldTypeRecord)fields.get(j);
				Field field = new Field(fr.name,Types.VARCHAR);
				tab.fields.add(field);
			}
			sysSource.tables.put(tab.tableName,tab);
		}
		// From here the two constructors share the same loading path.
		loadDataSources();
	}
	
	/**
	 * Loads in a fixed order: users, the system schema's views, sequences and procedures, the
	 * LOBID sequence, registration of the system schema, and then each data-source kind in turn
	 * (JDBC, XML, TXT, EXCEL, RAM, BIN, HTTP). Within each source, datasets and their triggers are
	 * built before the source's views, sequences and procedures, and the source joins schemas only
	 * at the end.
	 */
	private void loadDataSources() throws AppException {
		// 加载用户记录
		ArrayList userRecords = DsCredential.fromRowSet(
				sysSource.queryRows(null , "USER" , ""));
		// Accounts are keyed by the stored name as read; login upper-cases the name it looks up,
		// so only accounts whose stored name is upper case can log in.
		for (int i = 0; i < userRecords.size(); i++) {
			DsCredential dr = (DsCredential)userRecords.get(i);
			UserAccount user = new UserAccount(dr.name, dr.password, dr.dsName);
			users.put(user.name , user);
		}
		
		// The system schema gets its catalog-defined views plus the built-in monitoring views.
		registerSystemViews(sysSource);
		loadSequences(sysSource);
		loadProcedures(sysSource);
		try {
			// LobStorage.storage is pointed at the system schema's LOBID sequence; any exception
			// here is only logged as a warning and startup continues with storage left as it was.
			LobStorage.storage = sysSource.getSequence("LOBID");
		} catch (Exception e) {
			logger.warn("序列LOBID不存在");
		}
		loadProcedures(sysSource);
		// The system schema is registered under its own schemaName so it can be reached through
		// getSchema like any other schema.
		schemas.put(sysSource.schemaName , sysSource);

		// 加载JDBC数据源
		ArrayList jdbcDataSources = ConnectionConfig.fromRowSet(
				sysSource.queryRows(null , "JDBC_DATASOURCE" , ""));
		// Each JDBC_DATASOURCE row is copied into a fresh DbConfig used to open that source.
		for (int i = 0; i < jdbcDataSources.size(); i++) {
			ConnectionConfig dr = (ConnectionConfig)jdbcDataSources.get(i);
			DbConfig sysConfig = new DbConfig();
			sysConfig.driver = dr.driver;
			sysConfig.url = dr.url;
			sysConfig.user = dr.user;
			sysConfig.password = dr.password;
			try {
				JdbcDatabase jdbcSource = new JdbcDatabase(dr.name, sysConfig);
				// MODE_NORMAL is passed as the fallback value for Convert.toInt on the stored load
				// type; addJdbcDataSource and alterSchema write this field as the string form of
				// an int.
				jdbcSource.loadMode = Convert.toInt(dr.loadType , JdbcDatabase.MODE_NORMAL);
				jdbcSource.dbSchemaName = dr.schema;
				// Datasets are loaded first so the views, sequences and procedures registered
				// after them belong to a schema that already has its tables.
				loadJdbcDatasets(jdbcSource);
				loadViews(jdbcSource);
				loadSequences(jdbcSource);
				loadProcedures(jdbcSource);
				schemas.put(dr.name, jdbcSource);
			} catch (AppException e) {
				System.out.println("JDBC模式" + dr.name + "构造错误：" + e.getMessage());
			}
		}
		
		// 加载基于XML标记数据源
		ArrayList xmlDataSources = FileRecord.toBeanList(
				sysSource.queryRows(null,"XML_DATASOURCE",""));
		for (int i = 0; i < xmlDataSources.size(); i++) {
			FileRecord dr = (FileRecord)xmlDataSources.get(i);
			// Each XML_DATASOURCE row becomes a schema rooted at its F_PATH directory.
			Schema xmlSource = new XmlSource(dr.name, dr.path);
			// Datasets and all of the source's field rows are fetched once per source; fields are
			// then matched to their dataset in memory by F_SET_NAME.
			ArrayList datasets = FileDataSetDef.fromRowSet(
					sysSource.queryRowsWhere(null , "XML_DATASET" , "" ,
					"F_DS_NAME = '" + quote(xmlSource.schemaName) + "'"));
			ArrayList datasetFields = DataSetFieldDef.fromRowSet(
					sysSource.queryRowsWhere(null , "XML_DATASET_FIELD" , "" ,
					"F_DS_NAME = '" + quote(xmlSource.schemaName) + "'"));
			for (int j = 0; j < datasets.size(); j++) {
				FileDataSetDef setDef = (FileDataSetDef)datasets.get(j);
				XmlTable dataSet = new XmlTable(setDef.name,
						xmlSource, setDef.file, new ArrayList());
				dataSet.rowElement = setDef.rowElement;
				dataSet.tableElement = setDef.tableElement;
				// The row XPath is only overridden when the catalog holds a non-empty value;
				// otherwise the XmlTable keeps whatever its constructor set.
				if (setDef.rowXpath != null && setDef.rowXpath.length() > 0) {
					dataSet.rowXpath = setDef.rowXpath;
				}
				for (int k = 0; k < datasetFields.size(); k++) {
					DataSetFieldDef fieldDef = (DataSetFieldDef)datasetFields.get(k);
					if (fieldDef.setName.equals(dataSet.tableName)) {
						XmlField field = new XmlField(fieldDef.name,fieldDef.type);
						// F_FORMAT is parsed as an int into kind; a non-numeric value throws
						// NumberFormatException and ends loading.
						if (fieldDef.format != null && fieldDef.format.length() > 0) {
							field.kind = Integer.parseInt(fieldDef.format);
						}
						// A blank attribute or element falls back to the field name, so a field
						// PRICE with neither set maps to element PRICE and attribute PRICE.
						if (fieldDef.attribute != null && fieldDef.attribute.length() > 0) {
							field.attribute = fieldDef.attribute;
						} else {
							field.attribute = fieldDef.name;
						}
						if (fieldDef.element != null && fieldDef.element.length() > 0) {
							field.element = fieldDef.element;
						} else {
							field.element = field.name;
						}
						dataSet.fields.add(field);
					}
				}
				// Triggers are attached before the dataset is put into its schema map.
				loadTriggers(xmlSource, dataSet);
				xmlSource.tables.put(setDef.name , dataSet);
			}
			loadViews(xmlSource);
			loadSequences(xmlSource);
			loadProcedures(xmlSource);
			schemas.put(dr.name , xmlSource);
		}
		// 加载基于文本数据源
		ArrayList txtDataSources = FileRecord.toBeanList(
				sysSource.queryRows(null, "TXT_DATASOURCE", ""));
		for (int i = 0; i<txtDataSources.size(); i++) {
			FileRecord dr = (FileRecord)txtDataSources.get(i);
			// Each TXT_DATASOURCE row becomes a text schema over its F_PATH directory.
			Schema textSource = new TextDatabase(dr.name, dr.path);
			ArrayList datasets = TextFileSpec.fromRowSet(
					sysSource.queryRowsWhere(null , "TXT_DATASET" , "" ,
					"F_DS_NAME = '" + quote(textSource.schemaName) + "'"));
			// As for XML sources, all field rows of the source are loaded once and matched to
			// datasets by F_SET_NAME.
			ArrayList datasetFields = ColumnRecord.toBeanList(
					sysSource.queryRowsWhere(null , "TXT_DATASET_FIELD" , "" ,
					"F_DS_NAME = '" + quote(textSource.schemaName) + "'"));
			for (int j=0;j<datasets.size();j++) {
				TextFileSpec fe = (TextFileSpec)datasets.get(j);
				TxtDataSet dataSet = new TxtDataSet(fe.name,
						textSource,fe.file, new ArrayList());
				// The catalog keeps separators in the escaped text form that addTxtDataSet writes
				// (its default row separator is the two characters backslash and n); both paths
				// pass the stored text through unescapeText before setting the dataset.
				dataSet.lineSeparator = TxtDataSet.unescapeText(fe.rowSep);
				dataSet.fieldSeparator = TxtDataSet.unescapeText(fe.fieldSep);
				for (int k=0;k<datasetFields.size();k++) {
					ColumnRecord fr = (ColumnRecord)datasetFields.get(k);
					if (fr.setName.equals(dataSet.tableName)) {
						Field field = new Field(fr.name,fr.type);
						dataSet.fields.add(field);
					}
				}
				loadTriggers(textSource, dataSet);
				textSource.tables.put(fe.name , dataSet);
			}
			loadViews(textSource);
			loadSequences(textSource);
			loadProcedures(textSource);
			schemas.put(dr.name , textSource);
		}
		// 加载Excel数据源
		ArrayList excelDataSources = PathRecord.toBeanList(
				sysSource.queryRows(null, "EXCEL_DATASOURCE", ""));
		for (int i = 0; i<excelDataSources.size(); i++) {
			PathRecord dr = (PathRecord)excelDataSources.get(i);
			// Each EXCEL_DATASOURCE row becomes a schema over its F_PATH.
			Schema excelSource = new ExcelSource(dr.name, dr.path);
			ArrayList datasets = ExcelRecord.toBeanList(
					sysSource.queryRowsWhere(null , "EXCEL_DATASET" , "" ,
					"F_DS_NAME = '" + quote(excelSource.schemaName) + "'"));
			for (int j=0;j<datasets.size();j++) {
				ExcelRecord er = (ExcelRecord)datasets.get(j);
				ExcelDataSet ds = new ExcelDataSet(er.name,
						excelSource, er.file, new ArrayList());
				// Sheet index and start row and column are copied as read from the catalog row.
				ds.sheetIndex = er.sheetIndex;
				ds.startRow = er.beginRow;
				ds.startColumn = er.beginColumn;
				
				// Unlike XML and TXT sources, Excel fields are queried per dataset with both the
				// source and dataset name in the filter, so no in-memory matching is needed.
				ArrayList fields = FieldRecord.fromRowSet(
						sysSource.queryRowsWhere(null , "EXCEL_DATASET_FIELD" , "" ,
						"F_DS_NAME = '" + quote(excelSource.schemaName) + "'" +
						" AND F_SET_NAME='" + quote(ds.tableName) + "'"));
				for (int k=0;k<fields.size();k++) {
					FieldRecord fr = (FieldRecord)fields.get(k);
					Field field = new Field(fr.fieldName , fr.fieldType);
					ds.fields.add(field);
				}
				loadTriggers(excelSource, ds);

				excelSource.tables.put(er.name , ds);
			}
			loadViews(excelSource);
			loadSequences(excelSource);
			loadProcedures(excelSource);
			schemas.put(dr.name, excelSource);
		}
		
		// 加载内存数据库
		ArrayList ramDataSources = NameRecord.toBeanList(
				sysSource.queryRows(null, "RAM_DATASOURCE", ""));
		for (int i = 0; i<ramDataSources.size(); i++) {
			NameRecord dr = (NameRecord)ramDataSources.get(i);
			// In-memory sources have no path; each RAM_DATASOURCE row only supplies a name.
			Schema ramSource = new RamSource(dr.name);
			ArrayList datasets = SourceRecord.toBeanList(
					sysSource.queryRowsWhere(null , "RAM_DATASET" , "" ,
					"F_DS_NAME = '" + quote(ramSource.schemaName) + "'"));
			for (int j=0;j<datasets.size();j++) {
				SourceRecord er = (SourceRecord)datasets.get(j);
				Table ds = new MemoryTable(er.name, ramSource, new ArrayList());
				// Fields are queried per dataset by source and dataset name, as for Excel.
				ArrayList fields = FieldRecord.fromRowSet(
						sysSource.queryRowsWhere(null , "RAM_DATASET_FIELD" , "" ,
						"F_DS_NAME = '" + quote(ramSource.schemaName) + "'" +
						" AND F_SET_NAME='" + quote(ds.tableName) + "'"));
				for (int k=0;k<fields.size();k++) {
					FieldRecord fr = (FieldRecord)fields.get(k);
					Field field = new Field(fr.fieldName , fr.fieldType);
					ds.fields.add(field);
				}
				loadTriggers(ramSource, ds);

				ramSource.tables.put(er.name , ds);
			}
			loadViews(ramSource);
			loadSequences(ramSource);
			loadProcedures(ramSource);
			schemas.put(dr.name , ramSource);
		}
		// 加载基于二进制文件数据源
		ArrayList binDataSources = FileRecord.toBeanList(
				sysSource.queryRows(null, "BIN_DATASOURCE", ""));
		for (int i = 0; i<binDataSources.size(); i++) {
			FileRecord dr = (FileRecord)binDataSources.get(i);
			// Binary sources reuse the XML dataset record shape; only the name and file of each
			// BIN_DATASET row are used.
			Schema binarySource = new BinSource(dr.name, dr.path);
			ArrayList datasets = FileDataSetDef.fromRowSet(
					sysSource.queryRowsWhere(null , "BIN_DATASET" , "" ,
					"F_DS_NAME = '" + quote(binarySource.schemaName) + "'"));
			// All field rows of the source are fetched once and filtered by setName for each
			// dataset.
			ArrayList fields = FieldRecord.fromRowSet(
					sysSource.queryRowsWhere(null , "BIN_DATASET_FIELD" , "" ,
					"F_DS_NAME = '" + quote(binarySource.schemaName) + "'"));
			for (int j=0;j<datasets.size();j++) {
				FileDataSetDef fe = (FileDataSetDef)datasets.get(j);
				Table dataSet = new BinDataSet(fe.name,
						binarySource,fe.file, new ArrayList());
				for (int k=0;k<fields.size();k++) {
					FieldRecord fr = (FieldRecord)fields.get(k);
					if (fr.setName.equals(dataSet.tableName)) {
						Field field = new Field(fr.fieldName,fr.fieldType);
						dataSet.fields.add(field);
					}
				}
				loadTriggers(binarySource, dataSet);
				binarySource.tables.put(fe.name , dataSet);
			}
			loadViews(binarySource);
			loadSequences(binarySource);
			loadProcedures(binarySource);
			schemas.put(dr.name , binarySource);
		}
		// 加载HTTP数据源
		ArrayList httpDataSources = UrlEntry.fromRowSet(
				sysSource.queryRows(null, "HTTP_DATASOURCE", ""));
		for (int i = 0; i<httpDataSources.size(); i++) {
			UrlEntry dr = (UrlEntry)httpDataSources.get(i);
			// An HTTP source holds a base URL; each dataset adds its own suffix and row XPath.
			Schema httpSource = new HttpSource(dr.name, dr.url);
			ArrayList datasets = HttpDataSetRecord.fromRowSet(
					sysSource.queryRowsWhere(null , "HTTP_DATASET" , "" ,
					"F_DS_NAME = '" + quote(httpSource.schemaName) + "'"));
			ArrayList datasetFields = DataSetFieldDef.fromRowSet(
					sysSource.queryRowsWhere(null , "HTTP_DATASET_FIELD" , "" ,
					"F_DS_NAME = '" + quote(httpSource.schemaName) + "'"));
			for (int j = 0; j < datasets.size(); j++) {
				HttpDataSetRecord setDef = (HttpDataSetRecord)datasets.get(j);
				HttpDataSet dataSet = new HttpDataSet(setDef.name,
						httpSource, new ArrayList());
				dataSet.urlSuffix = setDef.url;
				// The row XPath is copied even when empty, unlike XML datasets where an empty
				// value keeps the default.
				dataSet.rowXPath = setDef.rowXPath;
				for (int k = 0; k < datasetFields.size(); k++) {
					DataSetFieldDef fieldDef = (DataSetFieldDef)datasetFields.get(k);
					if (fieldDef.setName.equals(dataSet.tableName)) {
						// HTTP fields are built exactly like XML fields, with the same format,
						// attribute and element fallbacks.
						XmlField field = new XmlField(fieldDef.name,fieldDef.type);
						if (fieldDef.format != null && fieldDef.format.length() > 0) {
							field.kind = Integer.parseInt(fieldDef.format);
						}
						if (fieldDef.attribute != null && fieldDef.attribute.length() > 0) {
							field.attribute = fieldDef.attribute;
						} else {
							field.attribute = fieldDef.name;
						}
						if (fieldDef.element != null && fieldDef.element.length() > 0) {
							field.element = fieldDef.element;
						} else {
							field.element = field.name;
						}
						dataSet.fields.add(field);
					}
				}
				loadTriggers(httpSource, dataSet);
				httpSource.tables.put(setDef.name , dataSet);
			}
			loadViews(httpSource);
			loadSequences(httpSource);
			loadProcedures(httpSource);
			schemas.put(dr.name , httpSource);
		}
	}
	
	/**
	 * Clearing first matters because alterSchema calls this again on a live source; without it,
	 * datasets from the previous load would stay in the map. In MODE_NORMAL the datasets come from
	 * the catalog; any other mode leaves building them to autoCreateTables.
	 */
	private void loadJdbcDatasets(JdbcDatabase jdbcDatabase) throws AppException {
		jdbcDatabase.tables.clear();
		if (jdbcDatabase.loadMode == JdbcDatabase.MODE_NORMAL) {
			ArrayList datasets = TableDataSetRecord.fromRowSet(
					sysSource.queryRowsWhere(null , "JDBC_DATASET" , "" ,
					"F_DS_NAME = '" + quote(jdbcDatabase.schemaName) + "'"));
			for (int i = 0; i < datasets.size(); i++) {
				TableDataSetRecord dr = (TableDataSetRecord)datasets.get(i);
				// The logical dataset name is dr.name, while dr.tableName is the physical table it
				// reads.
				Table dataSet = new JdbcTable(dr.name, jdbcDatabase, dr.tableName,new ArrayList());
				
				// Field rows are queried per dataset by both source and dataset name.
				ArrayList fields = FieldMapping.fromRowSet(
					sysSource.queryRowsWhere(null , "JDBC_DATASET_FIELD" , "" ,
					"F_DS_NAME = '" + quote(jdbcDatabase.schemaName) + "'" +
					" AND F_SET_NAME='" + quote(dataSet.tableName) + "'"));
				for (int k = 0; k < fields.size(); k++) {
					FieldMapping fr = (FieldMapping)fields.get(k);
					// Each field carries its name, the column expression from F_FIELD_EXP, and its
					// type.
					AliasField field = new AliasField(fr.name, fr.fieldExp, fr.type);
					dataSet.fields.add(field);
				}
				loadTriggers(jdbcDatabase, dataSet);
				jdbcDatabase.tables.put(dr.name , dataSet);
			}
		} else {
			jdbcDatabase.autoCreateTables();
		}
	}
	
	/**
	 * Catalog views are loaded first and the five built-in views are put afterwards under fixed
	 * names, so a catalog view with one of those names is replaced by the built-in one. Each
	 * built-in view is handed this database instance.
	 */
	private void registerSystemViews(Schema schema) throws AppException {
		loadViews(schema);
		// 特殊视图:V_CACHE_SQL
		CacheSqlTable cacheSql = new CacheSqlTable(this);
		schema.views.put("V_CACHE_SQL" , cacheSql);

		ConnectionTable connection = new ConnectionTable(this);
		schema.views.put("V_CONNECTION" , connection);
		
		TableListTable tableList = new TableListTable(this);
		schema.views.put("V_JDBC_TABLE" , tableList);
		
		ColumnsTable columns = new ColumnsTable(this);
		schema.views.put("V_JDBC_TABLE_COLUMN" , columns);

		TaskTable tasks = new TaskTable(this);
		schema.views.put("V_TASK" , tasks);
	}

	/**
	 * Each VIEW_DATASET row for the schema becomes a QueryDataSet over its stored SQL text, built
	 * with an empty field list; the VIEW_DATASET_FIELD rows that createView writes are not read
	 * here.
	 */
	private void loadViews(Schema schema) throws AppException {
		ArrayList queries = SqlDataSetRecord.fromRowSet(
				sysSource.queryRowsWhere(null , "VIEW_DATASET" , "" ,
				"F_DS_NAME = '" + quote(schema.schemaName) + "'"));
		for (int i=0; i<queries.size(); i++) {
			SqlDataSetRecord viewDef = (SqlDataSetRecord)queries.get(i);
			QueryDataSet qds = new QueryDataSet(viewDef.name,
					schema, viewDef.sql, new ArrayList());
			schema.views.put(viewDef.name , qds);
		}
	}
	
	/**
	 * Every generator is given the system SEQUENCE table together with its definition row, and is
	 * stored in the schema under the sequence name.
	 */
	private void loadSequences(Schema schema) throws AppException {
		ArrayList sequences = SequenceDef.fromRowSet(sysSource.queryRowsWhere(
				null,"SEQUENCE","","F_DS_NAME = '" + quote(schema.schemaName) + "'"));
		for (int i=0;i<sequences.size();i++) {
			SequenceDef item = (SequenceDef)sequences.get(i);
			SequenceGenerator sg = new SequenceGenerator(sysSource.getTable("SEQUENCE") , item);
			sg.name = item.name;
			schema.sequences.put(item.name , sg);
		}
	}
	
	/**
	 * Each PROCEDURE row for the schema becomes a StoredProcedure; its parameter list is built
	 * from the PROCEDURE_PARAM rows matched by schema and procedure name, in the order the query
	 * returns them.
	 */
	private void loadProcedures(Schema schema) throws AppException {
		ArrayList procs = ProcedureDef.fromRowSet(sysSource.queryRowsWhere(
				null,"PROCEDURE","","F_DS_NAME = '" + quote(schema.schemaName) + "'"));
		for (int i = 0; i < procs.size(); i++) {
			ProcedureDef procItem = (ProcedureDef)procs.get(i);
			ArrayList para = new ArrayList();
			ArrayList params = ProcedureParamDef.fromRowSet(sysSource.queryRowsWhere(
					null,"PROCEDURE_PARAM","","F_DS_NAME = '" + quote(schema.schemaName) + "'" +
					" AND F_PROC_NAME='" + quote(procItem.name) + "'"));
			for (int j=0;j<params.size();j++) {
				ProcedureParamDef paramItem = (ProcedureParamDef)params.get(j);
				NamedField field = new NamedField(paramItem.name , paramItem.type);
				para.add(field);
			}
			StoredProcedure fc = new StoredProcedure(procItem , para);
			schema.functionMap.put(procItem.name , fc);
		}
	}
	
	/**
	 * Instantiates each trigger class named in the TRIGGER rows for this schema and dataset
	 * through its no-argument constructor. Any failure (class not found, no usable constructor, or
	 * a class that isn't a Trigger) becomes an AppException naming the trigger, which ends the
	 * whole load.
	 */
	private void loadTriggers(Schema schema , Table dataset) throws AppException {
		ArrayList triggers = ClassRecord.toBeanList(sysSource.queryRowsWhere(
				null,"TRIGGER","","F_DS_NAME='" + quote(schema.schemaName) + "'" +
				" AND F_SET_NAME='" + quote(dataset.tableName) + "'"));
		for (int i = 0; i < triggers.size(); i++) {
			ClassRecord ri = (ClassRecord)triggers.get(i);
			try {
				Trigger trigger = (Trigger)Class.forName(ri.className).newInstance();
				trigger.name = ri.name;
				// The schema comes from the trigger row itself, while the table is the dataset
				// being loaded.
				trigger.schema = ri.dsName;
				trigger.table = dataset.tableName;
				dataset.triggers.add(trigger);
			} catch (Exception e) {
				throw new AppException("实例化触发器" + ri.name + "失败");
			}
		}
	}

	/**
	 * 用户登录
	 * @param userName 用户名
	 * @param password 口令
	 * @throws AppException
	 */
	public AppSession login(String userName , String password) throws AppException {
		// The name is upper-cased before lookup, so a null name throws NullPointerException rather
		// than AppException. On a password match a new session is named by nextName() and
		// registered in sessions before it is returned; an unknown user and a wrong password give
		// different messages.
		UserAccount user = (UserAccount)users.get(userName.toUpperCase());
		if (user == null) {
			throw new AppException("用户不存在！");
		} else if (user.password.equals(password)) {
			AppSession session = new AppSession(this , user);
			session.sessionName = nextName();
			sessions.put(session.sessionName , session);
			return session;
		} else {
			throw new AppException("口令错误！");
		}
	}

	/**
	 * 创建一个客户会话
	 * @throws AppException
	 */
	public AppSession createGuestSession() throws AppException {
		// A guest session has no user account but is named and registered the same way as a
		// logged-in session.
		AppSession session = new AppSession(this , null);
		session.sessionName = nextName();
		sessions.put(session.sessionName , session);
		return session;
	}
	
	/**
	 * 创建一个基于XML标记的数据模式
	 * @param name 模式名称
	 * @param path 文件路径
	 * @throws AppException
	 */
	public void addXmlDataSource(String name , String path) throws AppException {
		// Writes only the catalog row; createSchema builds the live schema object, and
		// loadDataSources reads the row on the next construction.
		HashMap values = new HashMap();
		values.put("F_NAME" , name);
		values.put("F_PATH" , path);
		Table sysTable = sysSource.getTable("XML_DATASOURCE");
		sysTable.insert(null,values);
	}
	
	/**
	 * 创建一个基于HTTP的数据模式
	 * @param name 模式名称
	 * @param path 数据源的URL
	 * @throws AppException
	 */
	public void addHttpDataSource(String name , String path) throws AppException {
		// Stores the base URL in F_URL; as with the other add*DataSource methods, no schema object
		// is built here.
		HashMap values = new HashMap();
		values.put("F_NAME" , name);
		values.put("F_URL" , path);
		Table sysTable = sysSource.getTable("HTTP_DATASOURCE");
		sysTable.insert(null,values);
	}
	
	/**
	 * 在基于XML的数据库中，向指定的数据源添加一个数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @throws AppException
	 */
	public void addXmlDataSet(String tableName , Schema schema , ArrayList fields) throws AppException {
		// Delegates with an empty parameter map, so every setting takes its default.
		addXmlDataSet(tableName , schema , fields , new HashMap());
	}
	
	/**
	 * 在基于XML的数据库中，向指定的数据源添加一个数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @param para 参数
	 * @throws AppException
	 */
	public void addXmlDataSet(String tableName , Schema schema , ArrayList fields, HashMap para) throws AppException {
		// Defaults: file tableName + ".XML", row element "row", table element "table", row XPath
		// "data/table/row"; a dataset ORDERS created with no parameters reads ORDERS.XML.
		XmlTable dataset = new XmlTable(tableName , schema , fields);
		HashMap values = new HashMap();
		values.put("F_NAME" , tableName);
		values.put("F_FILE" , ParamUtils.get(para,"FILE",tableName + ".XML"));
		values.put("F_DS_NAME" , schema.schemaName);
		values.put("F_ROW_EL" , ParamUtils.get(para,"ROWEL","row"));
		values.put("F_TAB_EL" , ParamUtils.get(para,"TABLEEL","table"));
		values.put("F_ROW_XPATH" , ParamUtils.get(para,"ROW_XPATH","data/table/row"));
		// The dataset takes its settings back from the values map, so the live object and the
		// catalog row hold the same strings.
		dataset.fileName = (String)values.get("F_FILE");
		dataset.rowElement = (String)values.get("F_ROW_EL");
		dataset.tableElement = (String)values.get("F_TAB_EL");
		dataset.rowXpath = (String)values.get("F_ROW_XPATH");
		Table sysTable = sysSource.getTable("XML_DATASET");
		sysTable.insert(null,values);

		// The values map is cleared and reused for each field row, which records the field's type,
		// kind, element and attribute in the XML_DATASET_FIELD table.
		Table fieldTab = sysSource.getTable("XML_DATASET_FIELD");
		for (int i=0;i<fields.size();i++) {
			XmlField field = (XmlField)fields.get(i);
			values.clear();
			values.put("F_NAME" , field.name);
			values.put("F_DS_NAME" , schema.schemaName);
			values.put("F_SET_NAME" , tableName);
			// Type and kind are stored as strings because the catalog columns are VARCHAR.
			values.put("F_TYPE" , String.valueOf(field.type));
			values.put("F_FORMAT" , String.valueOf(field.kind));
			values.put("F_ELE" , field.element);
			values.put("F_ATT" , field.attribute);
			fieldTab.insert(null,values);
		}
	}

	/**
	 * 在HTTP的数据库中，向指定的数据源添加一个数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @param para 参数
	 * @throws AppException
	 */
	public void addHttpDataSet(String tableName , Schema schema,
			ArrayList fields , HashMap para) throws AppException {
		// The default row XPath is whatever the new HttpDataSet already holds, so it is written to
		// the catalog unchanged when ROW_XPATH isn't given.
		HttpDataSet dataset = new HttpDataSet(tableName , schema , fields);
		HashMap values = new HashMap();
		values.put("F_NAME" , tableName);
		// CHILD_URL defaults to empty, which leaves the dataset with no suffix on the source URL.
		values.put("F_URL" , ParamUtils.get(para,"CHILD_URL",""));
		values.put("F_DS_NAME" , schema.schemaName);
		values.put("F_ROW_XPATH" , ParamUtils.get(para,"ROW_XPATH",dataset.rowXPath));
		dataset.urlSuffix = (String)values.get("F_URL");
		dataset.rowXPath = (String)values.get("F_ROW_XPATH");
		Table sysTable = sysSource.getTable("HTTP_DATASET");
		sysTable.insert(null,values);

		Table fieldTab = sysSource.getTable("HTTP_DATASET_FIELD");
		for (int i=0;i<fields.size();i++) {
			XmlField field = (XmlField)fields.get(i);
			values.clear();
			values.put("F_NAME" , field.name);
			values.put("F_DS_NAME" , schema.schemaName);
			values.put("F_SET_NAME" , tableName);
			values.put("F_TYPE" , String.valueOf(field.type));
			values.put("F_FORMAT" , String.valueOf(field.kind));
			values.put("F_ELE" , field.element);
			values.put("F_ATT" , field.attribute);
			fieldTab.insert(null,values);
		}
	}
	
	/**
	 * 创建一个基于文本文件的数据模式
	 * @param name 模式名称
	 * @param path 文件路径
	 * @throws AppException
	 */
	public void addTxtDataSource(String name , String path) throws AppException {
		// Writes only the catalog row for a text source.
		HashMap values = new HashMap();
		values.put("F_NAME" , name);
		values.put("F_PATH" , path);
		Table sysTable = sysSource.getTable("TXT_DATASOURCE");
		sysTable.insert(null,values);
	}
	
	/**
	 * 在基于文本的数据源上创建一个基于文本文件的数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @throws AppException
	 */
	public void addTxtDataSet(String tableName , Schema schema , ArrayList fields) throws AppException {
		// Delegates with an empty parameter map, so every setting takes its default.
		addTxtDataSet(tableName , schema , fields , new HashMap());
	}
	
	/**
	 * 在基于文本的数据源上创建一个基于文本文件的数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @param para 参数
	 * @throws AppException
	 */
	public void addTxtDataSet(String tableName , Schema schema ,
			ArrayList fields ,HashMap para) throws AppException {
		// Defaults: file tableName + ".TXT", field separator ",", row separator the escaped text
		// backslash-n; the catalog keeps the escaped form and the live dataset gets the unescaped
		// one.
		TxtDataSet dataset = new TxtDataSet(tableName , schema , fields);
		HashMap values = new HashMap();
		values.put("F_NAME" , tableName);
		values.put("F_FILE" , ParamUtils.get(para,"FILE",tableName + ".TXT"));
		values.put("F_DS_NAME" , schema.schemaName);
		values.put("F_FIELD_SEP" , ParamUtils.get(para,"FIELDSEP",","));
		values.put("F_ROW_SEP" , ParamUtils.get(para,"ROWSEP","\\n"));
		dataset.fileName = (String)values.get("F_FILE");
		dataset.fieldSeparator = TxtDataSet.unescapeText((String)values.get("F_FIELD_SEP"));
		dataset.lineSeparator = TxtDataSet.unescapeText((String)values.get("F_ROW_SEP"));
		Table sysTable = sysSource.getTable("TXT_DATASET");
		sysTable.insert(null,values);

		// One TXT_DATASET_FIELD row per field with only name, owner and type.
		Table fieldTab = sysSource.getTable("TXT_DATASET_FIELD");
		for (int i=0;i<fields.size();i++) {
			Field field = (Field)fields.get(i);
			values.clear();
			values.put("F_NAME" , field.name);
			values.put("F_DS_NAME" , schema.schemaName);
			values.put("F_SET_NAME" , tableName);
			values.put("F_TYPE" , String.valueOf(field.type));
			fieldTab.insert(null,values);
		}
	}
	
	/**
	 * 创建一个基于Excel表的数据模式
	 * @param name 模式名称
	 * @param path Excel文件的路径
	 * @throws AppException
	 */
	public void addExcelDataSource(String name , String path) throws AppException {
		// Writes only the catalog row for an Excel source.
		HashMap values = new HashMap();
		values.put("F_NAME" , name);
		values.put("F_PATH" , path);
		Table sysTable = sysSource.getTable("EXCEL_DATASOURCE");
		sysTable.insert(null,values);
	}
	
	/**
	 * 在基于Excel表的数据源上创建一个基于Excel表的数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @throws AppException
	 */
	public void addExcelDataSet(String tableName , Schema schema ,ArrayList fields) throws AppException {
		// Delegates with an empty parameter map, so sheet, start row and start column all default
		// to 0.
		addExcelDataSet(tableName , schema , fields , new HashMap());
	}
	
	/**
	 * 在基于Excel表的数据源上创建一个基于Excel表的数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @param para 参数
	 * @throws AppException
	 */
	public void addExcelDataSet(String tableName , Schema schema ,
			ArrayList fields, HashMap para) throws AppException {
		ExcelDataSet dataset = new ExcelDataSet(tableName , schema , fields);
		HashMap values = new HashMap();
		values.put("F_NAME" , tableName);
		values.put("F_FILE" , ParamUtils.get(para,"FILE",tableName + ".XLS"));
		values.put("F_DS_NAME" , schema.schemaName);
		// Numbers pass through a string round trip: SHEETINDEX 2 is stored as "2" in the catalog
		// and parsed back to 2 for the dataset; with no parameter each value is 0.
		values.put("F_SHEET_INDEX" , String.valueOf(ParamUtils.get(para,"SHEETINDEX",0)));
		values.put("F_BEGIN_ROW" , String.valueOf(ParamUtils.get(para,"BEGINROW",0)));
		values.put("F_BEGIN_COLUMN" , String.valueOf(ParamUtils.get(para,"BEGINCOLUMN",0)));
		dataset.fileName = (String)values.get("F_FILE");
		dataset.sheetIndex = Integer.parseInt((String)values.get("F_SHEET_INDEX"));
		dataset.startRow = Integer.parseInt((String)values.get("F_BEGIN_ROW"));
		dataset.startColumn = Integer.parseInt((String)values.get("F_BEGIN_COLUMN"));
		Table sysTable = sysSource.getTable("EXCEL_DATASET");
		sysTable.insert(null,values);

		// One EXCEL_DATASET_FIELD row per field with only name, owner and type.
		Table fieldTab = sysSource.getTable("EXCEL_DATASET_FIELD");
		for (int i=0;i<fields.size();i++) {
			Field field = (Field)fields.get(i);
			values.clear();
			values.put("F_NAME" , field.name);
			values.put("F_DS_NAME" , schema.schemaName);
			values.put("F_SET_NAME" , tableName);
			values.put("F_TYPE" , String.valueOf(field.type));
			fieldTab.insert(null,values);
		}
	}
	
	/**
	 * 创建一个基于JDBC的数据源
	 * @param name 模式名
	 * @param driver Java驱动程序类的全名称
	 * @param url JDBC连接的URL
	 * @param user JDBC登录的用户名
	 * @param password JDBC登录的口令
	 * @param schema 物理模式
	 * @param loadType 加载方式
	 * @throws AppException
	 */
	public void addJdbcDataSource(String name , String driver , String url ,
			String user , String password , String schema , int loadType) throws AppException {
		// The load mode is stored as the string form of the int, which loadDataSources turns back
		// into an int.
		HashMap values = new HashMap();
		values.put("F_NAME" , name);
		values.put("F_DRIVER" , driver);
		values.put("F_URL" , url);
		values.put("F_USER" , user);
		values.put("F_PASS" , password);
		values.put("F_SCHEMA" , schema);
		values.put("F_LOAD_TYPE" , String.valueOf(loadType));
		Table sysTable = sysSource.getTable("JDBC_DATASOURCE");
		sysTable.insert(null,values);
	}
	
	/**
	 * 在基于JDBC的数据源上创建一个基于JDBC的数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @throws AppException
	 */
	public void addJdbcDataSet(String tableName , Schema schema ,
			ArrayList fields) throws AppException {
		// Delegates with an empty parameter map, so the physical table defaults to the logical
		// name.
		addJdbcDataSet(tableName , schema , fields , new HashMap());
	}
	
	/**
	 * 在基于JDBC的数据源上创建一个基于JDBC的数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @param para 参数
	 * @throws AppException
	 */
	public void addJdbcDataSet(String tableName , Schema schema ,
			ArrayList fields, HashMap para ) throws AppException {
		// DBTABLE defaults to the logical name, so a dataset ORDERS reads table ORDERS unless
		// another is given.
		JdbcTable dataset = new JdbcTable(tableName , schema , fields);
		HashMap values = new HashMap();
		values.put("F_NAME" , tableName);
		values.put("F_DS_NAME" , schema.schemaName);
		values.put("F_TABLE" , ParamUtils.get(para,"DBTABLE",tableName));
		dataset.dbTable = (String)values.get("F_TABLE");
		Table sysTable = sysSource.getTable("JDBC_DATASET");
		sysTable.insert(null,values);

		Table fieldTab = sysSource.getTable("JDBC_DATASET_FIELD");
		for (int i = 0;i <fields.size(); i++) {
			// Fields must already be AliasField instances; the alias is written as F_FIELD_EXP,
			// the column loadJdbcDatasets reads back as the field expression.
			AliasField field = (AliasField)fields.get(i);
			values.clear();
			values.put("F_NAME" , field.name);
			values.put("F_FIELD_EXP" , field.alias);
			values.put("F_DS_NAME" , schema.schemaName);
			values.put("F_SET_NAME" , tableName);
			values.put("F_TYPE" , String.valueOf(field.type));
			fieldTab.insert(null,values);
		}
	}
	
	/**
	 * 创建一个基于内存数据库的数据源
	 * @param name 模式名
	 * @throws AppException
	 */
	public void addRamDataSource(String name) throws AppException {
		// Writes only the catalog row for an in-memory source; it has no path.
		HashMap values = new HashMap();
		values.put("F_NAME" , name);
		Table sysTable = sysSource.getTable("RAM_DATASOURCE");
		sysTable.insert(null,values);
	}
	
	/**
	 * 在基于内存数据库的数据源上创建一个基于内存数据库的数据集
	 * @param tableName 集合名
	 * @param dsName 数据源名称
	 * @param fields 字段结构
	 * @throws AppException
	 */
	public void addRamDataSet(String tableName , String dsName ,ArrayList fields) throws AppException {
		// Unlike the other dataset writers, this takes the schema by name and builds no dataset
		// object.
		HashMap values = new HashMap();
		values.put("F_NAME" , tableName);
		values.put("F_DS_NAME" , dsName);
		Table sysTable = sysSource.getTable("RAM_DATASET");
		sysTable.insert(null,values);

		Table fieldTab = sysSource.getTable("RAM_DATASET_FIELD");
		for (int i=0;i<fields.size();i++) {
			Field field = (Field)fields.get(i);
			values.clear();
			values.put("F_NAME" , field.name);
			values.put("F_DS_NAME" , dsName);
			values.put("F_SET_NAME" , tableName);
			values.put("F_TYPE" , String.valueOf(field.type));
			fieldTab.insert(null,values);
		}
	}
	
	/**
	 * 创建一个基于二进制文件数据源
	 * @param name 模式名称
	 * @param path 文件路径
	 * @throws AppException
	 */
	public void addBinDataSource(String name , String path) throws AppException {
		HashMap values = new HashMap();
		values.put("F_NAME" , name);
		values.put("F_PATH" , path);
		Table sysTable = sysSource.getTable("BIN_DATASOURCE");
		sysTable.insert(null,values);
	}
	
	/**
	 * 在基于二进制文件的数据源上创建一个基于二进制文件的数据集
	 * @param tableName 表名
	 * @param schema 模式名
	 * @param fields 字段结构
	 * @param para 参数
	 * @throws AppException
	 */
	public void addBinDataSet(String tableName , String schema ,
			ArrayList fields , HashMap para) throws AppException {
		// The file defaults to the bare table name with no extension; the schema is passed by
		// name.
		HashMap values = new HashMap();
		values.put("F_NAME" , tableName);
		values.put("F_FILE" , ParamUtils.get(para,"FILE",tableName));
		values.put("F_DS_NAME" , schema);
		Table sysTable = sysSource.getTable("BIN_DATASET");
		sysTable.insert(null,values);

		Table fieldTab = sysSource.getTable("BIN_DATASET_FIELD");
		for (int i=0;i<fields.size();i++) {
			Field field = (Field)fields.get(i);
			values.clear();
			values.put("F_NAME" , field.name);
			values.put("F_DS_NAME" , schema);
			values.put("F_SET_NAME" , tableName);
			values.put("F_TYPE" , String.valueOf(field.type));
			fieldTab.insert(null,values);
		}
	}
	
	/**
	 * 创建用户
	 */
	public void createUser(String name,HashMap params) throws AppException {
		// The existence check uses the exact name given. Password and default schema default to
		// empty strings, and the catalog row is written before the account is added to the map.
		if (users.get(name) == null) {
			HashMap values = new HashMap();
			values.put("F_NAME" , name);
			values.put("F_PASS" , ParamUtils.get(params,"PASSWORD",""));
			values.put("F_DS_NAME" , ParamUtils.get(params,"SCHEMA",""));
			Table sysTable = sysSource.getTable("USER");
			sysTable.insert(null,values);
			UserAccount user = new UserAccount(name , (String)values.get("F_PASS") , (String)values.get("F_DS_NAME"));
			users.put(user.name , user);
		} else {
			throw new AppException("用户已经存在");
		}
	}
	
	/**
	 * 删除用户
	 */
	public void dropUser(String name) throws AppException {
		// The catalog row is deleted before the account leaves the map, so a failed delete leaves
		// the account in place.
		if (users.get(name) != null) {
			sysSource.delete(null,"USER","F_NAME='" + quote(name) + "'");
			users.remove(name);
		} else {
			throw new AppException("用户不存在");
		}
	}
	
	/**
	 * 修改用户的口令或模式
	 */
	public void alterUser(String name,HashMap params) throws AppException {
		// Only keys present in params are changed, both on the live account and in the catalog
		// row; with neither key given the update is issued with an empty value map.
		UserAccount user = (UserAccount)users.get(name);
		if (user == null) {
			throw new AppException("用户不存在");
		}
		HashMap values = new HashMap();
		if (params.get("PASSWORD") != null) {
			values.put("F_PASS" , params.get("PASSWORD"));
			user.password = (String)values.get("F_PASS");
		}
		if (params.get("SCHEMA") != null) {
			values.put("F_DS_NAME" , params.get("SCHEMA"));
			user.defaultSchema = (String)values.get("F_DS_NAME");
		}
		sysSource.update(null,"USER", values, "F_NAME='" + quote(user.name) + "'");
	}
	
	/**
	 * 创建模式
	 */
	public void createSchema(String name , HashMap params) throws AppException {
		// TYPE defaults to XML and PATH to "data" plus separator plus the name, relative to the
		// working directory; a schema SALES with no parameters lives in data/SALES.
		if (schemas.get(name) != null) {
			throw new AppException("模式" + name + "已经存在");
		}
		String mode = ParamUtils.get(params,"TYPE","XML");
		String path = ParamUtils.get(params,"PATH","data" + File.separator + name);
		if (mode.equals("XML") || mode.equals("TXT") || mode.equals("EXCEL") ||
				mode.equals("BIN")) {
			// 创建数据目录
			try{
				File dir = new File(path);
				if (! dir.exists()) {
					dir.mkdirs();
				}
			} catch (Exception ioe){
			}
		}
		Schema dataSource;
		// Each branch writes the source's catalog row and then builds the matching schema object;
		// an unknown TYPE throws before anything is registered, though for file kinds the
		// directory may already exist.
		if (mode.equals("BIN")) {
			addBinDataSource(name , path);
			dataSource = new BinSource(name, path);
		} else if (mode.equals("RAM")) {
			addRamDataSource(name);
			dataSource = new RamSource(name);
		} else if (mode.equals("XML")) {
			addXmlDataSource(name , path);
			dataSource = new XmlSource(name , path);
		} else if (mode.equals("TXT")) {
			addTxtDataSource(name , path);
			dataSource = new TextDatabase(name, path);
		} else if (mode.equals("EXCEL")) {
			addExcelDataSource(name , path);
			dataSource = new ExcelSource(name, path);
		} else if (mode.equals("JDBC")) {
			// LOADTYPE defaults to AUTO; only the exact string "AUTO" gives MODE_AUTO, and any
			// other value gives MODE_NORMAL.
			String loadType = ParamUtils.get(params,"LOADTYPE","AUTO");
			int loadMode = JdbcDatabase.MODE_AUTO;
			if (! loadType.equals("AUTO")) {
				loadMode = JdbcDatabase.MODE_NORMAL;
			}
			addJdbcDataSource(name,
				(String)params.get("DRIVER"),(String)params.get("URL"),(String)params.get("USER"),
				(String)params.get("PASSWORD"),(String)params.get("DBSCHEMA"),loadMode);
			DbConfig sysConfig = new DbConfig();
			sysConfig.driver = (String)params.get("DRIVER");
			sysConfig.url = (String)params.get("URL");
			sysConfig.user = (String)params.get("USER");
			sysConfig.password = (String)params.get("PASSWORD");
			dataSource = new JdbcDatabase(name,sysConfig);
			// Only in AUTO mode are the load mode and physical schema set on the object and its
			// tables created automatically.
			if (loadMode == JdbcDatabase.MODE_AUTO) {
				((JdbcDatabase)dataSource).loadMode = loadMode;
				((JdbcDatabase)dataSource).dbSchemaName = (String)params.get("DBSCHEMA");
				((JdbcDatabase)dataSource).autoCreateTables();
			}
		} else if (mode.equals("HTTP")) {
			String url = ParamUtils.get(params,"URL","");
			// Here the schema object is built before its catalog row is written; the URL defaults
			// to empty.
			dataSource = new HttpSource(name, url);
			addHttpDataSource(name , url);
		} else {
			throw new AppException("模式类型错误");
		}
		// Registered under the object's schemaName, which is the name passed in.
		schemas.put(dataSource.schemaName , dataSource);
	}
	
	/**
	 * 删除模式及其中的所有对象
	 */
	public void dropSchema(String name) throws AppException {
		// Catalog rows are removed by kind prefix first (fields, datasets, then the source row),
		// and then every in-memory object is dropped through the single-object drop methods.
		if (schemas.get(name) == null) {
			throw new AppException("模式不存在");
		}
		Schema dataSource = this.getSchema(name);
		// 删除有关的字段记录
		sysSource.delete(null,
			dataSource.mode + "_DATASET_FIELD" , "F_DS_NAME='" + quote(name) + "'");
		// 删除有关的集合记录
		sysSource.delete(null,
			dataSource.mode + "_DATASET" , "F_DS_NAME='" + quote(name) + "'");
		// 删除数据源记录
		sysSource.delete(null,
			dataSource.mode + "_DATASOURCE" , "F_NAME='" + quote(name) + "'");
		// 删除模式中所有集合、视图、存储过程和序列
		for (String key:(Set<String>)((HashMap)dataSource.tables.clone()).keySet()) {
			// Iterating over a clone is needed because dropTable removes from the map being
			// iterated; walking the live key set would throw ConcurrentModificationException. Each
			// dropTable also drops that table's triggers.
			dropTable(dataSource.schemaName , key);
		}
		// Views, procedures and sequences are dropped the same way, each loop over a clone of its
		// map.
		for (String key:(Set<String>)((HashMap)dataSource.views.clone()).keySet()) {
			dropView(dataSource.schemaName , key);
		}
		for (String key:(Set<String>)((HashMap)dataSource.functionMap.clone()).keySet()) {
			dropProcedure(dataSource.schemaName , key);
		}
		for (String key:(Set<String>)((HashMap)dataSource.sequences.clone()).keySet()) {
			dropSequence(dataSource.schemaName , key);
		}
		// The schema leaves the registry only after all its objects are gone.
		schemas.remove(name);
	}
	
	/**
	 * 修改模式的连接参数
	 */
	public void alterSchema(String name,HashMap params) throws AppException {
		// Only keys present in params are applied; each applied value is set on the live object
		// and collected in values for one update of the source's catalog row.
		Schema dataSource = this.getSchema(name);
		HashMap values = new HashMap();
		if (dataSource.mode.equals("TXT") || dataSource.mode.equals("XML") ||
			dataSource.mode.equals("EXCEL") || dataSource.mode.equals("BIN")) {
			if (params.get("PATH") != null) {
				((FileDbSource)dataSource).path = ParamUtils.get(params,"PATH","");
				// File-based kinds can only change their path.
				values.put("F_PATH" , ((FileDbSource)dataSource).path);
			}
		} else if (dataSource.mode.equals("JDBC")) {
			JdbcDatabase jdbcSource = (JdbcDatabase)dataSource;
			// Each connection setting present in params replaces the one on the live config and is
			// queued for the catalog update.
			if (params.get("DRIVER") != null) {
				jdbcSource.config.driver = ParamUtils.get(params,"DRIVER","");
				values.put("F_DRIVER" , jdbcSource.config.driver);
			}
			if (params.get("URL") != null) {
				jdbcSource.config.url = ParamUtils.get(params,"URL","");
				values.put("F_URL" , jdbcSource.config.url);
			}
			if (params.get("USER") != null) {
				jdbcSource.config.user = ParamUtils.get(params,"USER","");
				values.put("F_USER" , jdbcSource.config.user);
			}
			if (params.get("PASSWORD") != null) {
				jdbcSource.config.password = ParamUtils.get(params,"PASSWORD","");
				values.put("F_PASS" , jdbcSource.config.password);
			}
			if (params.get("LOADTYPE") != null) {
				String loadType = ParamUtils.get(params,"LOADTYPE","");
				// Only the exact string "AUTO" selects MODE_AUTO; any other value selects
				// MODE_NORMAL.
				if (loadType.equals("AUTO")) {
					jdbcSource.loadMode = JdbcDatabase.MODE_AUTO;
				} else {
					jdbcSource.loadMode = JdbcDatabase.MODE_NORMAL;
				}
				// Stored as the string form of the int mode, matching what loadDataSources parses.
				values.put("F_LOAD_TYPE" , String.valueOf(jdbcSource.loadMode));
			}
			if (params.get("DBSCHEMA") != null) {
				jdbcSource.dbSchemaName = ParamUtils.get(params,"DBSCHEMA","");
				values.put("F_SCHEMA" , jdbcSource.dbSchemaName);
			}
			// The source is closed and its datasets rebuilt so the new settings take effect; this
			// runs before the catalog update, and in MODE_NORMAL the rebuild reads the dataset
			// rows, which this method doesn't change.
			jdbcSource.close();
			loadJdbcDatasets(jdbcSource);
		} else if (dataSource.mode.equals("HTTP")) {
			// An HTTP source can only change its base URL.
			if (params.get("URL") != null) {
				((HttpSource)dataSource).url = ParamUtils.get(params,"URL","");
				values.put("F_URL" , ((HttpSource)dataSource).url);
			}
		}
		// One update of the kind's source row, keyed by F_NAME; with no recognised keys the value
		// map is empty.
		sysSource.update(null,
			dataSource.mode + "_DATASOURCE", values, "F_NAME='" + quote(dataSource.schemaName) + "'");
	}
	
	/**
	 * 在模式中创建数据集
	 */
	public void createTable(String schName , String tableName ,
			ArrayList fields , HashMap params) throws AppException {
		// A duplicate name is rejected before anything is written. A null mode is handled like
		// BIN.
		Schema dataSource = this.getSchema(schName);
		if (dataSource.getTables().get(tableName) != null) {
			throw new AppException("模式" + schName + "已经存在对象" + tableName);
		}
		String mode = dataSource.mode;
		if (mode == null || mode.equals("BIN")) {
			addBinDataSet(tableName , schName , fields , params);
			// For BIN and RAM the dataset object is constructed right after the catalog rows are
			// written.
			new BinDataSet(tableName , dataSource , ParamUtils.get(params,"FILE",tableName) , fields);
		} else if (mode.equals("RAM")) {
			addRamDataSet(tableName , schName , fields);
			new MemoryTable(tableName , dataSource , fields);
		} else if (mode.equals("XML")) {
			// XML and HTTP fields are converted with toXmlFields, and JDBC ones with toJdbcFields,
			// so plain Field or ExtendedField lists can be passed; TXT, EXCEL, BIN and RAM take
			// the list as given.
			ArrayList xmlFields = toXmlFields(fields);
			addXmlDataSet(tableName , dataSource , xmlFields , params);
		} else if (mode.equals("TXT")) {
			addTxtDataSet(tableName , dataSource , fields , params);
		} else if (mode.equals("EXCEL")) {
			addExcelDataSet(tableName , dataSource , fields , params);
		} else if (mode.equals("JDBC")) {
			ArrayList jdbcFields = toJdbcFields(fields);
			addJdbcDataSet(tableName , dataSource , jdbcFields , params);
			// After the catalog rows are written, the JDBC schema is asked to define the table
			// with the converted fields.
			getSchema(schName).defineTable(null, tableName , jdbcFields);
		} else if (mode.equals("HTTP")) {
			ArrayList xmlFields = toXmlFields(fields);
			addHttpDataSet(tableName , dataSource , xmlFields , params);
		}
	}
	
	/**
	 * Wraps a plain Field as an ExtendedField so both kinds go through one path, then applies the
	 * FORMAT, ELEMENT and ATTRIBUTE attributes when non-empty; blank ones leave the XmlField's own
	 * defaults. An ExtendedField PRICE with ELEMENT "p" becomes an XmlField with element p.
	 */
	private ArrayList toXmlFields(ArrayList fields) {
		ArrayList xmlFields = new ArrayList();
		for (int i=0;i<fields.size();i++) {
			ExtendedField extField;
			if (fields.get(i) instanceof ExtendedField) {
				extField = (ExtendedField)fields.get(i);
			} else {
				Field f = (Field)fields.get(i);
				extField = new ExtendedField(f.name,f.type);
			}
			XmlField field = new XmlField(extField.name,extField.type);
			if (ParamUtils.get(extField.attributes,"FORMAT",
					"").length() > 0) {
				// The format text is turned into the int kind by XmlField.parseKind, not by
				// Integer.parseInt as when loading from the catalog.
				field.kind = XmlField.parseKind(ParamUtils.get(extField.attributes,"FORMAT",""));
			}
			if (ParamUtils.get(extField.attributes,"ELEMENT",
					"").length() > 0) {
				field.element = ParamUtils.get(extField.attributes,"ELEMENT","");
			}
			if (ParamUtils.get(extField.attributes,"ATTRIBUTE",
					"").length() > 0) {
				field.attribute = ParamUtils.get(extField.attributes,"ATTRIBUTE","");
			}
			xmlFields.add(field);
		}
		return xmlFields;
	}

	/**
	 * Same wrapping as toXmlFields; a non-empty FIELD_EXP attribute becomes the alias, which is
	 * stored as the field expression in the catalog.
	 */
	private ArrayList toJdbcFields(ArrayList fields) {
		ArrayList jdbcFields = new ArrayList();
		for (int i=0;i<fields.size();i++) {
			ExtendedField extField;
			if (fields.get(i) instanceof ExtendedField) {
				extField = (ExtendedField)fields.get(i);
			} else {
				Field f = (Field)fields.get(i);
				extField = new ExtendedField(f.name,f.type);
			}
			AliasField field = new AliasField(extField.name,extField.type);
			if (ParamUtils.get(extField.attributes,"FIELD_EXP",
					"").length() > 0) {
				field.alias = ParamUtils.get(extField.attributes,"FIELD_EXP","");
			}
			jdbcFields.add(field);
		}
		return jdbcFields;
	}

	/**
	 * Doubles every single quote so the value can sit inside a '...' literal in a filter: O'Neil
	 * becomes O''Neil. A null stays null, which string concatenation turns into the text null.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 删除数据集及其触发器
	 */
	public void dropTable(String schName,String tableName) throws AppException {
		// Order: field rows, the dataset row, then the triggers, and last the map entry.
		Schema dataSource = this.getSchema(schName);
		if (dataSource.getTable(tableName) != null) {
			// 删除有关的字段记录
			sysSource.delete(null,
					dataSource.mode + "_DATASET_FIELD" , "F_DS_NAME='" + quote(schName) + "' AND F_SET_NAME='" + quote(tableName) + "'");
			// 删除有关的集合记录
			sysSource.delete(null,
					dataSource.mode + "_DATASET" , "F_DS_NAME='" + quote(schName) + "' AND F_NAME='" + quote(tableName) + "'");
			// 删除有关的触发器
			Table table = dataSource.getTable(tableName);
			// Always takes index 0 because dropTrigger removes the trigger from this list,
			// shrinking it each pass; if a trigger has no catalog row, dropTrigger throws and the
			// table stays registered.
			while (table.triggers.size() > 0) {
				Trigger trigger = (Trigger)table.triggers.get(0);
				dropTrigger(schName , trigger.name);
			}
			// 删除物理表
			dataSource.tables.remove(tableName);
		} else {
			throw new AppException("表不存在");
		}
	}
	
	/**
	 * 创建视图
	 */
	public void createView(String schName,String viewName,ArrayList fields,HashMap params) throws AppException {
		// The view row stores the SQL from params, and the field rows record each field's short
		// name and type under the view's name.
		Schema dataSource = this.getSchema(schName);
		if (dataSource.views.get(viewName) != null) {
			throw new AppException("模式" + schName + "已经存在对象" + viewName);
		}
		// 创建数据集记录
		HashMap values = new HashMap();
		values.put("F_NAME" , viewName);
		values.put("F_DS_NAME" , schName);
		values.put("F_SQL" , params.get("SQL"));
		sysSource.insert(null,"VIEW_DATASET", values);

		// The live view is built with an empty field list; the given fields only go to
		// VIEW_DATASET_FIELD.
		QueryDataSet view = new QueryDataSet(viewName ,dataSource,
				(String)params.get("SQL"), new ArrayList());
		// 创建视图字段记录
		Table fieldTab = sysSource.getTable("VIEW_DATASET_FIELD");
		HashMap fieldValues = new HashMap();
		for (int i = 0; i < fields.size(); i++) {
			Field field = (Field)fields.get(i);
			fieldValues.clear();
			fieldValues.put("F_NAME" , field.getShortName());
			fieldValues.put("F_DS_NAME" , schName);
			fieldValues.put("F_VIEW_NAME" , viewName);
			fieldValues.put("F_TYPE" , String.valueOf(field.type));
			fieldTab.insert(null,fieldValues);
		}
		// The view becomes visible only after its catalog rows are written.
		dataSource.views.put(viewName , view);
	}
	
	/**
	 * 删除视图
	 */
	public void dropView(String schName,String viewName) throws AppException {
		// Field rows are deleted before the view row, and the map entry last.
		Schema dataSource = this.getSchema(schName);
		if (dataSource.views.get(viewName) != null) {
			// 删除有关的字段记录
			sysSource.delete(null,"VIEW_DATASET_FIELD","F_DS_NAME='" + quote(schName) + "' AND F_VIEW_NAME='" + quote(viewName) + "'");
			// 删除有关的视图
			sysSource.delete(null,"VIEW_DATASET","F_DS_NAME='" + quote(schName) + "' AND F_NAME='" + quote(viewName) + "'");
			// 删除物理视图
			dataSource.views.remove(viewName);
		} else {
			throw new AppException("视图" + viewName + "不存在");
		}
	}
	
	/**
	 * 创建序列
	 */
	public void createSequence(String schName, String seqName, HashMap params) throws AppException {
		// Defaults: START 1, STEP 1, CACHE 100, empty prefix and postfix.
		Schema dataSource = this.getSchema(schName);
		if (dataSource.sequences.get(seqName) != null) {
			throw new AppException("模式" + schName + "已经存在对象" + seqName);
		}
		HashMap values = new HashMap();
		values.put("F_NAME" , seqName);
		values.put("F_DS_NAME" , schName);
		values.put("F_START" , String.valueOf(ParamUtils.get(params,"START",1)));
		values.put("F_STEP" , String.valueOf(ParamUtils.get(params,"STEP",1)));
		// The current value is stored one step below the start: START 10 and STEP 5 give F_VAL 5,
		// so advancing once by STEP lands on 10.
		values.put("F_VAL" , String.valueOf(
				ParamUtils.get(params,"START",1) - ParamUtils.get(params,"STEP",1)));
		values.put("F_CACHE" , String.valueOf(ParamUtils.get(params,"CACHE",100)));
		values.put("F_PREFIX" , ParamUtils.get(params,"PREFIX",""));
		values.put("F_POSTFIX" , ParamUtils.get(params,"POSTFIX",""));
		sysSource.insert(null,"SEQUENCE", values);

		// The generator is built from the same values map that was inserted, so the live sequence
		// and its catalog row agree.
		SequenceGenerator sg = new SequenceGenerator(
				sysSource.getTable("SEQUENCE") , new SequenceDef(values));
		dataSource.sequences.put(seqName , sg);
	}
	
	/**
	 * 删除序列
	 */
	public void dropSequence(String schName,String seqName) throws AppException {
		// The catalog row is deleted before the map entry.
		Schema dataSource = this.getSchema(schName);
		if (dataSource.sequences.get(seqName) != null) {
			// 删除序列记录
			sysSource.delete(null,"SEQUENCE","F_DS_NAME='" + quote(schName) + "' AND F_NAME='" + quote(seqName) + "'");
			// 删除物理序列
			dataSource.sequences.remove(seqName);
		} else {
			throw new AppException("序列" + seqName + "不存在");
		}
	}
	
	/**
	 * 创建存储过程
	 */
	public void createProcedure(String schName,String procName,ArrayList fields,HashMap params) throws AppException {
		// TYPE defaults to SQL and RETURN to the string form of Types.VARCHAR, which is "12".
		Schema dataSource = this.getSchema(schName);
		if (dataSource.functionMap.get(procName) != null) {
			throw new AppException("模式" + schName + "已经存在存储过程" + procName);
		}
		HashMap values = new HashMap();
		values.put("F_NAME" , procName);
		values.put("F_DS_NAME" , schName);
		values.put("F_TYPE" , ParamUtils.get(params,"TYPE","SQL"));
		values.put("F_SOURCE" , ParamUtils.get(params,"SOURCE",""));
		values.put("F_RES_TYPE" , ParamUtils.get(params,"RETURN",String.valueOf(Types.VARCHAR)));
		// An empty SOURCE is rejected before any row is written.
		if (values.get("F_SOURCE").equals("")) {
			throw new AppException("存储过程内容不能为空");
		}
		sysSource.insert(null,"PROCEDURE",values);
		
		ProcedureDef procItem = new ProcedureDef(values);

		ArrayList para = new ArrayList();
		// With no fields the procedure gets an empty parameter list and no PROCEDURE_PARAM rows
		// are written.
		if (fields.size() > 0) {
			// 创建存储过程参数记录
			Table paramTab = sysSource.getTable("PROCEDURE_PARAM");
			RowSet rs = new RowSet(paramTab.fields);
			for (int i=0;i<fields.size();i++) {
				Field field = (Field)fields.get(i);
				// Each parameter row records its position in F_ORDER, starting at 0, and the
				// NamedField list is built in the same order.
				Row r = rs.add();
				r.set("F_NAME",field.name);
				r.set("F_TYPE",String.valueOf(field.type));
				r.set("F_ORDER",String.valueOf(i));
				r.set("F_PROC_NAME",procName);
				r.set("F_DS_NAME",schName);
				NamedField nf = new NamedField(field.name,field.type);
				para.add(nf);
			}
			// 保存存储过程参数记录
			sysSource.insertRows(null,"PROCEDURE_PARAM", rs);
			rs.clear();
			rs = null;
		}
		// 注册存储过程对象
		StoredProcedure fc = new StoredProcedure(procItem , para);
		dataSource.functionMap.put(procItem.name , fc);
	}
	
	/**
	 * 删除存储过程
	 */
	public void dropProcedure(String schName,String procName) throws AppException {
		// Parameter rows are deleted before the procedure row, and the map entry last.
		Schema dataSource = this.getSchema(schName);
		if (dataSource.functionMap.get(procName) != null ) {
			// 删除有关的参数记录
			sysSource.delete(null,"PROCEDURE_PARAM","F_DS_NAME='" +
					quote(schName) + "' AND F_PROC_NAME='" + quote(procName) + "'");
			// 删除存储过程
			sysSource.delete(null,"PROCEDURE","F_DS_NAME='" +
					quote(schName) + "' AND F_NAME='" + quote(procName) + "'");
			// 删除物理存储过程
			dataSource.functionMap.remove(procName);
		} else {
			throw new AppException("存储过程" + procName + "不存在");
		}
	}
	
	/**
	 * 创建触发器
	 */
	public void createTrigger(String schName,String triggerName,HashMap params) throws AppException {
		// The duplicate check is against the catalog, by schema and trigger name, not against any
		// table's trigger list.
		Schema dataSource = this.getSchema(schName);
		
		RowSet result = sysSource.queryRowsWhere(null,"TRIGGER","",
				"F_DS_NAME='" + quote(schName) + "' AND F_NAME='" + quote(triggerName) + "'");
		if (result.size() != 0) {
			throw new AppException("模式" + schName + "已经存在触发器" + triggerName);
		}
		// 创建触发器记录
		HashMap values = new HashMap();
		values.put("F_NAME" , triggerName);
		values.put("F_DS_NAME" , schName);
		values.put("F_SET_NAME" , ParamUtils.get(params,"FOR",""));
		values.put("F_CLASS_NAME" , ParamUtils.get(params,"JAVACLASS",""));
		
		// FOR (the table) and JAVACLASS are both required.
		if (values.get("F_SET_NAME").equals("")) {
			throw new AppException("表名称不能为空");
		}
		Table tab = dataSource.getTable((String)values.get("F_SET_NAME"));
		if (values.get("F_CLASS_NAME").equals("")) {
			throw new AppException("JavaClass名称不能为空");
		}
		ClassRecord ri = new ClassRecord(values);

		// The class is instantiated before the catalog row is written, so a class that can't be
		// loaded leaves no TRIGGER row behind.
		Trigger trigger;
		try {
			trigger = (Trigger)Class.forName(ri.className).newInstance();
			trigger.name = ri.name;
			trigger.schema = ri.dsName;
			trigger.table = tab.tableName;
		} catch (Exception e) {
			throw new AppException("实例化触发器" + ri.name + "失败");
		}
		// The row is written and the trigger attached to its table only after instantiation
		// succeeds.
		sysSource.insert(null,"TRIGGER",values);
		tab.triggers.add(trigger);
	}
	
	/**
	 * 删除触发器
	 */
	public void dropTrigger(String schName,String triggerName) throws AppException {
		// The trigger is found through its catalog row; that row's F_SET_NAME names the table
		// whose trigger list is updated after the row is deleted.
		Schema dataSource = this.getSchema(schName);
		RowSet result = sysSource.queryRowsWhere(null,"TRIGGER",
				"","F_DS_NAME='" + quote(schName) + "' AND F_NAME='" + quote(triggerName) + "'");
		if (result.size() > 0) {
			sysSource.delete(null,"TRIGGER",
				"F_DS_NAME='" + quote(schName) + "' AND F_NAME='" + quote(triggerName) + "'");
			ClassRecord ri = (ClassRecord)ClassRecord.toBeanList(result).get(0);
			Table tab = (Table)dataSource.tables.get(ri.setName);
			tab.removeTrigger(triggerName);
		} else {
			throw new AppException("触发器" + triggerName + "不存在");
		}
	}
	
	/**
	 * 修改数据集的属性
	 */
	public void alterTable(String schName,String tableName,HashMap params) throws AppException {
		// Renaming and each other setting are applied only when their key is present; all changed
		// dataset columns go into one update of the kind's dataset row at the end.
		Schema dataSource = this.getSchema(schName);
		HashMap values = new HashMap();
		Table tab = dataSource.getTable(tableName);
		// A rename moves the field rows and trigger rows to the new name and re-keys the map
		// entry; the final update still filters on the old tableName, which is how F_NAME on the
		// dataset row gets changed.
		if (params.get("NAME") != null && !tab.tableName.equals(params.get("NAME"))) {
			HashMap setNameValues = new HashMap();
			values.put("F_NAME" , params.get("NAME"));
			setNameValues.put("F_SET_NAME" , params.get("NAME"));
			sysSource.update(null,dataSource.mode + "_DATASET_FIELD",
					setNameValues,"F_DS_NAME='" + quote(dataSource.schemaName) + "' AND F_SET_NAME='" + quote(tableName) + "'");
			sysSource.update(null,"TRIGGER",
					setNameValues,"F_DS_NAME='" + quote(dataSource.schemaName) + "' AND F_SET_NAME='" + quote(tableName) + "'");
			dataSource.tables.remove(tableName);
			tab.tableName = (String)params.get("NAME");
			dataSource.tables.put(tab.tableName , tab);
		}
		// XML, TXT and EXCEL datasets can change their file name.
		if ((dataSource.mode.equals("XML") || dataSource.mode.equals("TXT") ||
				dataSource.mode.equals("EXCEL")) && params.get("FILE")!= null) {
			((FileTable)tab).fileName = (String)params.get("FILE");
			values.put("F_FILE" , ((FileTable)tab).fileName);
		}
		// XML datasets can change their table element, row element and row XPath.
		if (dataSource.mode.equals("XML")) {
			if (params.get("TABLEEL")!= null) {
				((XmlTable)tab).tableElement = (String)params.get("TABLEEL");
				values.put("F_TAB_EL" , ((XmlTable)tab).tableElement);
			}
			if (params.get("ROWEL")!= null) {
				((XmlTable)tab).rowElement = (String)params.get("ROWEL");
				values.put("F_ROW_EL" , ((XmlTable)tab).rowElement);
			}
			if (params.get("ROW_XPATH")!= null) {
				((XmlTable)tab).rowXpath = (String)params.get("ROW_XPATH");
				values.put("F_ROW_XPATH" , ((XmlTable)tab).rowXpath);
			}
		}
		// The live dataset gets the unescaped separator, while the catalog keeps the text as
		// given, matching how loadDataSources reads it back.
		if (dataSource.mode.equals("TXT")) {
			if (params.get("ROWSEP")!= null) {
				((TxtDataSet)tab).lineSeparator = TxtDataSet.unescapeText((String)params.get("ROWSEP"));
				values.put("F_ROW_SEP" , params.get("ROWSEP"));
			}
			if (params.get("FIELDSEP")!= null) {
				((TxtDataSet)tab).fieldSeparator = TxtDataSet.unescapeText((String)params.get("FIELDSEP"));
				values.put("F_FIELD_SEP" , params.get("FIELDSEP"));
			}
		}
		// HTTP datasets can change their URL suffix and row XPath.
		if (dataSource.mode.equals("HTTP")) {
			if (params.get("CHILD_URL") != null) {
				((HttpDataSet)tab).urlSuffix = (String)params.get("CHILD_URL");
				values.put("F_URL" , ((HttpDataSet)tab).urlSuffix);
			}
			if (params.get("ROW_XPATH") != null) {
				((HttpDataSet)tab).rowXPath = (String)params.get("ROW_XPATH");
				values.put("F_ROW_XPATH" , ((HttpDataSet)tab).rowXPath);
			}
		}
		// Excel numbers are read from params as ints with 0 as the default and stored as strings.
		if (dataSource.mode.equals("EXCEL")) {
			if (params.get("SHEETINDEX")!= null) {
				((ExcelDataSet)tab).sheetIndex = ParamUtils.get(params,"SHEETINDEX",0);
				values.put("F_SHEET_INDEX" , String.valueOf(((ExcelDataSet)tab).sheetIndex));
			}
			if (params.get("BEGINROW")!= null) {
				((ExcelDataSet)tab).startRow = ParamUtils.get(params,"BEGINROW",0);
				values.put("F_BEGIN_ROW" , String.valueOf(((ExcelDataSet)tab).startRow));
			}
			if (params.get("BEGINCOLUMN")!= null) {
				((ExcelDataSet)tab).startColumn = ParamUtils.get(params,"BEGINCOLUMN",0);
				values.put("F_BEGIN_COLUMN" , String.valueOf(((ExcelDataSet)tab).startColumn));
			}
		}
		// JDBC datasets can change the physical table they read.
		if (dataSource.mode.equals("JDBC")) {
			if (params.get("DBTABLE")!= null) {
				((JdbcTable)tab).dbTable = (String)params.get("DBTABLE");
				values.put("F_TABLE" , ((JdbcTable)tab).dbTable);
			}
		}
		sysSource.update(null,
				dataSource.mode + "_DATASET", values,
				"F_DS_NAME='" + quote(schName) + "' AND F_NAME='" + quote(tableName) + "'");
	}
	
	/**
	 * 向数据集添加字段
	 */
	public void addColumns(String schName,String tableName,ArrayList fields) throws AppException {
		// Every new name is checked against the table's fields before anything is written, so one
		// clash rejects the whole list.
		Field field,tableField;
		Schema dataSource = this.getSchema(schName);
		Table tab = dataSource.getTable(tableName);
		ArrayList tableFields = tab.fields;
		for (int i = 0; i < fields.size(); i++) {
			field = (Field)fields.get(i);
			for (int j=0;j<tableFields.size();j++) {
				tableField = (Field)tab.fields.get(j);
				if (field.name.equals(tableField.name)) {
					throw new AppException("字段" +
							field.name + "已经存在");
				}
			}
		}

		// Fields are converted for the kind so the catalog rows can carry the JDBC expression or
		// the XML format, element and attribute.
		if (dataSource.mode.equals("JDBC")) {
			fields = toJdbcFields(fields);
		} else if (dataSource.mode.equals("XML") || dataSource.mode.equals("HTTP")) {
			fields = toXmlFields(fields);
		}
		// 创建字段记录
		for (int i = 0; i < fields.size(); i++) {
			field = (Field)fields.get(i);
			HashMap values = new HashMap();
			values.put("F_SET_NAME" , tableName);
			values.put("F_DS_NAME" , schName);
			values.put("F_NAME" , field.name);
			values.put("F_TYPE" , String.valueOf(field.type));
			if (dataSource.mode.equals("JDBC")) {
				values.put("F_FIELD_EXP" , ((AliasField)field).alias);
			} else if (dataSource.mode.equals("XML") || dataSource.mode.equals("HTTP")) {
				values.put("F_FORMAT" , String.valueOf(((XmlField)field).kind));
				values.put("F_ELE" , ((XmlField)field).element);
				values.put("F_ATT" , ((XmlField)field).attribute);
			}
			sysSource.insert(null,dataSource.mode + "_DATASET_FIELD",values);
		}
		// The converted fields, not the ones passed in, are added to the live table.
		tab.addFields(fields);
	}
	
	/**
	 * 从数据集删除字段
	 */
	public void dropColumns(String schName,String tableName,ArrayList fields) throws AppException {
		// Every name must exist before any row is deleted; j reaching the field count means the
		// inner loop found no match.
		int j;
		Field field,tableField;
		Schema dataSource = this.getSchema(schName);
		Table tab = dataSource.getTable(tableName);
		ArrayList tableFields = tab.fields;
		for (int i = 0; i < fields.size(); i++) {
			field = (Field)fields.get(i);
			for (j=0;j<tableFields.size();j++) {
				tableField = (Field)tab.fields.get(j);
				if (field.name.equals(tableField.name)) break;
			}
			if (j == tableFields.size()) {
				throw new AppException("字段" + field.name + "不存在");
			}
		}
		// One delete per field, keyed by schema, dataset and field name.
		for (int i=0;i<fields.size();i++) {
			field = (Field)fields.get(i);
			sysSource.delete(null,dataSource.mode + "_DATASET_FIELD",
					"F_DS_NAME='" + quote(schName) + "' AND F_SET_NAME='" + quote(tableName) + "' AND F_NAME='" + quote(field.name) + "'");
		}
		// The live table drops the fields only after their catalog rows are gone.
		tab.removeFields(fields);
	}
	
	/**
	 * 重命名字段，字段名的格式为"原名,新名"
	 */
	public void modifyColumns(String schName,String tableName,ArrayList fields) throws AppException {
		// Each entry names a column as "OLD,NEW", for example "QTY,AMOUNT"; a name without a comma
		// throws ArrayIndexOutOfBoundsException when the new part is read.
		int j;
		Field field,tableField;
		Schema dataSource = this.getSchema(schName);
		Table tab = dataSource.getTable(tableName);
		ArrayList tableFields = tab.fields;
		for (int i = 0; i < fields.size(); i++) {
			field = (Field)fields.get(i);
			String oldName = field.name.split(",")[0];
			for (j=0;j<tableFields.size();j++) {
				tableField = (Field)tab.fields.get(j);
				if (oldName.equals(tableField.name)) break;
			}
			// Every old name must exist; j reaching the field count means no match.
			if (j == tableFields.size()) {
				throw new AppException("字段" + oldName + "不存在");
			}
			// a rename keeps the column's type
			field.type = ((Field)tableFields.get(j)).type;
		}
		// A second pass checks that no new name is already taken, again before anything is
		// written.
		for (int i = 0; i < fields.size(); i++) {
			field = (Field)fields.get(i);
			String newName = field.name.split(",")[1];
			for (j=0;j<tableFields.size();j++) {
				tableField = (Field)tab.fields.get(j);
				if (newName.equals(tableField.name)) break;
			}
			if (j != tableFields.size()) {
				throw new AppException("字段" + newName + "已经存在");
			}
		}

		// The names keep their "OLD,NEW" form through the conversion.
		if (dataSource.mode.equals("JDBC")) {
			fields = toJdbcFields(fields);
		} else if (dataSource.mode.equals("XML") || dataSource.mode.equals("HTTP")) {
			fields = toXmlFields(fields);
		}
		
		HashMap fieldValues = new HashMap();
		for (int i = 0; i < fields.size(); i++) {
			fieldValues.clear();
			field = (Field)fields.get(i);
			fieldValues.put("F_NAME" , field.name.split(",")[1]);
			// For XML and HTTP the element and attribute are both set to the new name, so a custom
			// element or attribute mapping is replaced.
			if (field instanceof XmlField) {
				((XmlField)field).element = ((XmlField)field).attribute = field.name.split(",")[1];
			}
			fieldValues.put("F_TYPE" , String.valueOf(field.type));
			if (dataSource.mode.equals("JDBC")) {
				fieldValues.put("F_FIELD_EXP" , ((AliasField)field).alias);
			} else if (dataSource.mode.equals("XML") || dataSource.mode.equals("HTTP")) {
				fieldValues.put("F_FORMAT" , String.valueOf(((XmlField)field).kind));
				fieldValues.put("F_ELE" , ((XmlField)field).element);
				fieldValues.put("F_ATT" , ((XmlField)field).attribute);
			}
			// The catalog row is found by the old name and rewritten with the new name and the
			// kind's settings.
			String oldName = field.name.split(",")[0];
			sysSource.update(null,dataSource.mode + "_DATASET_FIELD",fieldValues,
					"F_DS_NAME='" + quote(schName) + "' AND F_SET_NAME='" + quote(tableName) + "' AND F_NAME='" + quote(oldName) + "'");
		}
		// The live table gets the converted fields, still holding names in "OLD,NEW" form.
		tab.renameFields(fields);
	}
}
