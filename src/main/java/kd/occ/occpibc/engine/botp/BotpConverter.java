/*
 * Builds or updates one output bill for a single rebate object from a rebate model's field-mapping
 * configuration and that object's rebate calculation rows, then saves it. The constructor resolves
 * the rebate target record and the model's output-target configuration. out() then finds an
 * existing bill by the configured unique header fields or creates a blank one, applies the no-data
 * rule, maps header fields, and regroups calculation rows into entry rows with summed fields. It
 * passes the bill through a pluggable convert plugin before the save operation. Calculation rows
 * are Object arrays read by column index through rowMeta, and setCalcResultObjects must be called
 * before out().
 */
package kd.occ.occpibc.engine.botp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.occ.ocbase.common.util.EntityUtil;
import kd.occ.ocbase.common.util.FilterConditionUtil;
import kd.occ.ocbase.common.util.QueryUtil;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.ocbase.formplugin.botp.AbstractConvertPlugin;
import kd.occ.ocbase.formplugin.botp.ConvertArgs;
import kd.occ.occpibc.engine.botp.ext.DefaultConvertPlugin;
import kd.occ.occpibc.engine.botp.obj.Continue;
import kd.occ.occpibc.engine.botp.obj.GroupMap;
import kd.occ.occpibc.engine.botp.obj.Grouper;
import kd.occ.occpibc.engine.botp.obj.TargetQueryResult;
import kd.occ.occpibc.engine.common.RebateCalcTaskInfo;
import kd.occ.occpibc.engine.common.rebate.RebateOutputUtil;
import kd.occ.occpibc.engine.handler.algox.common.FixedField;

/**
 * 根据返利模型中输出目标的数据映射关系和返利计算结果生成输出目标数据（包单独一个输出目标数据生成）
 *
 * Lifecycle: construct, call setCalcResultObjects with rows laid out per rowMeta, then call out().
 * Each instance builds or updates one output bill for one rebate object. out() reads the calc
 * results without a null check, so the setter must run first.
 */
public class BotpConverter {
    private final static Log logger = LogFactory.getLog(BotpConverter.class);
    private RowMeta rowMeta;// 返利计算结果行元数据，与getCalcResultObjects配套使用
    private RebateCalcTaskInfo taskInfo;// 返利任务信息
    /**
     * Model record whose primary key init passes to RebateOutputUtil to load the output-target
     * configuration.
     */
    private DynamicObject rebateModelObject;
    /**
     * Key into taskInfo.getSrcTargets(); when null, init loads nothing and out() returns null.
     */
    private Object rebateObjectId;
    /**
     * 返利模型计算结果
     */
    private List<Object[]> calcResultObjects;
    /**
     * 返利模型输出目标配置, 从返利模型取的输出目标配置记录
     */
    private DynamicObject outputTargetModelObject;
    /**
     * 返利输出目标单据编码(用于异常日志输出)
     */
    private String rebateTargetBillno;

    /**
     * 一个输出目标
     */
    private DynamicObject mainDataObject;

    /**
     * // 返利模型输出目标数据源--返利目标数据(返利计算信息)
     */
    private DynamicObject srcRebateTargetObject;

    public BotpConverter(RowMeta rowMeta,
                         RebateCalcTaskInfo taskInfo,
                         DynamicObject rebateModelObject,
                         Object rebateObjectId) {
        this.rowMeta = rowMeta;
        this.taskInfo = taskInfo;
        this.rebateModelObject = rebateModelObject;
        this.rebateObjectId = rebateObjectId;
        // init runs inside the constructor, so rowMeta, taskInfo and the model must already be
        // assigned; calcResultObjects is still unset here, so the result count in init's log line
        // reads 0.
        init();
    }

    private void init() {
        if (rebateObjectId == null) {
            return;
        }
        // getSrcTargets maps the rebate object id, as a string, to its rebate target id; a missing
        // entry leaves srcRebateTargetObject null and out() stops early.
        Object rebateTargetId = taskInfo.getSrcTargets().get(rebateObjectId.toString());
        if (rebateTargetId == null) {
            return;
        }
        srcRebateTargetObject = BusinessDataServiceHelper.loadSingle(rebateTargetId, "occpic_rebatetarget");
        // billno is used only in log messages; it is an empty string when the rebate target cannot
        // be loaded.
        rebateTargetBillno = srcRebateTargetObject != null ? srcRebateTargetObject.getString("billno") : "";

        logger.info(String.format("rebateConvert: rebateObjectId: %s, rebateTarget:%s, result:%s",
                rebateObjectId,
                rebateTargetBillno,
                getCalcResultObjects() != null ? getCalcResultObjects().size() : 0));

        // The output-target configuration is loaded only after a rebate target is found; later
        // steps read the plugin, botpentry, nodatamodel and target form id from it.
        this.outputTargetModelObject = RebateOutputUtil.getTargetInfo(this.rebateModelObject.getPkValue());
    }

