package com.hg.sql;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LobStorageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clobKeepsChineseText() throws Exception {
		// the LOB folder (lob.dataPath) pointed at a temp folder
		Field dir = LobStorage.class.getDeclaredField("directory");
		dir.setAccessible(true);
		Object old = dir.get(null);
		dir.set(null, tmp.getRoot().getPath());
		try {
			LobStorage lob = new LobStorage("1");
			lob.write("测试版abc");
			lob.write("，完");
			assertEquals("测试版abc，完", lob.read(0, -1));
		} finally {
			dir.set(null, old);
		}
	}
}
