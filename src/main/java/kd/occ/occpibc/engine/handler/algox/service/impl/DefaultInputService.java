/*
 * Builds one ORM query input per configured source bill. Each input reads the bill fields that the
 * bill's mapping ties to rebate model fields, renamed to the model field names, plus five
 * zero-filled result columns. Rows are limited to the task's rebate objects. They are also limited
 * by the task query filter and the KPI condition, after their property names are translated to
 * source bill properties. A bill whose mapping is empty contributes no input.
 */
package kd.occ.occpibc.engine.handler.algox.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.OrmInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.service.pa.util.StringUtil;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.util.EntityUtil;
import kd.occ.occpibc.engine.common.rebate.RebateModelUtil;
import kd.occ.occpibc.engine.handler.algox.service.AbstractInputService;

/**
 * OccpiAlgoXD系统的默认源单服务, 用于系统级OCBASE的单据对象进行取数
 */
public class DefaultInputService extends AbstractInputService {

    private static Log logger = LogFactory.getLog(DefaultInputService.class);

    @Override
    public Input[] createInputs() {
        // Having no source bills at all is a business error, while bills that yield no fields only
        // lead to an empty array.
        if (this.getCtx().getSourceBills() == null || this.getCtx().getSourceBills().length == 0) {
            throw new KDBizException("没有设置源单信息");
        }

        List<Input> inputs = new ArrayList<>();
        for (DynamicObject sourceBill : this.getCtx().getSourceBills()) {
            DynamicObjectCollection properties = RebateModelUtil.getBotpPropertis(sourceBill);
            if (properties == null || properties.isEmpty()) {
                continue;
            }
            String sourceEntityId = RebateModelUtil.getSourceBillEntityId(sourceBill);
            MainEntityType sourceEntityType = EntityUtil.getMainEntityType(sourceEntityId);
            StringBuilder selectFields = new StringBuilder(50);
            for (DynamicObject property : properties) {
                // 跳过源单中取不到的字段
                String sourcePropertyId = EntityUtil.getColFullId(sourceEntityType, RebateModelUtil.getBotpSourceBillPropertyId(property));
                // A null full id means the mapped property can't be resolved on the source entity,
                // and that mapping is left out of the select.
                if (sourcePropertyId == null) {
                    continue;
                }
                String rebateModelPropertyId = RebateModelUtil.getBotpRebateModelPropertyId(property);
                // Example: two resolved mappings give "s1 as m1,s2 as m2," and the trailing comma
                // is cut below.
                selectFields.append(sourcePropertyId).append(" as ").append(rebateModelPropertyId).append(",");
            }
            // A bill none of whose mapped fields resolve adds no input.
            if (selectFields.length() == 0) {
                continue;
            }
            selectFields.deleteCharAt(selectFields.length() - 1);

            // createRowMeta reads selectFields before addMoreFields mutates the same builder. The
            // five extra columns are then added to the layout by hand, in the order addMoreFields
            // appends them, so the layout and the select line up.
            RowMeta rowMeta = createRowMeta(sourceEntityId, selectFields);

            OrmInput ormInput = new OrmInput("occ_rebate_input" + sourceEntityId, sourceEntityId, addMoreFields(selectFields),
                getQfilter(sourceBill), rowMeta);

            inputs.add(ormInput);
        }
        return inputs.toArray(new Input[inputs.size()]);
    }

    private RowMeta createRowMeta(String sourceEntityId, StringBuilder selectFields) {
        RowMeta oldRowMeta = ORM.create().createRowMeta(sourceEntityId, selectFields.toString());
        // 获取当前输入源的字段
        List<Field> fieldList = Arrays.stream(oldRowMeta.getFields()).collect(Collectors.toList());
        // 增加额外的字段
        // 单位返利
        fieldList.add(new Field("iunitrebate", DataType.BigDecimalType));
        // 返点比例
        fieldList.add(new Field("irebatepoint", DataType.BigDecimalType));
        // 定额
        fieldList.add(new Field("ifixedamount", DataType.BigDecimalType));
        // 返利
        fieldList.add(new Field("irebateamount", DataType.BigDecimalType));
        // 梯度
        fieldList.add(new Field("igroupno", DataType.IntegerType));
        // 重新构造
        return new RowMeta(fieldList.toArray(new Field[fieldList.size()]));
    }

    /**
     * Appends in place and returns the full select text, e.g. "s1 as m1, 0 as iunitrebate, ..., 0
     * as igroupno".
     */
    private String addMoreFields(StringBuilder selectFields) {
        selectFields.append(", 0 as ").append("iunitrebate");
        selectFields.append(", 0 as ").append("irebatepoint");
        selectFields.append(", 0 as ").append("ifixedamount");
        selectFields.append(", 0 as ").append("irebateamount");
        selectFields.append(", 0 as ").append("igroupno");

        return selectFields.toString();
    }

    private QFilter[] getQfilter(DynamicObject sourceBill) {

        // 默认，根据返点对象过滤
        String rebateObjectField = this.getCtx().getRebateCalcTaskInfo().getRebateObjectField();

        Map<String, String> botpPropertiesMap = RebateModelUtil.getBotpProperties(sourceBill);

        // Rebate object ids are the task's source target keys parsed as longs; a non-numeric key
        // throws NumberFormatException.
        List<Long> rebateObjectIds = this.getCtx().getRebateCalcTaskInfo().getSrcTargets().entrySet().stream()
                .map(v -> Long.parseLong(v.getKey())).collect(Collectors.toList());

        // The filtered property is the source bill field mapped to the task's rebate object field.
        QFilter qfilter = new QFilter(botpPropertiesMap.get(rebateObjectField), "in", rebateObjectIds);

        // The task filter is copied because replaceAllQfilter renames properties in place.
        // Renaming the shared filter would carry one bill's mapping into the next bill and into
        // the task.
        QFilter mainFilter = this.getCtx().getRebateCalcTaskInfo().getQueryFilter() != null
                ? this.getCtx().getRebateCalcTaskInfo().getQueryFilter().copy()
                : null;

        if (mainFilter != null) {
            this.replaceAllQfilter(mainFilter, botpPropertiesMap);
            qfilter.and(mainFilter);
        }
        logger.info("rebate,input pre qfilter:"
                + (this.getCtx().getKpi().getCondition() != null ? this.getCtx().getKpi().getCondition().toString() : ""));
        // 限定单据分组条件与公式中的分组条件相同
        if (this.getCtx().getKpi().getCondition() != null) {
            // The KPI condition is copied for the same reason before it is translated.
            QFilter groupNoFilter = this.getCtx().getKpi().getCondition().copy();
            this.replaceAllQfilter(groupNoFilter, botpPropertiesMap);
            qfilter.and(groupNoFilter);
        }
        logger.info("rebate,input qfilter:" + qfilter.toString());

        return qfilter.toArray();
    }

    /**
     * 替换全部qfilter中的属性为可取的单据属性
     * 
     * @param qfilter
     * @param botpPropertiesMap
     */
    private void replaceAllQfilter(QFilter qfilter, Map<String, String> botpPropertiesMap) {
        // Properties with no mapping, or an empty one, keep their model name; nested filters are
        // renamed recursively, so the whole tree is translated.
        String destProperty = botpPropertiesMap.get(qfilter.getProperty());
        if (StringUtil.isNotEmpty(destProperty)) {
            qfilter.__setProperty(destProperty);
        }
        Iterator<QFilter.QFilterNest> iterator = qfilter.getNests(false).iterator();
        while (iterator.hasNext()) {
            this.replaceAllQfilter(iterator.next().getFilter(), botpPropertiesMap);
        }
    }
}