    // 返利模型计算结果单独写入计划单据(结果根据返利模型时不同目标生成也不同)
    public final OperationResult out() {
        // 返利对象为空
        if (rebateObjectId == null) {
            // A null return means nothing was saved: no rebate object, no rebate target, a skipped
            // bill, a no-data stop, or a plugin cancel.
            return null;
        }
        logger.info("rebateConvert: rebateObjectId:" + rebateObjectId);
        if (srcRebateTargetObject == null) {
            return null;
        }

        // The plugin is created before any conversion, so the same instance receives afterConvert,
        // compareBill and beforeSave for this bill.
        AbstractConvertPlugin pluginProxy = getPlugin();

        Continue isContinue = new Continue();
        // mainDataObject is shared state that handNodata, convertBillHead, convertBillEntry and
        // convertSelfField all read and write, so it must be set before them.
        this.mainDataObject = getOrCreateBillInfo(isContinue);

        if (!isContinue.isContinue()) {
            return null;
        }
        // 结合返利模型的无数据处理参数是否继续后面处理
        handNodata(isContinue);
        if (!isContinue.isContinue()) {
            return null;
        }
        // 转换单据头
        convertBillHead();
        // 转换单据行
        convertBillEntry();
        // 所有的数据转换完成后
        pluginProxy.afterConvert(mainDataObject);

        // The stored bill is reloaded by the unique header filters only, without the model's
        // filter scheme, so the plugin can compare the converted bill with it; it is null when no
        // unique fields are configured or none match.
        DynamicObject existDataObject = getExistBill();
        ConvertArgs convertArgs = new ConvertArgs();
        pluginProxy.compareBill(mainDataObject, existDataObject, convertArgs);
        // When the plugin sets cancel on convertArgs, the save is skipped and the converted object
        // stays only in memory.
        if (convertArgs.isCancel()) {
            return null;
        }
        /**
         * 保存数据前
         */
        pluginProxy.beforeSave(mainDataObject);

        // The save runs through the platform operation for the single converted bill with default
        // options; its result is logged and handed back to the caller.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", getOutputObjectFormId(), new DynamicObject[]{this.mainDataObject}, OperateOption.create());
        logResult(operationResult, rebateTargetBillno, rebateObjectId);
        return operationResult;
    }


    /**
     * 获取输出目标一条记录对象信息
     *
     * @param isContinue
     * @return
     */
    private DynamicObject getOrCreateBillInfo(Continue isContinue) {
        // 返利模型是否生成过输出目标数据
        TargetQueryResult targetQueryResult = getTargetQueryResult();
        // There are three outcomes. A stored bill that passes both the unique-field filters and
        // the filter scheme is reused. A bill that matches the unique fields but not the scheme
        // stops conversion. If no bill matches, a blank one is built.
        if (targetQueryResult.isExist()) {
            DynamicObject dataObject = targetQueryResult.getResult();
            if (dataObject != null) {
                return dataObject;
            }else{
                // For example, a bill with the same unique header values exists but falls outside
                // the model's filter scheme; the flag turns off and out() returns null instead of
                // building a second bill.
                isContinue.setContinue(false);
                return null;
            }
        }
        return buildDynamicObject();
    }

    /**
     * 获取输出目标单据查询信息
     *
     * @return
     */
    private TargetQueryResult getTargetQueryResult() {
        List<QFilter> existBillFilters = getQueryExistBillQfilter();
        String entityName = getOutputObjectFormId();
        if (!CollectionUtils.isEmpty(existBillFilters)) {
            // The existence check uses only the unique-field filters and the scheme is appended
            // afterwards, so isExist can be true while the load below returns null.
            boolean isExistBill = QueryServiceHelper.exists(entityName, existBillFilters.stream().toArray(QFilter[]::new));
            if (isExistBill) {
                // 加上返回模型的过滤方案
                QFilter extendQFilter = getRebateModelOutputFilterScheme();
                if (extendQFilter != null) {
                    existBillFilters.add(extendQFilter);
                }
                DynamicObject result = QueryUtil.loadSingle(entityName, existBillFilters.stream().toArray(QFilter[]::new), new String[0]);
                return new TargetQueryResult(isExistBill, result);
            }

        }
        // With no unique fields configured, nothing is looked up and each run builds a new bill.
        return new TargetQueryResult(false, null);
    }

