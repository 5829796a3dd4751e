package com.hg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Drives the console through its standard input against the sample database (data/sample, user
 * SA, password sa), from the project root.
 */
public class SqlCmdTest {

	@Test
	public void consoleCommands() throws Exception {
		String input = "connect sa/sa@sample;\n"
				+ "select 1;\n"
				+ "connect sa/bad@sample;\n"
				+ "connect x/y;\n"
				+ "create schema s1 type ram;\n"
				+ "disconnect;\n"
				+ "disconnect;\n"
				+ "connect sa/sa@nodb;\n";
		// Keep the real streams so the finally block can put them back; tests run later in the
		// same JVM would otherwise read and write the byte buffers.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
			// UTF-8 on both sides so the Chinese expected text compares exactly, and autoflush so
			// every line is in buf before main returns.
			System.setOut(new PrintStream(buf, true, "UTF-8"));
			// the input ends without exit;
			SqlCmd.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// One SQL> prompt per input statement, in input order; the last prompt meets the end of
		// input.
		assertEquals("Welcome Use HG SQLCMD\n"
				+ "SQL>数据库<sample>已连接!\n"
				+ "SQL>执行错误:测试版过期!\n"
				+ "SQL>连接数据库<sample>失败,口令错误！\n"
				// each connect starts afresh: no database named, so the manager
				+ "SQL>管理器已连接!\n"
				+ "SQL>执行错误:不可识别的SQL语句!\n"
				+ "SQL>连接断开!\n"
				+ "SQL>未连接!\n"
				+ "SQL>连接数据库<nodb>失败,数据库nodb不存在\n"
				+ "SQL>Bye Bye!!!\n", buf.toString("UTF-8"));
	}
}
