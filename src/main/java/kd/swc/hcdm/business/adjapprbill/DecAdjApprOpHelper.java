/*
 * Operation helpers of salary approval bills.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪申请单操作
 */
public class DecAdjApprOpHelper {

    /**
     * The person rows holding an entry whose stored exchange rate differs from the rate of its
     * currency (bd_exrate) in force on the bill's exchange-rate date.
     */
    public static DynamicObjectCollection getExRateChangedRowFromDb(DynamicObject bill, String attributionType, DynamicObject[] persons) {
        DynamicObjectCollection changedRows = new DynamicObjectCollection();
        Date exRateDate = bill.getDate("exratedate");
        if (exRateDate == null) {
            return changedRows;
        }
        // Ordered by effective date, so the last rate per currency not after the date is the one in force.
        Map<Long, BigDecimal> rates = Arrays.stream(new SWCDataServiceHelper("bd_exrate").query("currency, rate, effectdate",
                        new QFilter("effectdate", QCP.less_equals, exRateDate).toArray(), "effectdate asc"))
                .collect(Collectors.toMap(rate -> rate.getLong("currency.id"), rate -> new BigDecimal(rate.getString("rate")), (older, newer) -> newer));
        for (DynamicObject person : persons) {
            boolean changed = person.getDynamicObjectCollection("entryentity").stream().anyMatch(entry -> {
                BigDecimal rate = rates.get(entry.getLong("currency.id"));
                return rate != null && entry.get("exrate") != null && rate.compareTo(new BigDecimal(entry.getString("exrate"))) != 0;
            });
            if (changed) {
                changedRows.add(person);
            }
        }
        return changedRows;
    }
}