    /**
     * 获取返利模型的输出目标过滤方案查询条件
     *
     * @return
     */
    private QFilter getRebateModelOutputFilterScheme() {
        QFilter qFilter = null;
        if (outputTargetModelObject != null) {
            String dataEntityType = getOutputObjectFormId();
            String filter = outputTargetModelObject.getString("filterscheme");
            // A form id and a stored filter string are both required; otherwise no extra condition
            // is added.
            if (StringUtils.isNotEmpty(dataEntityType) && StringUtils.isNotEmpty(filter)) {
                qFilter = FilterConditionUtil.translateInfoSqlFilter(dataEntityType, filter);
            }
        }
        return qFilter;
    }

    /**
     * 获取输出目标数据是否生成数据过滤条件的查询条件
     *
     * @return
     */
    private List<QFilter> getQueryExistBillQfilter() {
        List<DynamicObject> uniqueFields = RebateOutputUtil.getBillUniqueBotpProperties(this.outputTargetModelObject);
        if (!CollectionUtils.isEmpty(uniqueFields)) {
            List<QFilter> uniqueFieldsFilters = new ArrayList<>(uniqueFields.size());
            Continue isContinue = new Continue();

            for (DynamicObject item : uniqueFields) {
                // Each unique header mapping becomes an equality filter on its target field, using
                // the same value the header conversion would write. The continue flag is not read
                // here, so a mapping that yields null still adds a condition with a null value.
                String fieldId = item.getString("tid");
                Object value = getHeadValue(item, isContinue);
                uniqueFieldsFilters.add(new QFilter(fieldId, "=", value));
            }
            return uniqueFieldsFilters;
        }
        return new ArrayList<>(0);
    }

    /**
     * 获取已经生成的单据信息
     *
     * @return
     */
    private DynamicObject getExistBill() {
        List<QFilter> existBillFilters = getQueryExistBillQfilter();
        if (!CollectionUtils.isEmpty(existBillFilters)) {
            String entityName = getOutputObjectFormId();
            return QueryUtil.loadSingle(entityName, existBillFilters.stream().toArray(QFilter[]::new), new String[0]);
        }
        return null;
    }

    /**
     * 获取单据转换插件
     *
     * @return
     */
    private AbstractConvertPlugin getPlugin() {
        // The plugin setting holds a type name that TypesContainer instantiates and that is cast
        // to AbstractConvertPlugin; an empty setting uses DefaultConvertPlugin.
        String plugin = this.outputTargetModelObject.getString("plugin");
        AbstractConvertPlugin pluginProxy = null;
        if (StringUtil.isNotEmpty(plugin)) {
            pluginProxy = (AbstractConvertPlugin) TypesContainer.createInstance(plugin);
        } else {
            pluginProxy = new DefaultConvertPlugin();
        }
        return pluginProxy;
    }


    /**
     * 初始化一个对象
     */
    private DynamicObject buildDynamicObject() {
        String targetFormId = getOutputObjectFormId();
        // The blank bill is built from the target form's metadata and carries no data until the
        // header and entry conversion fill it.
        return BusinessDataServiceHelper.newDynamicObject(targetFormId);
    }

    /**
     * 处理无数据的情况
     *
     * @param isContinue
     */
    private void handNodata(Continue isContinue) {
        String noDataType = getNoDataType();
        // getCalcResultObjects must be non-null here; an empty list counts as no data.
        boolean hasNoData = getCalcResultObjects().size() == 0;
        // Mode "a" (also the default when nodatamodel is empty) means an empty result produces no
        // bill: conversion stops and a previously saved bill is deleted. Other modes continue, and
        // with no calculation rows every history entry row is later removed.
        if (noDataType.equalsIgnoreCase("a") && hasNoData) {
            isContinue.setContinue(false);
            // 删除已经生成的数据
            if ((Long) this.mainDataObject.getPkValue() > 0) {
                OperationServiceHelper.executeOperate("delete", getOutputObjectFormId(), new DynamicObject[]{this.mainDataObject}, OperateOption.create());
            }
        }
    }

