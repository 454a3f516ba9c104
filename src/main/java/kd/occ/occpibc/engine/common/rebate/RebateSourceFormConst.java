/*
 * Holds the form and field keys of the rebate source-bill mapping form. RebateModelHelper uses
 * them to load mapping rows, and RebateModelUtil uses them to read those rows.
 */
package kd.occ.occpibc.engine.common.rebate;

public class RebateSourceFormConst {
	
		public static final String P_Name = "occpibc_irebatesource";
	
		public static final String F_RebateModel = "irebatemodel";

		public static final String F_SourceBill = "sourcebill";
		
		public static final String F_RebatePropid = "irebatepropid";
		
		public static final String F_SourceFieldid = "sourcefieldid";
		
		public static final String F_Propertisentity = "propertisentity";
}
