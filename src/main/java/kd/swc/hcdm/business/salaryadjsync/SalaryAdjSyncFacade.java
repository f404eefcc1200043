/*
 * Builds the sync data (hcdm_salaryadjsync) that tells payroll about changed salary adjustment records.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪同步数据
 */
public class SalaryAdjSyncFacade {

    /**
     * One abandon row per record business object id, under the event.
     */
    public static void generateSyncDataFromAbandonBoId(Long eventId, Set<Long> recordBoIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaryadjsync");
        DynamicObject[] syncDys = recordBoIds.stream().map(boId -> {
            DynamicObject syncDy = helper.generateEmptyDynamicObject();
            syncDy.set("event", eventId);
            syncDy.set("boid", boId);
            syncDy.set("action", "abandon");
            return syncDy;
        }).toArray(DynamicObject[]::new);
        helper.save(syncDys);
    }
}