    /**
     * 转换单据头
     */
    private void convertBillHead() {
        if (mainDataObject != null) {
            MainEntityType billEntity = EntityUtil.getMainEntityType(getOutputObjectFormId());
            Map<String, IDataEntityProperty> allOutputTargetFields = billEntity.getAllFields();
            DynamicObjectCollection botpProperties = this.outputTargetModelObject.getDynamicObjectCollection("botpentry");
            for (DynamicObject botpProperty : botpProperties) {
                if (botpProperty != null && isCanUpdate(botpProperty, mainDataObject)) {
                    String tid = botpProperty.getString("tid");
                    // Only mappings whose target field exists on the form and does not belong to
                    // an entry are written here; entry fields are handled by convertBillEntry.
                    if (allOutputTargetFields.get(tid) != null && !(allOutputTargetFields.get(tid).getParent() instanceof EntryType)) {
                        DynamicProperty dynamicProperty = mainDataObject.getDynamicObjectType().getProperty(tid);
                        String valueType = botpProperty.getString("valuetype");
                        if (dynamicProperty != null && !StringUtil.isEmpty(valueType)) {
                            Continue isContinue = new Continue();
                            Object value = getHeadValue(botpProperty, isContinue);
                            // A skipped mapping (no value type, no source field, or no expression)
                            // leaves the current header value untouched.
                            if (!isContinue.isContinue()) {
                                continue;
                            }
                            /** 添加基础资料判断 **/
                            if (dynamicProperty instanceof BasedataProp && !(value instanceof DynamicObject)) {
                                mainDataObject.set(tid + "_id", value);
                            } else {
                                mainDataObject.set(tid, value);
                            }
                        }
                    }
                }
            }

            // 转换完成后, 设置创建人为当前用户获取出错获取不到当前人
            if (mainDataObject.getDataEntityType().getProperties().get("creator") != null) {
                // Whenever the form declares creator, it is set to the current user on every
                // conversion, independent of the mappings.
                mainDataObject.set("creator_Id", RequestContext.get().getCurrUserId());
            }
        }
    }

    /**
     * 判断单据是否可用更新位置
     *
     * @param botpProperty
     * @return
     */
    private boolean isCanUpdate(DynamicObject botpProperty, DynamicObject dyObj) {
        boolean result = true;
        if (botpProperty != null && dyObj != null) {
            String updateType = botpProperty.getString("updatetype");
            if (StringUtils.isNotEmpty(updateType)) {
                // Update type B writes a field only while the object is new, meaning it has no
                // primary key or an id of 0; an empty or any other update type always writes.
                // Example: a B mapping on a reloaded bill with id 12345 keeps the stored value.
                if ("B".equals(updateType)) {
                    result = (dyObj.getPkValue() == null || dyObj.getLong("id") == 0);
                }
            }
        }
        return result;
    }

    /**
     * 获取输出目标数据头的值
     *
     * @param botpProperty
     * @param isContinue
     * @return
     */
    private Object getHeadValue(DynamicObject botpProperty, Continue isContinue) {
        String valueType = botpProperty.getString("valuetype");
        if (StringUtil.isEmpty(valueType)) {
            isContinue.setContinue(false);
            return null;
        }
        //如果SourceField有值，sourceFiledType是必填项
        String sourceFieldType = botpProperty.getString("sourcefieldtype");
        Object value = null;
        // Value type A reads a named source field; any other type evaluates conststr as an
        // expression against the rebate target record.
        if (valueType.equalsIgnoreCase("A")) {
            String sid = botpProperty.getString("sid");
            if (StringUtil.isEmpty(sid)) {
                isContinue.setContinue(false);
                return null;
            }
            // Only source type B, the rebate target, supplies a header value; any other source
            // type returns null with continue still true, so the header field is set to null.
            if (sourceFieldType.equalsIgnoreCase("B")) {
                // 返利目标字段(订单信息)
                value = getSrcRebateTargetValue(sid);

            }
        } else {
            if (StringUtil.isEmpty(botpProperty.getString("conststr"))) {
                isContinue.setContinue(false);
                return null;
            } else {
                value = ExpressionHelper.getExpValue(botpProperty.getString("conststr"), this.srcRebateTargetObject);
            }
        }


        return value;
    }

