/*
 * Accumulates two separate per-field BigDecimal totals, one for computed amounts and one for
 * amounts used.
 */
package kd.occ.occpibc.engine.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class GroupCalcResult implements Serializable {


    private static final long serialVersionUID = 1449797124752866373L;
    private Map<String,BigDecimal> result = new HashMap<String,BigDecimal>(2);

    private Map<String,BigDecimal> usedResult = new HashMap<String,BigDecimal>(2);

    /**
     * A null value counts as zero, so add("x",null) on a new field stores 0, while get on a field
     * never added returns null.
     */
    public void add(String field,BigDecimal value){
        BigDecimal oldValue = result.getOrDefault(field, BigDecimal.ZERO);
        result.put(field,oldValue.add(value == null ? BigDecimal.ZERO :value));
    }

    public BigDecimal get(String field){
       return result.get(field);
    }

    /**
     * Same accumulation as add, but into the used totals, which get does not read.
     */
    public void use(String field,BigDecimal value){
        BigDecimal oldValue = usedResult.getOrDefault(field, BigDecimal.ZERO);
        usedResult.put(field,oldValue.add(value == null ? BigDecimal.ZERO :value));
    }

    public BigDecimal getUsed(String field){
        return usedResult.get(field);
    }

}
