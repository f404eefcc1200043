/*
 * Stand-in for the salary platform's history data helper: the select list of an entity is every
 * field its stored rows hold.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SWCHisBaseDataHelper {

    public static String getSelectProperties(String entityName) {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        for (DynamicObject row : BusinessDataServiceHelper.getTables().getOrDefault(entityName, Map.of()).values()) {
            fields.addAll(row.getValues().keySet());
        }
        return String.join(",", fields);
    }
}
