/*
 * Names of predefined rebate result fields, plus a reverse lookup from an expression placeholder
 * in braces to the bare field name.
 */
package kd.occ.occpibc.engine.handler.algox.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统预定义字段名(hardcode)
 *
 */
public class FixedField {

	public static final String iunitrebate = "iunitrebate";//单位返利
	public static final String irebatepoint = "irebatepoint";//返利点
	public static final String ifixedamount = "ifixedamount";//固定金额
	public static final String irebateamount = "irebateamount";//返利金额
	public static final String igroupno = "igroupno";// 分组序号
	private final static Map<String, String> expFields = new HashMap<>();
	
	static {
		expFields.put("{" + iunitrebate + "}", iunitrebate);
		expFields.put("{" + irebatepoint + "}", irebatepoint);
		expFields.put("{" + ifixedamount + "}", ifixedamount);
		expFields.put("{" + irebateamount + "}", irebateamount);
		expFields.put("{" + igroupno + "}", igroupno);
	}

	/**
	 * Needs the exact braced form: "{irebatepoint}" returns "irebatepoint", while "irebatepoint"
	 * or any other text returns null.
	 */
	public final static String getFieldByExp(String exp) {
		return expFields.get(exp);
	}

}
