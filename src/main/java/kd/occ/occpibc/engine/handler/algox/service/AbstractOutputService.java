package kd.occ.occpibc.engine.handler.algox.service;

/**
 * 外部数据处理服务接口
 *
 */

public abstract class AbstractOutputService {

}
