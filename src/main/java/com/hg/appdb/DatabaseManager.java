package com.hg.appdb;

import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.sql.ScriptSession;
import com.hg.sql.SqlEngine;
import com.hg.sql.SqlSession;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Keeps the application databases: one sub-folder of the data folder (appdb.dataPath) per
 * database, its catalogue in the SYS folder below it. load() loads them, shutdown() shuts them
 * down; the manager session carries out CREATE (createDatabase), DROP (dropDatabase) and ALTER
 * (alterDatabase) DATABASE.
 */
public class DatabaseManager extends SqlEngine {

	/** Catalogue files a new database starts with, shipped under /appdb/seed/SYS. */
	private static final String[] SEED = { "T_SYS_DATASET", "T_SYS_DATASET_FIELD", "T_USER",
			"T_JDBC_DATASOURCE", "T_JDBC_DATASET", "T_JDBC_DATASET_FIELD", "T_XML_DATASOURCE",
			"T_XML_DATASET", "T_XML_DATASET_FIELD", "T_TXT_DATASOURCE", "T_TXT_DATASET",
			"T_TXT_DATASET_FIELD", "T_EXCEL_DATASOURCE", "T_EXCEL_DATASET", "T_EXCEL_DATASET_FIELD",
			"T_RAM_DATASOURCE", "T_RAM_DATASET", "T_RAM_DATASET_FIELD", "T_BIN_DATASOURCE",
			"T_BIN_DATASET", "T_BIN_DATASET_FIELD", "T_HTTP_DATASOURCE", "T_HTTP_DATASET",
			"T_HTTP_DATASET_FIELD", "T_VIEW_DATASET", "T_VIEW_DATASET_FIELD", "T_SEQUENCE",
			"T_PROCEDURE", "T_PROCEDURE_PARAM", "T_TRIGGER" };

	private Logger logger = Logger.getLogger(DatabaseManager.class);

	private String dataPath;

	/** upper-case database name -> AppDatabase */
	private HashMap databases = new HashMap();

	/** upper-case database name -> its folder */
	private HashMap folders = new HashMap();

	public DatabaseManager() {
	}

	public DatabaseManager(String dataPath) {
		this.dataPath = dataPath;
	}

	/**
	 * Start-up: opens every database folder found in the data folder.
	 */
	public void load() throws AppException {
		if (dataPath == null) {
			// Only when the constructor got no path; the default is the relative folder data.
			dataPath = AppConfig.get("appdb.dataPath", "data");
		}
		File[] dirs = new File(dataPath).listFiles();
		// listFiles gives null for a missing or unreadable folder; then no database is loaded.
		if (dirs == null) {
			return;
		}
		for (int i = 0; i < dirs.length; i++) {
			// Only folders with a SYS sub-folder count as databases; plain files and other folders
			// are skipped.
			if (new File(dirs[i], "SYS").isDirectory()) {
				open(dirs[i]);
			}
		}
	}

	private void open(File dir) throws AppException {
		AppDatabase db = new AppDatabase(dir.getPath());
		// Upper-cased so a lookup in any case finds it; the folder keeps its own case.
		db.name = dir.getName().toUpperCase();
		databases.put(db.name, db);
		folders.put(db.name, dir);
		logger.info("数据库" + db.name + "已加载");
	}

	private AppDatabase getDatabase(String name) throws AppException {
		AppDatabase db = (AppDatabase) databases.get(name.toUpperCase());
		if (db == null) {
			throw new AppException("数据库" + name + "不存在");
		}
		return db;
	}

	/**
	 * The name is used as given, not upper-cased, so the folder takes the case written in the
	 * statement.
	 */
	private File folder(String name) {
		return new File(dataPath, name);
	}

	/**
	 * Shutdown: ends the sessions and closes the JDBC schemas of every database.
	 */
	public void shutdown() {
		for (Iterator i = databases.values().iterator(); i.hasNext();) {
			shutdown((AppDatabase) i.next());
		}
		databases.clear();
		folders.clear();
	}

	private void shutdown(AppDatabase db) {
		// Walked over a copy, so the loop does not depend on db.sessions staying unchanged while
		// sessions disconnect.
		ArrayList sessions = new ArrayList(db.sessions.values());
		for (int i = 0; i < sessions.size(); i++) {
			// A failing session is only logged; the others are still disconnected.
			try {
				((SqlSession) sessions.get(i)).disconnect();
			} catch (Exception ex) {
				logger.warn("断开会话失败:" + ex.getMessage());
			}
		}
		for (Iterator i = db.schemas.values().iterator(); i.hasNext();) {
			Object schema = i.next();
			if (schema instanceof JdbcDatabase) {
				try {
					((JdbcDatabase) schema).close();
				} catch (AppException ex) {
					logger.warn("关闭模式失败:" + ex.getMessage());
				}
			}
		}
	}

	/**
	 * The manager session; it takes only CREATE, DROP and ALTER DATABASE.
	 */
	public ScriptSession openManagerSession(String user, String password) throws AppException {
		return new ManagerSession(this);
	}

	/**
	 * Logs in to a database.
	 */
	public SqlSession login(String dbName, String user, String password) throws AppException {
		return getDatabase(dbName).login(user, password);
	}

	/**
	 * CREATE DATABASE: writes the seed catalogue into a new folder and opens it.
	 */
	public void createDatabase(String name, HashMap options) throws AppException {
		// Both loaded names and the disk are checked, so a folder of that name that was never
		// loaded also blocks creation.
		if (databases.get(name.toUpperCase()) != null || folder(name).exists()) {
			throw new AppException("数据库" + name + "已经存在");
		}
		File sys = new File(folder(name), "SYS");
		sys.mkdirs();
		try {
			for (int i = 0; i < SEED.length; i++) {
				InputStream in = DatabaseManager.class.getResourceAsStream("/appdb/seed/SYS/" + SEED[i] + ".XML");
				try {
					// Files.copy without REPLACE_EXISTING fails if the target exists.
					Files.copy(in, new File(sys, SEED[i] + ".XML").toPath());
				} finally {
					in.close();
				}
			}
		} catch (Exception ex) {
			// Any copy failure is reported as AppException; files already written stay in the
			// folder.
			throw new AppException("创建数据库" + name + "失败:" + ex.getMessage());
		}
		open(folder(name));
	}

	/**
	 * DROP DATABASE: shuts the database down and deletes its folder.
	 */
	public void dropDatabase(String name) throws AppException {
		AppDatabase db = getDatabase(name);
		// Sessions and JDBC schemas are ended before the folder is deleted.
		shutdown(db);
		databases.remove(db.name);
		delete((File) folders.remove(db.name));
	}

	private void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		f.delete();
	}

	/**
	 * ALTER DATABASE name NAME newName: renames the database and its folder.
	 */
	public void alterDatabase(String name, HashMap settings) throws AppException {
		AppDatabase db = getDatabase(name);
		String newName = (String) settings.get("NAME");
		// Only the NAME setting is acted on; without it nothing changes.
		if (newName == null) {
			return;
		}
		if (databases.get(newName.toUpperCase()) != null || folder(newName).exists()) {
			throw new AppException("数据库" + newName + "已经存在");
		}
		shutdown(db);
		databases.remove(db.name);
		if (!((File) folders.remove(db.name)).renameTo(folder(newName))) {
			throw new AppException("数据库" + name + "改名失败");
		}
		// Reopened from the new folder, so it is registered under the upper-cased new name.
		open(folder(newName));
	}
}
