/*
 * Matches any group; in a Kpi ladder list, ladders placed after it are never reached.
 */
package kd.occ.occpibc.engine.common.kpi.ladder;

import kd.occ.occpibc.engine.common.GroupCalcResult;

/**
 *
 * 管理条线，始终满足条件
 *
 */
public class ManagementLadder extends AbstractLadder {

	@Override
	public boolean compare(GroupCalcResult groupResult) {
		return true;
	}

}
