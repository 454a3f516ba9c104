package kd.occ.occpibc.engine.common.rebate;

/**
 * Field keys of the rebate model form. Rows of F_CalcPropEntry are read through F_CalcPropId,
 * F_LinkPropId, F_CalModelType and F_SpecDimField.
 */
public class RebateModelFormConst {
	public static final String P_Name = "occpibc_irebatemodel";
	
	public static final String F_MetadataId = "metadataid";
	
	public static final String F_PropertyEntry = "propertyentry";
	
	public static final String F_PropName = "propname";
	
	public static final String F_PropId = "propid";
	
	public static final String F_CalcPropId = "calcpropid";

	public static final String F_CalcPropEntry = "calcpropentry";

	/**
	 * getDimension treats property rows whose value is "a" (any case) as dimensions.
	 */
	public static final String F_PropertyType = "propertytype";
	
	public static final String F_LinkPropId = "linkpropid";
	
	public static final String F_CalModelType = "calmodeltype";
	
	public static final String F_SpecDimField = "specdimfield";
	
	public static final String F_Plugin = "plugin";

}
