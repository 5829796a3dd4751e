/*
 * Hands a file path to the byte-mode LobStorage identified by id through its fetch call, working
 * only by side effect.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.sql.LobStorage;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

public class FuncFileToLob extends Function {

	
	public FuncFileToLob() {
		this.minParam = 2;
		this.maxParam = 2;
		this.defParams.add(new NamedField("id",   Types.VARCHAR));
		this.defParams.add(new NamedField("file", Types.VARCHAR));
	}
	
	protected Object calculate(HashMap args) throws AppException {
		String file;
		String id;
		
		id   = ParamUtils.get(args, "id",   "");
		file = ParamUtils.get(args, "file", "");
		
		LobStorage lob = new LobStorage(id, LobStorage.MODE_BYTES);
		lob.fetch(file);
		
		// The result is always an empty VARCHAR; callers use the call for what it does to the
		// stored object, not for its value.
		this.resDataType = Types.VARCHAR;
		return "";
	}

}
