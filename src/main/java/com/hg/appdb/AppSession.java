package com.hg.appdb;

import com.hg.sql.SqlSession;
import com.hg.sql.UserAccount;

/**
 * Session of a logged-in user of an AppDatabase; a guest (no user) gets an empty user record, so
 * names without a schema resolve to the empty schema name.
 */
public class AppSession extends SqlSession {

	public AppSession(AppDatabase db, UserAccount user) {
		// The superclass never receives a null user; a guest gets blank name, password and schema.
		super(db, user == null ? new UserAccount("", "", "") : user);
	}
}
