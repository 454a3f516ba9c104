/*
 * Loads rebate model data: one rebate model by id, and the enabled source-bill mapping rows that
 * point at a given model.
 */
package kd.occ.occpibc.engine.common.rebate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class RebateModelHelper {
	
	public static final DynamicObject getRebateModel(Long rebateModelId) {
		// Uses the platform's cached single-record load keyed by id. Callers get null back when no
		// model matches.
		return BusinessDataServiceHelper.loadSingleFromCache(RebateModelFormConst.P_Name, new QFilter("id", "=", rebateModelId).toArray());
	}
	
	public static final DynamicObject[] getSourceBills(long rebateModelId) {
		QFilter qFilter = new QFilter(RebateSourceFormConst.F_RebateModel, "=", rebateModelId);
		// Only rows with enable set to "1" are returned, so disabled mappings never reach the
		// engine.
		qFilter.and("enable", "=", "1");
		// Only the model, source bill and the two property-id fields are selected for the returned
		// objects.
		return BusinessDataServiceHelper.load(RebateSourceFormConst.P_Name, 
				RebateSourceFormConst.F_RebateModel + "," +
				RebateSourceFormConst.F_SourceBill + "," +
				RebateSourceFormConst.F_RebatePropid + "," +
				RebateSourceFormConst.F_SourceFieldid,
				qFilter.toArray());
	}
}
