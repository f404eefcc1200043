/*
 * Domain service of salary adjustment files: the adjustment events (hcdm_decadjevent) that tie
 * outside events to the changes they made.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案领域服务
 */
public class AdjFileDomainService {

    private final SWCDataServiceHelper eventHelper = new SWCDataServiceHelper("hcdm_decadjevent");

    /**
     * The event row of the outside event, or null.
     */
    public DynamicObject queryByEvent(String eventId) {
        DynamicObject[] events = eventHelper.query("id, event, eventtype", new QFilter("event", QCP.equals, eventId).toArray());
        return events.length == 0 ? null : events[0];
    }

    public void saveDecAdjEvent(List<DynamicObject> eventDynList) {
        eventHelper.save(eventDynList.toArray(new DynamicObject[0]));
    }
}
