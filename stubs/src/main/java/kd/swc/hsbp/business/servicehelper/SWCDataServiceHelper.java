/*
 * Stand-in for the salary platform's data service of one entity, on the in-memory store.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
    }

    public DynamicObject[] query(Object[] ids) {
        return query("", new QFilter("id", QCP.in, ids).toArray());
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return query(ids);
    }

    public void save(DynamicObject[] rows) {
        BusinessDataServiceHelper.save(entityName, rows);
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject row = new DynamicObject(entityName);
        row.set("id", BusinessDataServiceHelper.genLongId());
        return row;
    }
}
