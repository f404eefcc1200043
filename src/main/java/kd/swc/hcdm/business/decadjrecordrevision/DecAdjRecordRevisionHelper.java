/*
 * Batch lookups behind the checks of salary revision documents. The maps of bills and records in
 * progress are keyed by the employment (depemp) id followed by the standard item id.
 */
package kd.swc.hcdm.business.decadjrecordrevision;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪记录修正
 */
public class DecAdjRecordRevisionHelper {

    /**
     * The current versions of the files, by boid.
     */
    public static Map<Long, DynamicObject> getAdjFilesByBoIds(Set<Long> boIds) {
        return byId("hcdm_adjfileinfo", boIds);
    }

    public static Map<Long, DynamicObject> getStdScmMapByVidSet(Set<Long> stdScmVIds) {
        return byId("hcdm_stdscm", stdScmVIds);
    }

    /**
     * The person info rows the records point to by relpersonid, by id.
     */
    public static Map<Long, DynamicObject> getDecAdjPersonInfoByRecord(List<DynamicObject> records) {
        return byId("hcdm_decadjrelperson", records.stream().map(record -> record.getLong("relpersonid")).collect(Collectors.toSet()));
    }

    /**
     * The numbers of the approval bills on those employments that are neither finished (C, E) nor drafts.
     */
    public static Map<String, List<String>> getInvalidAdjApprBillMapByDepEmpId(Set<Long> depEmpIds) {
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_adjapprperson").query("adjapprbill, depemp, entryentity",
                new QFilter("depemp", QCP.in, depEmpIds).toArray());
        QFilter billFilter = new QFilter("id", QCP.in, Arrays.stream(persons).map(person -> person.getLong("adjapprbill")).toArray())
                .and("billstatus", QCP.not_in, new String[] {"C", "E"});
        Map<Long, String> billNos = Arrays.stream(new SWCDataServiceHelper("hcdm_adjapprbill").query("billno, isdraft", billFilter.toArray()))
                .filter(bill -> !bill.getBoolean("isdraft"))
                .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill.getString("billno")));
        Map<String, Set<String>> result = new HashMap<>(16);
        for (DynamicObject person : persons) {
            String billNo = billNos.get(person.getLong("adjapprbill"));
            if (billNo != null) {
                person.getDynamicObjectCollection("entryentity").forEach(entry -> result.computeIfAbsent(
                        person.getLong("depemp.id") + String.valueOf(entry.getLong("standarditem.id")), key -> new LinkedHashSet<>()).add(billNo));
            }
        }
        return toLists(result);
    }

    /**
     * The ids of the records on those employments whose initialization is still in progress (datastatus 0).
     */
    public static Map<String, List<String>> getInvalidAdjRecordMapByDepEmpId(Set<Long> depEmpIds) {
        QFilter filter = new QFilter("depemp", QCP.in, depEmpIds).and("datastatus", QCP.equals, "0");
        return Arrays.stream(new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id, depemp, standarditem", filter.toArray()))
                .collect(Collectors.groupingBy(record -> record.getLong("depemp.id") + String.valueOf(record.getLong("standarditem.id")),
                        Collectors.mapping(record -> record.getString("id"), Collectors.toList())));
    }

    /**
     * The numbers of the candidate salary applications on those employments that are not audited (C).
     */
    public static Map<String, List<String>> getInvalidCandSetSalApplMapByDepEmpId(Set<Long> depEmpIds) {
        Map<String, Set<String>> result = new HashMap<>(16);
        for (DynamicObject appl : new SWCDataServiceHelper("hcdm_candsetsalappl").query("billno, candsetsalperson",
                new QFilter("billstatus", QCP.not_equals, "C").toArray())) {
            for (DynamicObject person : appl.getDynamicObjectCollection("candsetsalperson")) {
                if (depEmpIds.contains(person.getLong("depemp.id"))) {
                    person.getDynamicObjectCollection("persetsalrec").forEach(rec -> result.computeIfAbsent(
                            person.getLong("depemp.id") + String.valueOf(rec.getLong("standarditem.id")),
                            key -> new LinkedHashSet<>()).add(appl.getString("billno")));
                }
            }
        }
        return toLists(result);
    }

    /**
     * Salary standard id to item id to whether the item uses ranks (userank), for the standards on the rows.
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> entries) {
        Set<Long> salaryStdIds = entries.stream().map(entry -> entry.getLong("salarystd_r.id")).collect(Collectors.toSet());
        Map<Long, Map<Long, Boolean>> result = new HashMap<>(16);
        byId("hcdm_salarystandard", salaryStdIds).forEach((stdId, std) -> result.put(stdId,
                std.getDynamicObjectCollection("itemrel").stream().collect(Collectors.toMap(rel -> rel.getLong("standarditem.id"),
                        rel -> rel.getBoolean("userank"), (first, second) -> first))));
        return result;
    }

    public static boolean checkItemUseRank(DynamicObject entry, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        Map<Long, Boolean> itemFlags = itemUseRankFlag.get(entry.getLong("salarystd_r.id"));
        return itemFlags != null && Boolean.TRUE.equals(itemFlags.get(entry.getLong("standarditem_r.id")));
    }

    private static Map<Long, DynamicObject> byId(String entityName, Set<Long> ids) {
        return Arrays.stream(new SWCDataServiceHelper(entityName).query(ids.toArray()))
                .collect(Collectors.toMap(row -> row.getLong("id"), Function.identity()));
    }

    private static Map<String, List<String>> toLists(Map<String, Set<String>> map) {
        return map.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> List.copyOf(entry.getValue())));
    }
}
