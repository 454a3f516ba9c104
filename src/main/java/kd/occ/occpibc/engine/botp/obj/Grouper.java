/*
 * Holds, for one group, the positions of its rows in the source data and a running BigDecimal
 * total per field.
 */
package kd.occ.occpibc.engine.botp.obj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Grouper {

    /**
     * 分组key在原来数据中的位置
     */
    private List<Integer> rowDataIndex = new ArrayList<Integer>();

    /**
     * 额外对需要汇总的数据处理，即不在行数据中的字段值（例如列表需要排除的字段进行汇总处理）
     */
    private Map<String,BigDecimal> sumData = new HashMap<String,BigDecimal>();

    public List<Integer> getRowDataIndex() {
        return rowDataIndex;
    }

    public void setRowDataIndex(List<Integer> rowDataIndex) {
        this.rowDataIndex = rowDataIndex;
    }

    public Map<String, BigDecimal> getSumData() {
        return sumData;
    }

    public void setSumData(Map<String, BigDecimal> sumData) {
        this.sumData = sumData;
    }

    public void addIndex(Integer index){
        this.rowDataIndex.add(index);
    }

    /**
     * Adds to the field's running total, starting from zero the first time: sumField("qty",5) then
     * sumField("qty",3) leaves 8.
     */
    public void sumField(String field,BigDecimal value){
        BigDecimal oldValue = sumData.getOrDefault(field,BigDecimal.ZERO);
        sumData.put(field,oldValue.add(value));
    }
}
