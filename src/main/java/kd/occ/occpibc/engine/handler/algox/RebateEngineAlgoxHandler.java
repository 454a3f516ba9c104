/*
 * Runs one rebate calculation as an AlgoX job. execute loads the rebate model and its source
 * bills. Then, for each KPI, it builds a source dataset from the input services and passes it
 * through the data service. It unions the per-KPI results, sorts them by the rebate object field
 * and writes them to an output. init must run before run, because run reads the task info, model
 * and source bills kept in fields, and the job session created in run is shared by the helper
 * methods. In test mode the committed result is read back through the session; otherwise null is
 * returned.
 */
package kd.occ.occpibc.engine.handler.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.Output;
import kd.bos.algo.output.DataSetOutput;
import kd.bos.algox.AlgoX;
import kd.bos.algox.DataSetX;
import kd.bos.algox.JobSession;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.occ.occpibc.engine.IRebateEngineHandler;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.kpi.Kpi;
import kd.occ.occpibc.engine.common.rebate.RebateModelHelper;
import kd.occ.occpibc.engine.handler.algox.common.DataServiceHandleInfo;
import kd.occ.occpibc.engine.handler.algox.common.RebateCalCtx;
import kd.occ.occpibc.engine.handler.algox.metadata.OutputHelper;
import kd.occ.occpibc.engine.handler.algox.service.AbstractDataService;
import kd.occ.occpibc.engine.handler.algox.service.AbstractInputService;
import kd.occ.occpibc.engine.handler.algox.service.DataServiceHelper;

public class RebateEngineAlgoxHandler implements IRebateEngineHandler {

	private static Log logger = LogFactory.getLog(RebateEngineAlgoxHandler.class);

	private RebateCalcTaskInfo rebateCalcTaskInfo;
	private DynamicObject[] sourceBills;
	private DynamicObject rebateModel;
	private JobSession session;

	public RebateEngineAlgoxHandler() {
	}

	/**
	 * Returns a fresh handler on each call, as each instance keeps per-task state in its fields.
	 */
	public final static RebateEngineAlgoxHandler get() {
		return new RebateEngineAlgoxHandler();
	}

	@Override
	public final DataSet execute(RebateCalcTaskInfo rebateCalcTaskInfo) {
		init(rebateCalcTaskInfo);
		return run();
	}

	private void init(RebateCalcTaskInfo rebateCalcTaskInfo) {
		// init engparam
		this.rebateCalcTaskInfo = rebateCalcTaskInfo;
		// init rebatemodel
		this.rebateModel = RebateModelHelper.getRebateModel(rebateCalcTaskInfo.getRebateModelId());
		// Fails at once when no rebate model exists for the id, because loading the source bills
		// needs the model's primary key.
		if (this.rebateModel == null) {
			throw new KDBizException(String.format("No %s's  RebateModel", rebateCalcTaskInfo.getRebateModelId()));
		}
		// init source bills
		this.sourceBills = RebateModelHelper.getSourceBills((Long)this.rebateModel.getPkValue());
	}

	private DataSet run() {
		// The session must exist before createSourceDataSetx, which uses it to turn inputs into
		// datasets.
		this.session = AlgoX.createSession("occ_rebateengine", "返利计算");
		logger.info("rebateRunner:" + String.join(",", rebateCalcTaskInfo.getSrcTargets().entrySet().stream()
				.map(v -> v.getValue().toString()).collect(Collectors.toList())) + ", Qfilter:"
				+ rebateCalcTaskInfo.getQueryFilter());

		// One dataset is added per KPI; each KPI gets its own context and therefore its own job
		// id.
		List<DataSetX> resultDataSetX = new ArrayList<>(2);
		for (Kpi kpi : this.rebateCalcTaskInfo.getKpiList()) {
			RebateCalCtx rebateCalCtx = new RebateCalCtx(this.rebateModel, sourceBills, this.rebateCalcTaskInfo, kpi);
			DataSetX sourceDataSetX = createSourceDataSetx(rebateCalCtx);
			DataSetX calcDataSetX = doCalc(rebateCalCtx,sourceDataSetX);
			resultDataSetX.add(calcDataSetX);
		}

		// merge gives null when no KPI produced a dataset, for example with an empty KPI list;
		// then nothing is output or committed.
		DataSetX retDataSetx = merge(resultDataSetX);
		if (retDataSetx == null) {
			return null;
		}
		retDataSetx = retDataSetx.orderBy(new String[] { this.rebateCalcTaskInfo.getRebateObjectField() });
		logger.info("RebateEngine.algox output");
		Output output = OutputHelper.createOutput(this.rebateCalcTaskInfo, retDataSetx.getRowMeta(),this.rebateModel);
		retDataSetx.output(output);
		// The commit waits up to 7200 seconds for the job, and the test-mode read follows it so it
		// sees the finished output.
		session.commit(7200,TimeUnit.SECONDS);
		// 测试模式下返回计算结果
		return this.rebateCalcTaskInfo.isTest() ? this.session.readDataSet(((DataSetOutput) output).getId()) : null;
	}

	/**
	 * Unions the datasets of all input services for the context and returns null if
	 * DataServiceHelper gives no services; each service is initialised with the context before it
	 * creates its inputs.
	 */
	private DataSetX createSourceDataSetx(RebateCalCtx rebateCalCtx) {
		List<AbstractInputService> inputServiceList = DataServiceHelper.getInputService(rebateCalCtx);
		DataSetX resultDataSetX = null;
		for (AbstractInputService inputService : inputServiceList) {
			inputService.init(rebateCalCtx);
			Input[] inputs = inputService.createInputs();
			DataSetX inputDataSetX = session.fromInput(inputs);
			resultDataSetX = (resultDataSetX == null?inputDataSetX:resultDataSetX.union(inputDataSetX));
		}
		return resultDataSetX;
	}

	/**
	 * Folds the list left to right with union, using the first element as the start value, so a
	 * one-element list returns that dataset unchanged and an empty list returns null.
	 */
	private DataSetX merge(List<DataSetX> sourceDataSetXList) {
		DataSetX retDataSet = null;
		for (DataSetX dataSetX : sourceDataSetXList) {
			if(retDataSet == null) {
				retDataSet = dataSetX;
				continue;
			}
			retDataSet = retDataSet.union(dataSetX);
		}
		return retDataSet;
	}

	/**
	 * The handle info with default expression variables is attached to the context after init and
	 * before handData, so it is in place while the data service processes the dataset.
	 */
	private DataSetX doCalc(RebateCalCtx rebateCalCtx, DataSetX sourceDataSetX) {
		AbstractDataService dataService = DataServiceHelper.getDataService();
		dataService.init(rebateCalCtx);
		DataServiceHandleInfo dataServiceHandleInfo = new DataServiceHandleInfo();
		dataServiceHandleInfo.setExpVar(DataServiceHelper.getDefaultExpVar(rebateCalCtx));
		rebateCalCtx.setDataServiceExecInfo(dataServiceHandleInfo);
		return dataService.handData(sourceDataSetX);
	}

	/**
	 * Applies the KPI's ladder filter to the given dataset.
	 */
	private DataSetX doFilter(RebateCalCtx rebateCalCtx, DataSetX sourceDataSetX) {
		return rebateCalCtx.getKpi().getLadderFilter().doFilter(sourceDataSetX);
	}
}
