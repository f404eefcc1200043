/*
 * Lookups shared by the salary adjustment checks, by adjustment file id.
 */
package kd.swc.hcdm.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪公共业务
 */
public class CommonHcdmBizHelper {

    /**
     * The records of the files whose initialization is still in progress (datastatus 0).
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByAdjFileId(Set<Long> adjFileIds) {
        QFilter filter = new QFilter("adjfile", QCP.in, adjFileIds).and("datastatus", QCP.equals, "0");
        return Arrays.stream(new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id, adjfile", filter.toArray()))
                .collect(Collectors.groupingBy(record -> record.getLong("adjfile.id")));
    }

    /**
     * The candidate salary applications in those statuses that hold the files, by file id.
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMapByAdjFile(Set<Long> adjFileIds, Set<String> statuses) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        for (DynamicObject appl : new SWCDataServiceHelper("hcdm_candsetsalappl").query("billno, billstatus, candsetsalperson",
                new QFilter("billstatus", QCP.in, statuses).toArray())) {
            appl.getDynamicObjectCollection("candsetsalperson").stream().map(person -> person.getLong("adjfile.id"))
                    .filter(adjFileIds::contains).distinct()
                    .forEach(adjFileId -> result.computeIfAbsent(adjFileId, key -> new ArrayList<>()).add(appl));
        }
        return result;
    }
}
