/*
 * Turns one rebate object's calculation results into a new bill of the form configured on the
 * rebate model, then saves it. out looks up the object's rebate target bill and loads the model's
 * target settings. It copies header fields from that bill or from constants. It then adds one
 * entry row per result array for every target entry that has result mappings, reading each value
 * by its column index in rowMeta. A failed save becomes an exception carrying every error message.
 */
package kd.occ.occpibc.engine.common.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.rebate.RebateOutputUtil;

/**
 *
 * botp 转换工具类
 */
public class BotpConverter {

    /**
     * Column layout of the result arrays; convertResult uses it to turn a mapping's rid name into
     * an array index.
     */
    private RowMeta rowMeta;

    private RebateCalcTaskInfo taskInfo;

    private DynamicObject rebateModelObject;

    /**
     * Key into the task's srcTargets map, compared through toString().
     */
    private Object rebateObjectId;
    /**
     * Must be set before out() whenever any mapping targets an entry, because convertResult
     * iterates it for each such entry.
     */
    private List<Object[]> calcResultObjects;

    /**
     * Target settings of the rebate model, including the botpentry mapping rows; out sets it
     * before any conversion runs.
     */
    private DynamicObject modelTargetObject;
    /**
     * Bill being built: convertBillInfo creates it and convertResult adds entry rows to it.
     */
    private DynamicObject targetMainDataObject;

    public BotpConverter(RowMeta rowMeta, RebateCalcTaskInfo taskInfo, DynamicObject rebateModelObject, Object rebateObjectId) {
        this.rowMeta = rowMeta;
        this.taskInfo = taskInfo;
        this.rebateModelObject = rebateModelObject;
        this.rebateObjectId = rebateObjectId;
    }
    /**
     * 将计算结果转换为目标单据并保存，保存失败时抛出异常
     */
    public final void out(){
        Object srcTargetId = taskInfo.getSrcTargets().get(rebateObjectId.toString());
        // A rebate object with no target bill in the task produces no output and no error.
        if (srcTargetId == null){
            return;
        }
        DynamicObject srcRebateTargetObject = BusinessDataServiceHelper.loadSingle(srcTargetId,"occpic_rebatetarget");
        // modelTargetObject must be loaded first because convertBillInfo and convertResult both
        // read it. Header fields are set before entry rows are added.
        this.modelTargetObject = RebateOutputUtil.getTargetInfo(rebateModelObject.getPkValue());
        this.targetMainDataObject = this.convertBillInfo(srcRebateTargetObject);
        convertResult();
        // Saves the single built bill under the target form id through the platform save
        // operation; the result is then checked instead of assumed.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", RebateOutputUtil.getTargetFormId(modelTargetObject), new DynamicObject[]{this.targetMainDataObject}, OperateOption.create());
        //抛出异常信息
        throwErrorIfHas(operationResult);
    }

    /**
     * Creates an empty bill of the form id taken from the model target settings.
     */
    private DynamicObject buildDynamicObject(DynamicObject modelTargetObject){
        String targetFormId = RebateOutputUtil.getTargetFormId(modelTargetObject);
        return BusinessDataServiceHelper.newDynamicObject(targetFormId);
    }


    /**
     * 转换主信息
     */
    private DynamicObject convertBillInfo(DynamicObject srcRebateTargetObject){
        DynamicObject dataObject = buildDynamicObject(modelTargetObject);
        Map<String,IDataEntityProperty> allFields = EntityMetadataCache.getDataEntityType("occpic_rebatetarget").getAllFields();
        DynamicObjectCollection botpProperties = modelTargetObject.getDynamicObjectCollection("botpentry");
        for (DynamicObject botpProperty : botpProperties) {
            String tid = botpProperty.getString("tid");
            String stid = botpProperty.getString("stid");
            Object value = null;
            // Each mapping row is tried in order: a source field id (stid) wins over a constant
            // string (conststr), and rows with neither are skipped here.
            if (!StringUtil.isEmpty(stid)){
                 // Source fields that belong to an entry of the rebate target are not copied,
                 // since only single header values are set in this method.
                 if (allFields.get(stid).getParent() instanceof EntryType){
                     continue;
                 }
                 value = srcRebateTargetObject.get(stid);
            }else if (StringUtil.isNotEmpty(botpProperty.getString("conststr"))){
                value = botpProperty.getString("conststr");
                // Only the exact constant currentdate() is replaced by the current time from
                // TimeServiceHelper; any other constant is stored as its text.
                if (value.equals("currentdate()")){
                    value = TimeServiceHelper.now();
                }
            }else{
                // Mappings with neither a source field nor a constant are handled by convertResult.
                continue;
            }
            DynamicProperty dynamicProperty = dataObject.getDynamicObjectType().getProperty(tid);
            // A basedata field given a raw value, such as an id or a constant, is set through its
            // tid_id property; a value that is already a DynamicObject is set directly.
            if (dynamicProperty instanceof BasedataProp && !(value instanceof DynamicObject)) {
                dataObject.set(tid+"_id",value);
            }else{
                dataObject.set(tid,value);
            }
        }
        return dataObject;
    }


