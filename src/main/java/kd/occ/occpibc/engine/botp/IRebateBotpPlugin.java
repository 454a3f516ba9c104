/*
 * Contract for a plugin whose out call returns an operation result.
 */
package kd.occ.occpibc.engine.botp;

import kd.bos.entity.operate.result.OperationResult;

/**
 *
 *  botp插件，其中处理具体表达式，自定义字段转换的插件
 */
public interface IRebateBotpPlugin {

    OperationResult out();

}
