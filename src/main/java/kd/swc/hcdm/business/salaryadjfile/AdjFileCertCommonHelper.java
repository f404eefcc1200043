/*
 * Keeps the certificate flag (hascert) of salary adjustment files in step with the qualification
 * certificates of their persons (hcdm_personcert).
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 资质证书
 */
public class AdjFileCertCommonHelper {

    /**
     * Per distinct person, every file of the person gets hascert true when the person holds a
     * certificate that is valid today (no end date, or one not before today).
     */
    public static void calPersonCertByPersonId(List<Long> personIds) {
        SWCDataServiceHelper certHelper = new SWCDataServiceHelper("hcdm_personcert");
        SWCDataServiceHelper fileHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        for (Long personId : personIds.stream().distinct().toArray(Long[]::new)) {
            boolean hasCert = Arrays.stream(certHelper.query("person, bsled", new QFilter("person", QCP.equals, personId).toArray()))
                    .anyMatch(cert -> cert.getDate("bsled") == null || !cert.getDate("bsled").before(today));
            DynamicObject[] files = fileHelper.query("hascert", new QFilter("person", QCP.equals, personId).toArray());
            for (DynamicObject file : files) {
                file.set("hascert", hasCert);
            }
            fileHelper.save(files);
        }
    }
}
