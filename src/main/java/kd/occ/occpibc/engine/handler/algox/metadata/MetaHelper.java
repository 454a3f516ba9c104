/*
 * Builds the row layout for the calculation. There is one column per variable the context reports,
 * in that order. Each column is typed from the database type of the rebate model field with the
 * same name, or as BigDecimal when the model has no such field.
 */
package kd.occ.occpibc.engine.handler.algox.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.IFieldHandle;
import kd.occ.occpibc.engine.common.rebate.RebateModelUtil;
import kd.occ.occpibc.engine.handler.algox.common.FieldDBTypeUtil;
import kd.occ.occpibc.engine.handler.algox.common.RebateCalCtx;

/**
 * AlgoXD模式构造元数据工具类
 */
public class MetaHelper {

    /**
     * 构造算法元数据
     * 
     * @param rebateCalCtx
     * @return
     */
    public static RowMeta createRowMetadata(RebateCalCtx rebateCalCtx) {
        // Collectors.toMap below throws IllegalStateException if two model fields share a name.
        List<String> allVariables = rebateCalCtx.getAllVariables();
        //构建元数据信息，用于字段查找
        Map<String, IDataEntityProperty> properties = RebateModelUtil.getCalcModelFieldList(rebateCalCtx.getRebateModel())
                .stream().collect(Collectors.toMap(v -> v.getName() , v -> v));

        List<Field> fields = new ArrayList<Field>(10);
        for (String variableName : allVariables) {
            IDataEntityProperty dataEntityProperty = properties.get(variableName);
            // A variable with no model field of the same name gets a BigDecimal column.
            if (dataEntityProperty == null) {
                fields.add(new Field(variableName, DataType.BigDecimalType));
                continue;
            }
            // Every matched property is cast to IFieldHandle, so a model field that isn't one
            // fails here with ClassCastException.
            DataType dataType =
                    FieldDBTypeUtil.getDataType(((IFieldHandle)dataEntityProperty).getDbType());
            fields.add(new Field(variableName, dataType));
        }
        return new RowMeta(fields.toArray(new Field[fields.size()]));
    }
}
