/*
 * Holds the keys of the rebate output configuration form and its botp mapping entry. Also holds
 * the rebate target form key and the one-letter codes kept in the update-type, value-type and
 * source-field-type fields. The same letters "A" to "C" recur across those code groups, so a code
 * only has meaning next to the field it came from.
 */
package kd.occ.occpibc.engine.common.rebate;

public class RebateModelOutputConst {

	/**
	 * RebateOutputUtil.getTargetInfo queries this form by rebate model, keeping enabled rows only.
	 */
	public static final String P_Name = "occpibc_irebateoutput";

	public static final String F_Target = "target";

	public static final String F_BotpEntry = "botpentry";

	public static final String F_Tid = "tid";

	public static final String F_TName = "tname";

	public static final String F_Rid = "rid";

	public static final String F_Rname = "rname";

	public static final String F_Stid = "stid";
	
	public static final String F_Stname = "stname";
	
	public static final String F_RebateModel = "rebatemodel";

	/**
	 * getIdNameKey4Target reads every defined field of this form to build its name and
	 * display-name lookup.
	 */
	public static final String P_RebateTarget = "occpic_rebatetarget";

	public static final String F_Conststr = "conststr";

	/**
	 * RebateOutputUtil compares this field with "a", "b" and "c", ignoring case, to split botp
	 * rows into bill-unique, row-unique and row-sum groups.
	 */
	public static final String F_HandType = "handtype";
	
	public static final String F_SID = "sid";
	
	public static final String F_SName = "sname";
	
	public static final String F_VALUETYPE = "valuetype";
	
	public static final String F_SOURCEFIELDTYPE = "sourcefieldtype";
	
	public static final String F_FILTERSCHEME = "filterscheme";

	/**
	 * 高级直接更新类型
	 */
	public static final String EF_UPDATETYPE = "updatetype";

	/**
	 * 新增并更新
	 */
	public static final String UPDATETYPE_NEWANDUPDATE = "A";

	/**
	 * 仅新增
	 */
	public static final String UPDATETYPE_ONLYNEW = "B";

	/**
	 * 值类型
	 */
	public static final String VALUETYPE_SOURCEFIELD = "A";

	/**
	 * Value type code for an expression; the source-field code above is "A".
	 */
	public static final String VALUETYPE_EXPRESSION = "B";

	public static final String VALUETYPE_CONSTR = "C";

	/**
	 * Source-field type codes; they are the same letters as the value-type codes.
	 */
	public static final String SOURCEFIELDTYPE_RESULT = "A";

	public static final String SOURCEFIELDTYPE_POLICYTARGET = "B";

	public static final String SOURCEFIELDTYPE_SELF = "C";
}
