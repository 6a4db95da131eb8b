package com.ralnetia.guiren.db;

import java.util.Map;

/**
 * Builds the CREATE/DROP statements of the app's tables from their column names and types.
 */
public class SqlHelper {

	/**
	 * "CREATE TABLE IF NOT EXISTS name (col type, ..., extra)"; extra (e.g. "primary key(a,b)")
	 * may be null.
	 */
	public static String formCreateTableSqlString(String tableName, Map<String, String> columnNameAndType,
			String extra) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		boolean first = true;
		for (Map.Entry<String, String> column : columnNameAndType.entrySet()) {
			if (!first) {
				sb.append(", ");
			}
			sb.append(column.getKey()).append(' ').append(column.getValue());
			first = false;
		}
		if (extra != null && extra.length() > 0) {
			sb.append(", ").append(extra);
		}
		return sb.append(")").toString();
	}

	public static String formDeleteTableSqlString(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
