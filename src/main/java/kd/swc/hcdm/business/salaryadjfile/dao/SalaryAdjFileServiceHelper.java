/*
 * Data access of salary adjustment files.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 定调薪档案数据服务
 */
public class SalaryAdjFileServiceHelper {

    /**
     * The current versions of the business objects take effect again from newBsed, open-ended:
     * effective (datastatus 1) or, when newBsed is after today, waiting to take effect (0). The
     * status becomes C only when isUpdateStatus is true.
     */
    public static void enableToHis(String entityName, Set<Long> boIds, Date newBsed, boolean isUpdateStatus) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        DynamicObject[] currentVersions = helper.query("id, boid, bsed, bsled, datastatus, status",
                new QFilter("id", QCP.in, boIds).toArray());
        Date maxBsled = Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
        String dataStatus = newBsed.after(SWCDateTimeUtils.getTodayDateWithoutTime()) ? "0" : "1";
        for (DynamicObject version : currentVersions) {
            version.set("bsed", newBsed);
            version.set("bsled", maxBsled);
            version.set("datastatus", dataStatus);
            if (isUpdateStatus) {
                version.set("status", "C");
            }
        }
        helper.save(currentVersions);
    }
}
