/*
 * Per-KPI calculation context that carries the rebate model, source bills, task info and KPI
 * through the input and data services. The constructor reads the amount and quantity field ids
 * from the model's property entries and generates a new job id, so each context has its own id.
 * Dimension and variable lists combine the rebate object field with the KPI's variables.
 * Calculation fields are loaded lazily once, while handle info and row metadata are set later by
 * callers.
 */
package kd.occ.occpibc.engine.handler.algox.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.util.StringUtils;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.kpi.Kpi;
import kd.occ.occpibc.engine.common.rebate.CalFieldInfo;
import kd.occ.occpibc.engine.common.rebate.RebateModelUtil;

public class RebateCalCtx {

	private DynamicObject rebateModel;
	// 源单
	private DynamicObject[] sourceBills;
	private RebateCalcTaskInfo rebateCalcTaskInfo;
	private Kpi kpi;
	private RowMeta rowMeta;
	private DataServiceHandleInfo dataServiceExecInfo;
	private Map<String, CalFieldInfo> calFieldInfos;
	private String qtyField;
	private String amountField;
	private String jobId;

	/**
	 * rebateModel must not be null, because initQtyAmountField reads its property entries during
	 * construction.
	 */
	public RebateCalCtx(DynamicObject rebateModel, DynamicObject[] sourceBills, RebateCalcTaskInfo rebateCalcTaskInfo,Kpi kpi) {
		this.rebateModel = rebateModel;
		this.sourceBills = sourceBills;
		this.rebateCalcTaskInfo = rebateCalcTaskInfo;
		this.kpi = kpi;
		this.initQtyAmountField();
		this.jobId = DB.genStringId("rebate");
	}

	public DynamicObject getRebateModel() {
		return rebateModel;
	}

	public void setRebateModel(DynamicObject rebateModel) {
		this.rebateModel = rebateModel;
	}

	public DynamicObject[] getSourceBills() {
		return sourceBills;
	}

	public void setSourceBills(DynamicObject[] sourceBills) {
		this.sourceBills = sourceBills;
	}

	public RebateCalcTaskInfo getRebateCalcTaskInfo() {
		return rebateCalcTaskInfo;
	}

	public void setRebateCalcTaskInfo(RebateCalcTaskInfo rebateCalcTaskInfo) {
		this.rebateCalcTaskInfo = rebateCalcTaskInfo;
	}

	public Kpi getKpi() {
		return kpi;
	}

	public void setKpi(Kpi kpi) {
		this.kpi = kpi;
	}

	/**
	 * Example: with rebate object field "customer" and KPI variables "qty" and "region", where
	 * "qty" is a calculation field, the result is customer, region. The rebate object field always
	 * comes first, and the calculation fields are read again here rather than taken from the
	 * cached map.
	 */
	public String[] getDimensions() {
		String[] fields = this.kpi.getAllVariables();
		Map<String, CalFieldInfo> calFields = RebateModelUtil.getCalcFields(this.rebateModel);
		List<String> dims = new ArrayList<>();
		dims.add(this.rebateCalcTaskInfo.getRebateObjectField());
		for (String field : fields) {
			if(!calFields.containsKey(field)) dims.add(field);
		}
		return dims.toArray(new String[dims.size()]);
	}
	
	/**
	 * The group key is only the rebate object field, as a one-element array.
	 */
	public String[] getGroupKey() {
		List<String> dims = new ArrayList<>();
		dims.add(this.rebateCalcTaskInfo.getRebateObjectField());
		return dims.toArray(new String[dims.size()]);
	}
	/**
	 * 获取指标所有变量字段及返利对象字段
	 */
	public List<String> getAllVariables() {
		// Unlike getDimensions, calculation fields are kept, and the rebate object field is
		// appended last and only when it is not empty.
		String[] fields = this.kpi.getAllVariables();
		List<String> fieldList = Arrays.stream(fields).collect(Collectors.toList());
		if(StringUtils.isNotEmpty(this.rebateCalcTaskInfo.getRebateObjectField())) {
			fieldList.add(this.rebateCalcTaskInfo.getRebateObjectField());
		}
		return fieldList;
	}
	
	/**
	 * 获取返利计算字段
	 */
	public Map<String,CalFieldInfo> getCalFieldInfos() {
		// The map is cached after the first load; a null result would be loaded again on the next
		// call.
		if(this.calFieldInfos == null) {
			this.calFieldInfos = RebateModelUtil.getCalcFields(this.rebateModel);
		}
		return this.calFieldInfos;
	}
	
	/**
	 * Type "a" sets the amount field and "b" the quantity field, ignoring case. If several entries
	 * share a type the last one wins, and a field stays null when no entry matches.
	 */
	private void initQtyAmountField() {
		DynamicObjectCollection propertyCollection = rebateModel.getDynamicObjectCollection("propertyentry");
		for (DynamicObject propertyObject : propertyCollection) {
			String propertyType = propertyObject.getString("propertytype");
			// 属性类型为空则跳过
			if(propertyType != null) {
				if (propertyType.equalsIgnoreCase("a")) {
					amountField = propertyObject.getString("propid");
				}else if (propertyType.equalsIgnoreCase("b")) {
					qtyField = propertyObject.getString("propid");
				}
			}
		}
	}
	
	/**
	 * Comma-joined form of getDimensions, for example "customer,region".
	 */
	public String getDimension() {
		String[] dims = getDimensions();
		return String.join(",", dims);
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public void setRowMeta(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	public DataServiceHandleInfo getDataServiceExecInfo() {
		return dataServiceExecInfo;
	}

	public void setDataServiceExecInfo(DataServiceHandleInfo dataServiceExecInfo) {
		this.dataServiceExecInfo = dataServiceExecInfo;
	}


	public String getQtyField() {
		return qtyField;
	}

	public String getAmountField() {
		return amountField;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
}
