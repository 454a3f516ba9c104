/*
 * Narrows a DataSetX by the owning KPI's condition, passing the condition's string form to
 * DataSetX.filter after logging it. If there is no condition, the input dataset is returned
 * unchanged. The KPI must be attached before doFilter is called.
 */
package kd.occ.occpibc.engine.common.kpi.filter;

import kd.bos.algox.DataSetX;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 *
 * 默认翻斗的条件筛选器，解析表达式
 *
 */
public class LadderDefaultFilter extends AbstractLadderFilter {

	private static Log logger = LogFactory.getLog(LadderDefaultFilter.class);

	private static final long serialVersionUID = 3552863349898828304L;

	public LadderDefaultFilter() {

	}

	@Override
	public DataSetX doFilter(DataSetX sourceDataSetX) {
		logger.info("kpifilter:" + (getKpi().getCondition() == null ? "" : getKpi().getCondition().toString()));
		if (getKpi().getCondition() == null) {
			return sourceDataSetX;
		}
		String filter = getKpi().getCondition().toString();
		return sourceDataSetX.filter(filter);
	}

}
