/*
 * Serializable parameters for one rebate calculation run: the rebate model id, the KPI list, a
 * query filter, the field that identifies the rebate object, a map from rebate object id to rebate
 * target bill id, and a test flag. newInstance fills the first four. The map starts empty and the
 * flag starts false until their setters are called.
 */
package kd.occ.occpibc.engine.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.occ.occpibc.engine.common.kpi.Kpi;

public class RebateCalcTaskInfo implements Serializable {


    private static final long serialVersionUID = 7146840667907882784L;

    /**
     * 返利模型id
     */
    private Long rebateModelId;

    private List<Kpi> kpiList;

    private QFilter queryFilter;

    private String rebateObjectField;

    /**
     * key:返利对象id,value:返利目标单id
     */
    private Map<String,Long> srcTargets = new HashMap<>();

    /**
     * 是否测试
     */
    private boolean test = false;

    /**
     * Sets only the four given values; target mappings are added afterwards through
     * getSrcTargets() or replaced with setSrcTargets.
     */
    public static final RebateCalcTaskInfo newInstance(Long rebateModelId,QFilter queryFilter, List<Kpi> kpiList,String rebateObjectField){
        RebateCalcTaskInfo rebateCalcTaskInfo = new RebateCalcTaskInfo();
        rebateCalcTaskInfo.setRebateModelId(rebateModelId);
        rebateCalcTaskInfo.setKpiList(kpiList);
        rebateCalcTaskInfo.setQueryFilter(queryFilter);
        rebateCalcTaskInfo.setRebateObjectField(rebateObjectField);
        return rebateCalcTaskInfo;
    }

    public Long getRebateModelId() {
        return rebateModelId;
    }

    public void setRebateModelId(Long rebateModelId) {
        this.rebateModelId = rebateModelId;
    }

    public String getRebateObjectField() {
        return rebateObjectField;
    }

    public void setRebateObjectField(String rebateObjectField) {
        this.rebateObjectField = rebateObjectField;
    }

    public List<Kpi> getKpiList() {
        return kpiList;
    }

    public void setKpiList(List<Kpi> kpiList) {
        this.kpiList = kpiList;
    }

    public QFilter getQueryFilter() {
        return queryFilter;
    }

    public void setQueryFilter(QFilter queryFilter) {
        this.queryFilter = queryFilter;
    }

    /**
     * Returns the live map, so puts by the caller change this task; BotpConverter looks entries up
     * by the rebate object id converted with toString.
     */
    public Map<String, Long> getSrcTargets() {
        return srcTargets;
    }

    public void setSrcTargets(Map<String, Long> srcTargets) {
        this.srcTargets = srcTargets;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }
}
