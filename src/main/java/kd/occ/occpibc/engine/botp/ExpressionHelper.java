/*
 * Resolves a mapping expression to a value: the current time for currentdate(), a field of the
 * source object for a {src.field} reference, and otherwise the expression text itself.
 */
package kd.occ.occpibc.engine.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 *
 *  表达式辅助
 */
public class ExpressionHelper {

    public static final Object getExpValue(String expression,DynamicObject srcObject){
        if (expression.equals("currentdate()")){
            return TimeServiceHelper.now();
        }
        if (expression.indexOf("{src.") >= 0){
            /**
             *
             * {src.xxx}表达式解析，取源对象对应字段的值
             */
            String[] exps = expression.replace("{","").replace("}","").split("\\.");
            // For "{src.amount}" the braces are stripped and the split gives ["src","amount"], so
            // srcObject.get("amount") is returned.
            if (exps.length > 0 && exps[0].equals("src")){
                return srcObject.get(exps[1]);
            }
        }


        return expression;
    }


}
