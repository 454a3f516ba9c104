/*
 * Checks RebateModelUtil's readings of model 1 from the sample: its dimensions, its calculation
 * fields grouped by dimension or picked by variable names, its properties, and a source bill's
 * mapping to source columns.
 */
package kd.occ.occpibc.engine.common.rebate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.occpibc.engine.Sample;

class RebateModelUtilTest {

    @Test
    void dimensionsAreThePropertiesOfTypeAThatTheCalcModelHas() throws IOException {
        Sample.load();
        Sample.change("occpibc_irebatemodel", 1, model -> {
            model.getDynamicObjectCollection("propertyentry").get(1).set("propertytype", "A");
            // The added discount row, of type lowercase "a", is left out of the dimensions, while
            // row 1, set to "A", is included.
            Sample.addRow(model.getDynamicObjectCollection("propertyentry"), "propid", "discount", "propertytype", "a");
        });
        assertEquals(Arrays.asList("material", "amount"), RebateModelUtil.getDimension(RebateModelHelper.getRebateModel(1L)));
    }

    @Test
    void calcFieldsByDimensionAndByVariables() throws IOException {
        Sample.load();
        Sample.change("occpibc_irebatemodel", 1, model -> {
            // A calc row without specdimfield is grouped under the dimension given in the call,
            // here customer; row 1 is grouped under material.
            model.getDynamicObjectCollection("calcpropentry").get(0).set("specdimfield", null);
            model.getDynamicObjectCollection("calcpropentry").get(1).set("specdimfield", "material");
        });
        DynamicObject model = RebateModelHelper.getRebateModel(1L);
        Map<String, List<String>> byDimension = new HashMap<>();
        byDimension.put("customer", Arrays.asList("amount"));
        byDimension.put("material", Arrays.asList("qty"));
        assertEquals(byDimension, RebateModelUtil.getCalFieldsByDimension(model, "customer"));
        // Of the two variables only amount is a calc field, so material does not appear as a key.
        assertEquals(Collections.singleton("amount"), RebateModelUtil.getCalcFields(model, new String[]{"amount", "material"}).keySet());
        // Null variables give an empty map.
        assertTrue(RebateModelUtil.getCalcFields(model, null).isEmpty());
    }

    @Test
    void modelPropertiesAndSourceMappingsToSourceColumns() throws IOException {
        Sample.load();
        assertEquals(new HashSet<>(Arrays.asList("customer", "material", "amount", "qty", "bizdate")),
            RebateModelUtil.getRebateModelProperties(RebateModelHelper.getRebateModel(1L)).keySet());
        Map<String, String> mappings = RebateModelUtil.getBotpProperties(RebateModelHelper.getSourceBills(1L)[0]);
        assertEquals("customer", mappings.get("customer"));
        // An entry field maps to its entry-qualified column, as in billentry.material.
        assertEquals("billentry.material", mappings.get("material"));
    }
}
