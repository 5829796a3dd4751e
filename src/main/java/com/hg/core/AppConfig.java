/*
 * Loads settings once from conf/hg.conf, relative to the working directory, then configures log4j,
 * RowSet, LobStorage and the date formats from them. Before load, props is null, so get throws
 * NullPointerException.
 */
package com.hg.core;

import com.hg.db.RowSet;
import com.hg.sql.LobStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class AppConfig {
    private static Properties props;
    private static boolean loaded = false;

    public static String get(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load() throws AppException{
        if (!loaded) {
            props = new Properties();
  
            File file = new File("conf/hg.conf");
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                props = new Properties();
                props.load(inputStream);
            } catch (Exception e) {
                throw new AppException("读取配置文件：" + e.getMessage());
            }
            PropertyConfigurator.configure(props);

            // DateUtils.loadFormats reads through get, so props must be filled first. loaded is
            // set only after every step succeeds, so a failed call can be retried.
            RowSet.config();
            LobStorage.loadConfig();
            DateUtils.loadFormats();
            loaded = true;
        }
    }
}
