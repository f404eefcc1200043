/*
 * Reads the person rows (hcdm_adjapprperson) of salary approval bills.
 */
package kd.swc.hcdm.business.adjapprbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪申请单人员
 */
public class DecAdjApprGridHelper {

    /**
     * Filters only on the bill id held in queryParam, so every person row of that one bill is
     * returned; selectProperties passes through as the field list, which means callers decide
     * which fields the returned rows carry.
     */
    public static DynamicObject[] getAdjApprPersonData(String selectProperties, AdjApprPerQueryParam queryParam) {
        return new SWCDataServiceHelper("hcdm_adjapprperson").query(selectProperties,
                new QFilter("adjapprbill", QCP.equals, queryParam.getAdjApprBillId()).toArray());
    }
}
