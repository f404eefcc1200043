/*
 * Stand-in for the HR platform's history model service, working on the in-memory store: discarding
 * marks every version of the business objects as discarded (datastatus -2), revoking an event
 * removes the versions that event made.
 */
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.application.newhismodel.IHisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.api.HisDiscardApiBo;

public class HisModelController implements IHisModelController {

    @Override
    public void discardBoData(HisDiscardApiBo hisDiscardApiBo) {
        QFilter filter = new QFilter("boid", QCP.in, hisDiscardApiBo.getBoIdSet());
        for (DynamicObject row : BusinessDataServiceHelper.load(hisDiscardApiBo.getEntityNumber(), "", filter.toArray(), null)) {
            row.set("datastatus", "-2");
            if (hisDiscardApiBo.getEventId() != null) {
                row.set("event", hisDiscardApiBo.getEventId());
            }
        }
    }

    @Override
    public void revocationEvent(HisTransRevocationListBo hisTransRevocationListBo) {
        for (HisTransRevocationBo revocation : hisTransRevocationListBo.getListHisTransRevocationBo()) {
            QFilter filter = new QFilter("boid", QCP.in, revocation.getBoId()).and("event", QCP.equals, revocation.getEventId());
            for (DynamicObject row : BusinessDataServiceHelper.load(revocation.getEntityNumber(), "", filter.toArray(), null)) {
                BusinessDataServiceHelper.getTables().get(revocation.getEntityNumber()).remove(row.getLong("id"));
            }
        }
    }
}
