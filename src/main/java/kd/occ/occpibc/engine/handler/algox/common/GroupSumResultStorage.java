/*
 * Keeps the ladder matched for a group in a distributed cache as JSON, keyed by job id and group
 * key, so any part of the job can read it back with the same two values.
 */
package kd.occ.occpibc.engine.handler.algox.common;

import java.io.IOException;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.occ.occpibc.engine.common.kpi.ladder.AbstractLadder;

public class GroupSumResultStorage {

	private static Log logger = LogFactory.getLog(GroupSumResultStorage.class);
	private static DistributeSessionlessCache cache;
	static {
		cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("RebateEngine.GroupSumData");
	}
	// key: jobId + "_" + groupKey, value: 阶梯json
	public static void setMatchedLadder(String jobId,String groupKey,AbstractLadder ladder) {
		String ladderStr = null;
		try {
			ladderStr = JSONUtils.toString(ladder);
		}
		catch (IOException e) {
		}
		if(ladderStr != null) {
			cache.put(getKey(jobId,groupKey), ladderStr);
		}
	}

	/**
	 * Returns null when the key is absent or the stored JSON cannot be parsed; a parse error is
	 * logged.
	 */
	public static AbstractLadder getMatchedLadder(String jobId,String groupKey) {
		String ladderStr = (String)cache.get(getKey(jobId,groupKey));
		AbstractLadder ladder = null;
		if(ladderStr != null) {
			try {
				ladder = JSONUtils.cast(ladderStr, AbstractLadder.class);
			}
			catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		return ladder;
	}
	
	/**
	 * Example: job "r1" and group "g" give the key "r1_g".
	 */
	private static String getKey(String jobId,String groupKey) {
		return jobId + "_" + groupKey;
	}
}
