package kd.occ.occpibc.engine.common.kpi.calculate;

import java.util.Locale;

/**
 *
 * 返利计算器工厂
 *
 */
public class CalculateFactory {

	/**
	 * 获取具体的返利计算器
	 *
	 * @param rebateType 返利计算方式 A=按销售额百分比 B=每销售单位数量的返利金额 C=根据返利规则指定金额
	 */
	public static final AbstractCalculate getCalculate(String rebateType) {
		// Locale.ENGLISH keeps the lowercase mapping the same in every default locale. Any other
		// type, or none, returns null.
		if (rebateType == null) {
			return null;
		}
		switch (rebateType.toLowerCase(Locale.ENGLISH)) {
		case "a":
			return new CalculateByAmount();
		case "b":
			return new CalculateByUnitQty();
		case "c":
			return new CalculateByFixAmount();
		default:
			return null;
		}
	}

}