    /**
     * 转换单据行
     */
    private void convertBillEntry() {
        // 根据唯一sum字段分组计算，求得分组后总数和
        GroupMap groupMap = groupAndSum();
        // 获取分录的映射体
        Map<String, List<DynamicObject>> entryBotpPropertiesMap = getEntryBotpProperties();

        // 目标分录单据行的写入keyFiled(同既有数据进行比较)
        List<DynamicObject> rowUniqueFields = RebateOutputUtil.getRowUniqueField(outputTargetModelObject);

        // 输出目标单据行指定字段求和配置
        List<DynamicObject> rowUniqueSumFields = RebateOutputUtil.getRowUniqueSumField(outputTargetModelObject);

        for (Map.Entry<String, List<DynamicObject>> entryBotpProperty : entryBotpPropertiesMap.entrySet()) {
            String entrykey = entryBotpProperty.getKey();
            // The map key is the entry's name in the form metadata, so it also names the bill's
            // entry collection.
            DynamicObjectCollection historyRowCollection = mainDataObject.getDynamicObjectCollection(entrykey);
            List<Integer> noExistRowIds = new ArrayList<>();
            DynamicObjectType historyRowDynamicObjectType = historyRowCollection.getDynamicObjectType();

            // 处理历史分录行
            for (int i = 0; i < historyRowCollection.size(); i++) {
                DynamicObject historyRowData = historyRowCollection.get(i);
                // History rows are keyed from their stored target fields and calculation rows from
                // their mapped source values; both keys use the same field order and separators,
                // so they meet in groupMap.
                String groupKey = getOutputTargetRowUniqueKey(historyRowData, rowUniqueFields);
                Grouper group = groupMap.getGrouper(groupKey);
                if (group != null) {
                    // Non-sum fields are copied from the group's first calculation row; the sum
                    // fields are then overwritten with the group totals.
                    setRowData(historyRowData, historyRowDynamicObjectType, calcResultObjects.get(group.getRowDataIndex().get(0)), entryBotpProperty.getValue());
                    setSumData(historyRowData, group, rowUniqueSumFields);
                    // The key is registered as matched by a history row, so it is not appended
                    // again among the new rows below.
                    groupMap.addExistHistoryKey(groupKey);
                } else {
                    noExistRowIds.add(i);
                }
            }
            // Indexes are removed from highest to lowest so each removal leaves the lower pending
            // indexes valid; for rows 1 and 3, removing 1 first would shift the old row 3 to index
            // 2 and remove the wrong row.
            noExistRowIds = noExistRowIds.stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            // 移除已经删除行
            for (Integer rowIndex : noExistRowIds) {
                historyRowCollection.remove((int) rowIndex);
            }

            // 处理新增的行
            Map<String, Grouper> newRowsGrouper = groupMap.getNewRows();
            for (Map.Entry<String, Grouper> newRowGrouper : newRowsGrouper.entrySet()) {
                DynamicObject newRowData = historyRowCollection.addNew();
                setRowData(newRowData, historyRowDynamicObjectType, calcResultObjects.get(newRowGrouper.getValue().getRowDataIndex().get(0)), entryBotpProperty.getValue());
                setSumData(newRowData, newRowGrouper.getValue(), rowUniqueSumFields);
            }
            // Reference data for all rows, kept and new, is loaded against the entry type after
            // the ids have been set.
            BusinessDataServiceHelper.loadRefence(historyRowCollection.toArray(new DynamicObject[historyRowCollection.size()]), historyRowDynamicObjectType);

            // 处理另外单据行特殊配置字段(除了唯一字段和配置求和的字段，其余全部以第一行为准)
            convertSelfField();
        }
    }


    /**
     * 更新输出目标一行的值(该值是根据目标匹配配置规则核算之后的结果)
     *
     * @param targetRowData
     * @param targetRowDataType
     * @param srcCalcResult
     * @param rowBotpProperties
     */
    private void setRowData(DynamicObject targetRowData, DynamicObjectType targetRowDataType, Object[] srcCalcResult, List<DynamicObject> rowBotpProperties) {
        for (DynamicObject botpRowData : rowBotpProperties) {
            if (botpRowData != null && targetRowData != null && isCanUpdate(botpRowData, targetRowData)) {
                Continue isContinue = new Continue();
                Object value = getResultRowValue(botpRowData, srcCalcResult, isContinue);

                if (!isContinue.isContinue()) {
                    continue;
                }
                String tid = botpRowData.getString("tid");
                DynamicProperty dynamicProperty = targetRowDataType.getProperty(tid);
                // Same rule as the header: a raw value on a basedata field goes to its "_id"
                // property.
                if (dynamicProperty instanceof BasedataProp && !(value instanceof DynamicObject)) {
                    targetRowData.set(tid + "_id", value);
                } else {
                    targetRowData.set(tid, value);
                }
            }
        }
    }