    /**
     * 转换计算结果
     */
    private void convertResult() {
        //首先获取订单行，自定义行，非单据头的映射关系
        Map<String,List<DynamicObject>> entryMap = getEntryWithResultMap();
        for (Map.Entry<String, List<DynamicObject>> entry : entryMap.entrySet()) {
            String entrykey = entry.getKey();
            // Rows are appended to the entry collection, so the bill gets one new row per result
            // array for each mapped entry.
            DynamicObjectCollection entryRowCollection = targetMainDataObject.getDynamicObjectCollection(entrykey);
            DynamicObjectType entryDynamicObjectType = entryRowCollection.getDynamicObjectType();
            // With three result arrays and two mappings for this entry, three rows are added, each
            // with two fields set.
            for (Object[] data : getCalcResultObjects()) {
                DynamicObject rowData = entryRowCollection.addNew();
                for (DynamicObject botpRowData : entry.getValue()) {
                    String rid = botpRowData.getString("rid");
                    // Looks up the column of the result name rid: if rowMeta places "amount" at
                    // index 2, the row takes data[2].
                    int fieldIndex = rowMeta.getFieldIndex(rid);
                    String tid = botpRowData.getString("tid");
                    DynamicProperty dynamicProperty = entryDynamicObjectType.getProperty(tid);
                    // Basedata fields are always set by id here, unlike the header, where a
                    // DynamicObject value is set directly.
                    if (dynamicProperty instanceof BasedataProp) {
                        rowData.set(tid+"_id",data[fieldIndex]);
                    }else{
                        rowData.set(tid,data[fieldIndex]);
                    }
                }
            }
            // Loads the referenced basedata objects for the new rows from the ids set above, once
            // per entry after all its rows exist.
            BusinessDataServiceHelper.loadRefence(entryRowCollection.toArray(new DynamicObject[entryRowCollection.size()]),entryRowCollection.getDynamicObjectType());
        }
    }

    /**
     * Groups the mapping rows that name a result field (rid) by the name of the target entry
     * holding their tid. Mappings whose target field sits on the header are left out, so result
     * values only go to entries.
     */
    private Map<String, List<DynamicObject>> getEntryWithResultMap() {
        Map<String, IDataEntityProperty> allTargetObjectFields = EntityMetadataCache.getDataEntityType(RebateOutputUtil.getTargetFormId(modelTargetObject)).getAllFields();
        DynamicObjectCollection botpProperties = modelTargetObject.getDynamicObjectCollection("botpentry");
        Map<String, List<DynamicObject>> entryMap = new HashMap<>(2);
        for (DynamicObject botpProperty : botpProperties) {
            if (StringUtil.isEmpty(botpProperty.getString("rid"))){
                continue;
            }
            IDataEntityProperty tidProperty = allTargetObjectFields.get(botpProperty.get("tid"));
            if (tidProperty.getParent() instanceof EntryType){
                List<DynamicObject> entryFieldList = entryMap.get(tidProperty.getParent().getName());
                if (entryFieldList == null){
                    entryFieldList = new ArrayList<DynamicObject>(10);
                    entryMap.put(tidProperty.getParent().getName(),entryFieldList);
                }
                entryFieldList.add(botpProperty);
            }
        }
        return entryMap;
    }
    /**
     * 抛出错误信息
     */
    private void throwErrorIfHas(OperationResult operationResult) {
        // Nothing happens on success; otherwise every error and validation message is joined, one
        // per line, into a KDBizException.
        if (!operationResult.isSuccess()){
            List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
            StringBuilder result = new StringBuilder();
            for (IOperateInfo errorInfo : errorInfos) {
                result.append(errorInfo.getMessage()).append("\n");
            }
            throw new KDBizException(result.toString());
        }
    }

    public List<Object[]> getCalcResultObjects() {
        return calcResultObjects;
    }
    public void setCalcResultObjects(List<Object[]> calcResultObjects) {
        this.calcResultObjects = calcResultObjects;
    }
}
