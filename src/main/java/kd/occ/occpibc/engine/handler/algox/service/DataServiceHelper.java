/*
 * Groups the KPI formula's variables by where their data comes from and turns the groups into
 * services. groupVariable makes one group keyed by the context dimension for variables without a
 * plugin, and one group per plugin name. getInputService and getDefaultExpVar each regroup from
 * scratch and take the group flagged default. Only that default group becomes an input service
 * here.
 */
package kd.occ.occpibc.engine.handler.algox.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.occpibc.engine.common.ExpVariable;
import kd.occ.occpibc.engine.common.rebate.CalFieldInfo;
import kd.occ.occpibc.engine.common.rebate.RebateModelUtil;
import kd.occ.occpibc.engine.handler.algox.common.RebateCalCtx;
import kd.occ.occpibc.engine.handler.algox.service.impl.DefaultDataService;
import kd.occ.occpibc.engine.handler.algox.service.impl.DefaultInputService;

/***
 * 数据服务工具类
 */
public class DataServiceHelper {

    /**
     * 根据源单实体类型构造输入服务
     * 
     * @param rebateCalCtx
     * @return
     */
    public final static List<AbstractInputService> getInputService(RebateCalCtx rebateCalCtx) {
        Map<String, ExpVariable> expVariableMap = groupVariable(rebateCalCtx);

        List<AbstractInputService> dataServiceList = new ArrayList<AbstractInputService>(2);
        // The default service is always first in the returned list.
        dataServiceList.add(getDefaultInputService(expVariableMap));
        List<AbstractInputService> customDataService = getCustomDataService(expVariableMap);
        if (customDataService != null) {
            dataServiceList.addAll(customDataService);
        }
        return dataServiceList;
    }

    /**
     * 获取算法数据处理服务
     * 
     * @return
     */
    public final static AbstractDataService getDataService() {
        return new DefaultDataService();
    }

    /**
     * 根据返点模型公式中变量，构建符合条件的DefaultDataService集合
     * 
     * @param expVariableMap
     * @return
     */
    private final static AbstractInputService getDefaultInputService(Map<String, ExpVariable> expVariableMap) {
        // findFirst().get() throws NoSuchElementException when no group is flagged default, as
        // when no KPI variable is a calc field of the rebate model.
        ExpVariable expVar =
                expVariableMap.entrySet().stream().filter(v -> v.getValue().isDefault()).map(v -> v.getValue()).findFirst().get();

        DefaultInputService defaultService = new DefaultInputService();
        defaultService.setExpVar(expVar);

        return defaultService;
    }

    /**
     * 根据返点模型公式中变量，构建符合条件的CustomDataSerivce集合
     * 
     * @param expVariableMap
     * @return
     */
    private final static List<AbstractInputService> getCustomDataService(Map<String, ExpVariable> expVariableMap) {
        List<ExpVariable> customDimExpList = expVariableMap.entrySet().stream().filter(v -> !v.getValue().isDefault())
                .map(v -> v.getValue()).collect(Collectors.toList());
        for (ExpVariable variable : customDimExpList) {
        }

        // 暂不构建自定义数据服务
        return null;
    }

    /**
     * Regroups on every call and throws the same exception when no default group exists.
     */
    public static ExpVariable getDefaultExpVar(RebateCalCtx rebateCalCtx) {
        Map<String, ExpVariable> expVariableMap = groupVariable(rebateCalCtx);
        return expVariableMap.entrySet().stream().filter(v -> v.getValue().isDefault()).map(v -> v.getValue()).findFirst().get();
    }

    /**
     * 对返点模型公式中的变量进行分组
     * 
     * @param rebateCalCtx
     * @return
     */
    protected static Map<String, ExpVariable> groupVariable(RebateCalCtx rebateCalCtx) {
        Map<String, CalFieldInfo> allCalFields = RebateModelUtil.getCalcFields(rebateCalCtx.getRebateModel());

        Map<String, ExpVariable> groupedVariables = new HashMap<String, ExpVariable>(2);
        String[] expVariables = rebateCalCtx.getKpi().getAllVariables();

        // Example: with dimension D and KPI variables a, b, c, where b's calc field names plugin P
        // and a and c name none, the result is {D: keys [a, c], P: keys [b], default false}; a
        // variable missing from the calc fields is dropped.
        for (String expVar : expVariables) {
            CalFieldInfo calFieldInfo = allCalFields.get(expVar);
            if (calFieldInfo == null) {
                continue;
            }
            ExpVariable expVariable = null;
            // Plugin variables share one group per plugin name; the group is marked non-default
            // and takes the calc field's own spec dim, the last variable written setting it.
            if (StringUtils.isNotEmpty(calFieldInfo.getPlugin())) {
                expVariable = groupedVariables.getOrDefault(calFieldInfo.getPlugin(), new ExpVariable());
                expVariable.setDefault(false);
                expVariable.setDim(calFieldInfo.getSpecDim());
                expVariable.setPlugin(calFieldInfo.getPlugin());
                groupedVariables.put(calFieldInfo.getPlugin(), expVariable);
            } else {
                // 这里可以理解为group key
                String dim = rebateCalCtx.getDimension();
                // Variables without a plugin all land in the group keyed by the context dimension,
                // and its default flag is left as ExpVariable holds it.
                expVariable = groupedVariables.get(dim);
                if (expVariable == null) {
                    expVariable = new ExpVariable();
                }
                expVariable.setDim(dim);
                groupedVariables.put(expVariable.getDim(), expVariable);
            }
            // Keys are added after the group is stored, which still works because the map holds
            // the same object.
            expVariable.getKeys().add(expVar);
        }
        return groupedVariables;
    }
}