    /**
     * 获取输出目标关联的返利计算结果字段
     *
     * @param botpRowData
     * @param srcCalcResult
     * @param isContinue
     * @return
     */
    private Object getResultRowValue(DynamicObject botpRowData, Object[] srcCalcResult, Continue isContinue) {
        String valueType = botpRowData.getString("valuetype");
        if (StringUtil.isEmpty(valueType)) {
            isContinue.setContinue(false);
            return null;
        }
        Object value = null;
        if (valueType.equalsIgnoreCase("A")) {
            // 字段值
            String sid = botpRowData.getString("sid");
            // A field-value mapping without sid returns null with continue still true, so the
            // target field is cleared.
            if (StringUtil.isNotEmpty(sid)) {
                // rowMeta maps the source field name to its column in the calculation row; sid
                // must name a column that rowMeta knows.
                int fieldIndex = rowMeta.getFieldIndex(sid);
                value = srcCalcResult[fieldIndex];
            }
        } else {
            // 表达式
            String conststr = botpRowData.getString("conststr");
            // When the expression names a calculation result field, the value comes straight from
            // the row. Otherwise the whole expression is evaluated against the rebate target, so
            // entry expressions can draw from either source.
            String sid = FixedField.getFieldByExp(conststr);
            if (StringUtil.isNotEmpty(sid)) {
                int fieldIndex = rowMeta.getFieldIndex(sid);
                value = srcCalcResult[fieldIndex];
            } else if (StringUtil.isNotEmpty(conststr)) {
                value = ExpressionHelper.getExpValue(conststr, this.srcRebateTargetObject);
            }
        }
        return value;
    }

    /**
     * 转换输出目标单行独有的字段(不是商品行的字段)
     */
    private void convertSelfField() {
        //  handType(/分录/SubEntry/BillHead)--botpProperty
        Map<String, List<DynamicObject>> groupSelfFieldByFieldTypes = groupSelfFieldByFieldType();
        for (Map.Entry<String, List<DynamicObject>> selfConvertProperties : groupSelfFieldByFieldTypes.entrySet()) {
            for (DynamicObject selfConvertProperty : selfConvertProperties.getValue()) {
                // For the header group, field sid's value is copied into field tid on the bill
                // itself.
                if (selfConvertProperties.getKey().equals("._billhead")) {
                    if (selfConvertProperty != null && isCanUpdate(selfConvertProperty, mainDataObject)) {
                        mainDataObject.set(selfConvertProperty.getString("tid"), mainDataObject.get(selfConvertProperty.getString("sid")));
                    }
                } else {
                    DynamicObjectCollection entryDataObjectCollection = mainDataObject.getDynamicObjectCollection(selfConvertProperties.getKey());
                    for (DynamicObject entryDataObject : entryDataObjectCollection) {
                        if (selfConvertProperty != null && entryDataObject != null && isCanUpdate(selfConvertProperty, entryDataObject)) {
                            // For an entry group, each row copies its own sid field's value into
                            // its tid field.
                            entryDataObject.set(selfConvertProperty.getString("tid"), entryDataObject.get(selfConvertProperty.getString("sid")));
                        }
                    }
                }
            }
        }
    }


    /**
     * 根据目标字段类型进行分组
     *
     * @return
     */
    private Map<String, List<DynamicObject>> groupSelfFieldByFieldType() {
        DynamicObjectCollection botpProperties = this.outputTargetModelObject.getDynamicObjectCollection("botpentry");
        Map<String, IDataEntityProperty> allOutputObjectFields = getOutputObjectFields();
        Map<String, List<DynamicObject>> result = new HashMap<>();
        List<DynamicObject> selfConvertProperties = botpProperties
                .stream()
                .filter(v -> v.getString("sourcefieldtype").equalsIgnoreCase("C"))
                .collect(Collectors.toList());
        for (DynamicObject botpProperty : selfConvertProperties) {
            //先做分组
            String groupKey = "._billhead";
            String tid = botpProperty.getString("tid");
            // tid must exist on the target form. For entry fields the parent entry's name becomes
            // the group key, which matches the collection name read in convertSelfField.
            if (allOutputObjectFields.get(tid).getParent() instanceof EntryType) {
                groupKey = allOutputObjectFields.get(tid).getParent().getName();
            }
            List<DynamicObject> listObjs = result.get(groupKey);
            if (listObjs == null) {
                listObjs = new ArrayList<>();
                result.put(groupKey, listObjs);
            }
            listObjs.add(botpProperty);
        }
        return result;
    }

