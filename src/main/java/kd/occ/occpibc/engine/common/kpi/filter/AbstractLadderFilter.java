/*
 * Base for filters that narrow a KPI's source dataset. The owning Kpi must be attached through
 * setKpi before doFilter runs, and Kpi attaches itself whenever it creates or receives a filter.
 */
package kd.occ.occpibc.engine.common.kpi.filter;

import java.io.Serializable;

import kd.bos.algox.DataSetX;
import kd.occ.occpibc.engine.common.kpi.Kpi;

/**
 *
 * 翻斗条线筛选器
 *
 */
public abstract class AbstractLadderFilter implements Serializable {

	private static final long serialVersionUID = -2552667566762812266L;

	private Kpi kpi;

	public abstract DataSetX doFilter(DataSetX sourceDataSetX);

	public Kpi getKpi() {
		return kpi;
	}

	public void setKpi(Kpi kpi) {
		this.kpi = kpi;
	}

}
