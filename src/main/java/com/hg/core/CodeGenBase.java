package com.hg.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Base of the source generators: generateCode() gives the class body, writeFile() puts the
 * package line, the imports and the class declaration around it.
 */
public abstract class CodeGenBase {
    public String packageName;
    public String className;
    /** name of the file written, without ".java" */
    public String fileClassName;
    /** name of the bean class, as Table sets it */
    public String beanName;
    public ArrayList imports = new ArrayList();

    public abstract String generateCode();

    /**
     * Writes &lt;fileClassName&gt;.java (className when not set) in the working directory, UTF-8.
     */
    public void writeFile() throws IOException {
        StringBuffer src = new StringBuffer();
        if (packageName != null && packageName.length() > 0) {
            src.append("package " + packageName + ";\n\n");
        }
        for (int i = 0; i < imports.size(); i++) {
            // Each entry is written as given, so it holds the name without "import" or the
            // semicolon.
            src.append("import " + imports.get(i) + ";\n");
        }
        // The class line uses className even when the file is named after fileClassName.
        src.append("\npublic class " + className + " {\n");
        src.append(generateCode());
        src.append("}\n");
        String name = fileClassName != null ? fileClassName : className;
        // An existing file is overwritten; the writer is closed even when the write fails.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(name + ".java"), "UTF-8")) {
            out.write(src.toString());
        }
    }
}
