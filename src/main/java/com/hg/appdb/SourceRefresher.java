/*
 * Holds ConnectionPool objects keyed by database name and hands out transactions from them.
 * flushAll calls closeAll on every pool, while run, as a thread, loops forever calling trimIdle on
 * each pool between one-minute sleeps.
 */
package com.hg.appdb;

import com.hg.core.AppException;

import java.util.HashMap;

public class SourceRefresher extends Thread {
    public HashMap sources = new HashMap();

    public void flushAll() throws AppException {
        ConnectionPool pool;
        for (Object s : sources.keySet()) {
            pool = (ConnectionPool) sources.get(s);
            pool.closeAll();
        }
    }

    public Transaction getCachedTransaction(String dbName, String name) throws AppException {
        return getTransaction(dbName, name, true);
    }

    public Transaction getTransaction(String dbName, String name) throws AppException {
        return getTransaction(dbName, name, false);
    }

    /**
     * An unknown dbName makes sources.get return null, so the call throws NullPointerException;
     * every value in sources must be a ConnectionPool.
     */
    public Transaction getTransaction(String dbName, String name, boolean cached) throws AppException {
        return ((ConnectionPool) sources.get(dbName)).acquireTransaction(name, cached);
    }


    // Trims idle entries of every source once a minute; errors are logged and the loop continues
    public void run() {
        ConnectionPool pool;
        while (true) {
            try {
                for (Object s : sources.keySet()) {
                    pool = (ConnectionPool) sources.get(s);
                    pool.trimIdle();
                }
                // The sleep is inside the try, so an exception from any pool skips that minute's
                // wait and the scan restarts at once.
                sleep(60000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
