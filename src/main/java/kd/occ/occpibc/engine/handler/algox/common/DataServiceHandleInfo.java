/*
 * Serializable holder for the expression variables handed to a data service; an instance is either
 * created empty and filled by the setter, or built by newInstance from a service's variables.
 */
package kd.occ.occpibc.engine.handler.algox.common;

import java.io.Serializable;

import kd.occ.occpibc.engine.common.ExpVariable;
import kd.occ.occpibc.engine.handler.algox.service.AbstractService;

public class DataServiceHandleInfo implements Serializable {

	private static final long serialVersionUID = -6016580869374569215L;

	private ExpVariable expVar;
	
	public ExpVariable getExpVar() {
		return expVar;
	}

	public void setExpVar(ExpVariable expVar) {
		this.expVar = expVar;
	}

	public static final DataServiceHandleInfo newInstance(AbstractService abstractService) {
		DataServiceHandleInfo serviceHandlerContext = new DataServiceHandleInfo();
		// 在执行数据服务时,将参数变量一并传入,为计算提供数据
		serviceHandlerContext.setExpVar(abstractService.getExpVar());
		return serviceHandlerContext;
	}
}
