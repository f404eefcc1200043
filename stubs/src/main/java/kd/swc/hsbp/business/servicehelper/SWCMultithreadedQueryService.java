/*
 * Stand-in for the salary platform's batched query service: the in-memory store is read at once.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SWCMultithreadedQueryService {

    private static final SWCMultithreadedQueryService INSTANCE = new SWCMultithreadedQueryService();

    public static SWCMultithreadedQueryService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getData(String entityName, String selectProperties, QFilter[] filters, String orderBy, int batchSize) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
    }
}