    /**
     * 获取单据分录的输出目标字段映射配置
     *
     * @return
     */
    private Map<String, List<DynamicObject>> getEntryBotpProperties() {
        Map<String, IDataEntityProperty> allTargetObjectFields = getOutputObjectFields();
        DynamicObjectCollection botpProperties = this.outputTargetModelObject.getDynamicObjectCollection("botpentry");
        Map<String, List<DynamicObject>> entryMap = new HashMap<>(2);
        for (DynamicObject botpRowProperty : botpProperties) {
            String valueType = botpRowProperty.getString("valuetype");
            String sourceFieldType = botpRowProperty.getString("sourcefieldtype");
            // 空行
            if (StringUtil.isEmpty(valueType)) {
                continue;
            }
            // 字段值: 目标字段结构为返利计算结果,返回计算结果
            // 表达式: 取返利对象相关字段值
            boolean isResultField = ("A".equalsIgnoreCase(valueType) && sourceFieldType.equalsIgnoreCase("A"));
            // Value types B and C both count as expressions when conststr is filled;
            // getResultRowValue evaluates any non-A type the same way.
            boolean isConststr = (("C".equalsIgnoreCase(valueType) || "B".equalsIgnoreCase(valueType)) && StringUtil.isNotEmpty(botpRowProperty.getString("conststr")));
            if (isResultField || isConststr) {
                // 返利模型计算结果中单据分录中字段才导入-
                IDataEntityProperty tidProperty = allTargetObjectFields.get(botpRowProperty.get("tid"));
                // Header mappings are left out here. The map holds one list per entry name, in
                // botpentry order, and tid must exist on the target form.
                if (tidProperty.getParent() instanceof EntryType) {
                    List<DynamicObject> entryFieldList = entryMap.get(tidProperty.getParent().getName());
                    if (entryFieldList == null) {
                        entryFieldList = new ArrayList<>(10);
                        entryMap.put(tidProperty.getParent().getName(), entryFieldList);
                    }
                    entryFieldList.add(botpRowProperty);
                }
            }
        }
        return entryMap;
    }

    /**
     * 计算输出目标行唯一值的KEY
     *
     * @param row
     * @param rowUniqueFields
     * @return
     */
    private String getOutputTargetRowUniqueKey(DynamicObject row, List<DynamicObject> rowUniqueFields) {
        StringBuilder key = new StringBuilder(10);
        for (DynamicObject rowUniqueField : rowUniqueFields) {
            String fieldId = rowUniqueField.getString("tid");
            Object obj = row.get(fieldId);
            String value = "";
            if (obj == null) {
                value = "";
            } else if (obj instanceof DynamicObject) {
                value = ((DynamicObject) obj).getPkValue().toString();
            } else {
                value = obj.toString();
            }
            // Each field adds its value and an underscore. A basedata field holding an object with
            // primary key 1001 and a text field "KG" give "1001_KG_". A null value adds only the
            // underscore, so an empty field keeps its position.
            key.append(value).append("_");
        }
        return key.toString();
    }

    /**
     * 计算返利计算结果行唯一值的KEY（用于map的key返回)
     *
     * @param rowData
     * @param rowUniqueFields
     * @return
     */
    private String getResultRowUniqueKey(Object[] rowData, List<DynamicObject> rowUniqueFields) {
        StringBuilder key = new StringBuilder(10);
        Continue isContinue = new Continue();
        for (DynamicObject rowUniqueField : rowUniqueFields) {
            Object value = getResultRowValue(rowUniqueField, rowData, isContinue);
            // Values are appended as returned. A basedata column must carry the same id text as
            // the history row's primary key for the two keys to match. With no unique fields both
            // keys are empty, so all rows fall into one group.
            key.append(value != null ? value : "").append("_");

        }
        return key.toString();
    }

