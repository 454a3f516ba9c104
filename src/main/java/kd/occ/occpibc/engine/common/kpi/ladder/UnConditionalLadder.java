/*
 * Matches any group regardless of its values; Kpi.compareLadder picks it unless an earlier ladder
 * matched.
 */
package kd.occ.occpibc.engine.common.kpi.ladder;

import kd.occ.occpibc.engine.common.GroupCalcResult;

/**
 *
 * 无条件翻斗
 *
 */
public class UnConditionalLadder extends AbstractLadder {

	@Override
	public boolean compare(GroupCalcResult group) {
		return true;
	}
}
