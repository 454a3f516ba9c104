/*
 * Maps database column type codes to AlgoX data types and gives a default value per AlgoX type,
 * using two static lookup maps filled once when the class loads.
 */
package kd.occ.occpibc.engine.handler.algox.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.newdevportal.entity.bo.DbTypes;

public class FieldDBTypeUtil {

	/**
	 * 数据库字段类型 对应 algo的类型
	 * **/
	static Map<DbTypes, DataType> dataType = new HashMap<>();
	/**
	 * algo类型对应数据库提取字段的缺省值
	 * **/
	static Map<DataType, Object> dataTypeDefaultValue = new HashMap<>();
	
	static { 
		dataType.put(DbTypes.NVARCHAR, DataType.StringType);
		dataType.put(DbTypes.VARCHAR, DataType.StringType);
		dataType.put(DbTypes.CHAR, DataType.StringType);
		dataType.put(DbTypes.BIGINT, DataType.LongType);
		dataType.put(DbTypes.DECIMAL, DataType.BigDecimalType);
		dataType.put(DbTypes.DOUBLE, DataType.BigDecimalType);
		dataType.put(DbTypes.NUMERIC, DataType.BigDecimalType);
		dataType.put(DbTypes.FLOAT, DataType.BigDecimalType);
		dataType.put(DbTypes.TIMESTAMP, DataType.TimestampType);
		dataType.put(DbTypes.DATE, DataType.DateType);
		dataType.put(DbTypes.INTEGER, DataType.IntegerType);
		dataType.put(DbTypes.BOOLEAN, DataType.BooleanType);
		
		// The string default is the quoted literal ' ' (quote, space, quote), not a bare blank;
		// numeric types default to Integer 0, and time and boolean types map to null.
		dataTypeDefaultValue.put(DataType.StringType, "' '");
		dataTypeDefaultValue.put(DataType.LongType, 0);
		dataTypeDefaultValue.put(DataType.BigDecimalType, 0);
		dataTypeDefaultValue.put(DataType.TimestampType, null);
		dataTypeDefaultValue.put(DataType.DateType, null);
		dataTypeDefaultValue.put(DataType.IntegerType, 0);
		dataTypeDefaultValue.put(DataType.BooleanType, null);
	}
	
	/**
	 * Resolves the code to DbTypes, then to the AlgoX type, so a code with no mapping yields null;
	 * for example, the code of DbTypes.DECIMAL gives BigDecimalType.
	 */
	public final static DataType getDataType(int dbType) {
		return dataType.get(DbTypes.get(dbType));
	}
	
	/**
	 * Returns null both for types stored with a null default and for types absent from the map, so
	 * callers cannot tell the two apart.
	 */
	public final static Object getDefaultValue(DataType dataType) {
		return dataTypeDefaultValue.get(dataType);
	}
	
}