    /**
     * 行唯一分组和求和字段
     *
     * @return
     */
    private GroupMap groupAndSum() {
        List<DynamicObject> rowUniqueFields = RebateOutputUtil.getRowUniqueField(outputTargetModelObject);
        List<DynamicObject> rowUniqueSumFields = RebateOutputUtil.getRowUniqueSumField(outputTargetModelObject);
        GroupMap groupMap = new GroupMap();
        List<Object[]> resultObjects = getCalcResultObjects();
        Continue isContinue = new Continue();
        for (int i = 0; i < resultObjects.size(); i++) {
            Object[] rowData = resultObjects.get(i);
            String groupKey = getResultRowUniqueKey(rowData, rowUniqueFields);// 根据结果集行匹配到的输出行
            // The row index is stored rather than the row, so setRowData later reads
            // calcResultObjects by position; the list must not be reordered between grouping and
            // conversion.
            groupMap.add(groupKey, i);
            for (DynamicObject rowUniqueSumField : rowUniqueSumFields) {
                // Sum fields must yield BigDecimal or null; any other type fails the cast.
                Object value = getResultRowValue(rowUniqueSumField, rowData, isContinue);
                String field = rowUniqueSumField.getString("tid");
                groupMap.addSumData(groupKey, field, (BigDecimal) value);
            }
        }
        return groupMap;
    }

    private void setSumData(DynamicObject rowData, Grouper grouper, List<DynamicObject> rowUniqueSumFields) {
        for (DynamicObject rowUniqueSumField : rowUniqueSumFields) {
            if (rowUniqueSumField != null && rowData != null && isCanUpdate(rowUniqueSumField, rowData)) {
                String field = rowUniqueSumField.getString("tid");
                // Writes the group total for each sum field, under the same update-type rule as
                // other mappings. For example, three calculation rows with amounts 10, 20 and 5 in
                // one group give 35.
                rowData.set(field, grouper.getSumData().get(field));
            }
        }
    }


    /**
     * 获取输出目标对应的formid
     *
     * @return
     */
    private String getOutputObjectFormId() {
        // The form id is taken from the output-target configuration on each call; header, entry,
        // query and save steps all depend on it.
        return RebateOutputUtil.getTargetFormId(this.outputTargetModelObject);
    }

    private Map<String, IDataEntityProperty> getOutputObjectFields() {
        // Fields of the whole target form, header and entries, keyed by field name; callers check
        // the parent to tell entry fields apart.
        return EntityMetadataCache.getDataEntityType(getOutputObjectFormId()).getAllFields();
    }

    public List<Object[]> getCalcResultObjects() {
        return calcResultObjects;
    }

    public void setCalcResultObjects(List<Object[]> calcResultObjects) {
        // Must be called before out(), with rows whose columns follow rowMeta.
        this.calcResultObjects = calcResultObjects;
    }

    public DynamicObject getMainDataObject() {
        return mainDataObject;
    }

    public void setMainDataObject(DynamicObject mainDataObject) {
        // out() overwrites this with the loaded or newly built bill.
        this.mainDataObject = mainDataObject;
    }

    public String getRebateTargetBillno() {
        return rebateTargetBillno;
    }

    private Object getSrcRebateTargetValue(String fieldName) {
        // Reads directly from the rebate target loaded in init; it is reached only after out() has
        // checked that the target is not null.
        return this.srcRebateTargetObject.get(fieldName);
    }

    private void logResult(OperationResult operationResult, String rebateTargetNumber, Object rebateObjectId) {
        if (operationResult.isSuccess()) {
            // The saved bill number is read from the operation result's bill-number map under the
            // key "0".
            logger.info(String.format("rebateConvert:RebateObjectId: %s, %s Convert success ,preObj:%s", rebateObjectId, rebateTargetNumber, operationResult.getBillNos().get("0")));
        } else {
            logger.info(String.format("rebateConvert:RebateObjectId: %s, %s Convert fail: %s", rebateObjectId, rebateTargetNumber, getErrorInfo(operationResult)));
        }
    }

    private String getErrorInfo(OperationResult operationResult) {
        if (!operationResult.isSuccess()) {
            List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
            StringBuilder result = new StringBuilder();
            // Error and validation messages are joined one per line; a successful result gives an
            // empty string.
            for (IOperateInfo errorInfo : errorInfos) {
                result.append(errorInfo.getMessage()).append("\n");
            }
            return result.toString();
        }
        return "";
    }

    /**
     * 返利模型输出目标是否即使无结果数据也生成单据
     *
     * @return
     */
    private String getNoDataType() {
        String nodatamodel = this.outputTargetModelObject.getString("nodatamodel");
        // An empty setting falls back to "A", and the value is lowercased before being returned.
        return (StringUtils.isEmpty(nodatamodel) ? "A" : nodatamodel).toLowerCase();
    }
}
