package kd.occ.occpibc.engine.handler.algox.service;

import kd.bos.algo.Input;

/**
 * 外部数据源服务接口
 */
public abstract class AbstractInputService extends AbstractService {

    /**
     * 
     * 构造算法输入源对象
     * 
     * @return
     */
    public abstract Input[] createInputs();

}
