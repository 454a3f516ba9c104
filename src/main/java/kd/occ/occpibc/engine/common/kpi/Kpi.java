/*
 * Holds one KPI's definition: a field expression, an optional query condition, an ordered list of
 * ladder tiers, a filter that applies the condition to a dataset, and a calculation type. The
 * field is copied to every ladder, both when the field is set and when a ladder is added, so the
 * two calls can come in either order. compareLadder tests the ladders in insertion order and
 * returns the first match, so list order decides which tier wins.
 */
package kd.occ.occpibc.engine.common.kpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.occpibc.engine.common.GroupCalcResult;
import kd.occ.occpibc.engine.common.kpi.filter.AbstractLadderFilter;
import kd.occ.occpibc.engine.common.kpi.filter.LadderDefaultFilter;
import kd.occ.occpibc.engine.common.kpi.ladder.AbstractLadder;

public class Kpi implements Serializable {

	private static final long serialVersionUID = -2160027217459363500L;

	// 表达式
	private String field;

	// 过滤条件
	private QFilter condition;

	/**
	 * Created lazily by addLadder with a small initial capacity; stays null until the first ladder
	 * is added.
	 */
	private List<AbstractLadder> ladderList;

	/**
	 * Created lazily by getLadderFilter when none has been set.
	 */
	private AbstractLadderFilter ladderFilter;

	private String calcType;

	public QFilter getCondition() {
		return condition;
	}

	public void setCondition(QFilter condition) {
		this.condition = condition;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
		// Ladders already in the list get the new field; ladders added later receive it in
		// addLadder.
		List<AbstractLadder> ladderList = getLadderList();
		if (ladderList != null && ladderList.size() != 0) {
			for (AbstractLadder ladder : ladderList) {
				ladder.setField(field);
			}
		}
	}

	/**
	 * Returns an empty array rather than null when there is no condition, so callers can iterate
	 * without a null check.
	 */
	public String[] getConditionVariables() {
		if (StringUtils.isNotEmpty(condition))
			return FormulaEngine.extractVariables(condition.toString());
		else
			return new String[0];
	}

	public String[] getAllVariables() {
		// The field comes first, followed by the condition's variables; duplicates are kept, and a
		// null field is added as null.
		List<String> variables = new ArrayList<String>();
		variables.add(field);
		String[] conditionVars = getConditionVariables();

		if (conditionVars != null && conditionVars.length > 0) {

			variables.addAll(Arrays.asList(conditionVars));
		}
		return variables.toArray(new String[variables.size()]);
	}

	public List<AbstractLadder> getLadderList() {
		return ladderList;
	}

	public void addLadder(AbstractLadder ladder) {
		if (ladderList == null) {
			ladderList = new ArrayList<>(6);
		}
		ladder.setField(this.getField());
		ladderList.add(ladder);
	}

	public AbstractLadderFilter getLadderFilter() {
		// The default filter is bound back to this KPI, so its doFilter can read this KPI's
		// condition.
		if (ladderFilter == null) {
			ladderFilter = new LadderDefaultFilter();

			ladderFilter.setKpi(this);
		}
		return ladderFilter;
	}

	public void setLadderFilter(AbstractLadderFilter ladderFilter) {
		// The filter must not be null, since it is immediately bound to this KPI.
		this.ladderFilter = ladderFilter;
		this.ladderFilter.setKpi(this);
	}

	/**
	 * Returns null when there are no ladders or none matches; for example, with an amount ladder
	 * listed before an unconditional one, the unconditional ladder is returned only when the
	 * amount ladder fails.
	 */
	public AbstractLadder compareLadder(GroupCalcResult groupCalcResult) {
		if (ladderList == null) {
			return null;
		}
		for (AbstractLadder ladder : ladderList) {
			if (ladder.compare(groupCalcResult)) {
				return ladder;
			}
		}
		return null;
	}

	public String getCalcType() {
		return calcType;
	}

	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}
}
