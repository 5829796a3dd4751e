/*
 * Writes a two-field bean with BeanGenerator into a temp directory and checks that the source
 * opens with its package line. It then compiles that source with the JDK's system compiler against
 * the test class path and expects the class file under its package directory.
 */
package com.hg.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.db.Field;

import java.io.File;
import java.nio.file.Files;
import java.sql.Types;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;

public class BeanGeneratorTest {
    /**
     * The bean source written by writeFile compiles against the tree.
     */
    @Test
    public void outputCompilesAgainstTree() throws Exception {
        File dir = Files.createTempDirectory("bean").toFile();
        BeanGenerator bean = new BeanGenerator();
        bean.packageName = "com.hg.db";
        bean.className = "FieldBean";
        // fileClassName is the directory plus the bare class name; writeFile adds the .java
        // suffix, as the file read next shows.
        bean.fileClassName = new File(dir, bean.className).getPath();
        bean.fields.add(new Field("name", Types.VARCHAR));
        bean.fields.add(new Field("type", Types.INTEGER));
        bean.writeFile();

        File src = new File(dir, "FieldBean.java");
        assertTrue(new String(Files.readAllBytes(src.toPath()), "UTF-8")
                .startsWith("package com.hg.db;"));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // The test class path lets the bean see the tree's types, and -d places the class under
        // com/hg/db to match its package; a return code of 0 means the compile succeeded.
        int rc = javac.run(null, null, null, "-nowarn", "-encoding", "UTF-8",
                "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), src.getPath());
        assertEquals(0, rc);
        assertTrue(new File(dir, "com/hg/db/FieldBean.class").exists());
    }
}
