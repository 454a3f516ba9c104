package kd.occ.occpibc.engine.handler.algox.service;

import kd.bos.algox.DataSetX;

/**
 * 数据处理服务
 *
 */
public abstract class AbstractDataService extends AbstractService {
    
    /**
     * 数据处理接口
     */
    public abstract DataSetX handData(DataSetX sourceDataX);
}
