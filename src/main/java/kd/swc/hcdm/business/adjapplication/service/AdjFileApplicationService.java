/*
 * Application service of salary adjustment files: reads the versions of the files and of their
 * salary adjustment records (hcdm_salaryadjrecord), and builds adjustment events. Versions of one
 * business object share boid, and the current version's id equals its boid. datastatus is 0 for
 * waiting to take effect, 1 effective, -1 disabled and -2 discarded.
 */
package kd.swc.hcdm.business.adjapplication.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.entity.adjfile.AdjFileMaxDateEntity;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案应用服务
 */
public class AdjFileApplicationService {

    private static final String ADJ_FILE = "hcdm_adjfileinfo";

    private static final String ADJ_RECORD = "hcdm_salaryadjrecord";

    /**
     * The business object ids of the records of these files, discarded records aside.
     */
    public Set<Long> getAllItemBOId(Set<Long> fileIds) {
        QFilter filter = new QFilter("adjfile", QCP.in, fileIds).and("datastatus", QCP.not_equals, "-2");
        return Arrays.stream(new SWCDataServiceHelper(ADJ_RECORD).query("boid", filter.toArray()))
                .map(record -> record.getLong("boid")).collect(Collectors.toSet());
    }

    /**
     * Adds a new, unsaved hcdm_decadjevent row for the outside event to the list and returns its id.
     */
    public Long genEventDyn(String eventId, List<DynamicObject> eventDynList, String eventType) {
        DynamicObject eventDyn = new SWCDataServiceHelper("hcdm_decadjevent").generateEmptyDynamicObject();
        eventDyn.set("event", eventId);
        eventDyn.set("eventtype", eventType);
        eventDynList.add(eventDyn);
        return eventDyn.getLong("id");
    }

    /**
     * The disabled versions of the files, by boid.
     */
    public Map<Long, List<DynamicObject>> queryAdjFileDisableVersions(Set<Long> fileBoIds) {
        QFilter filter = new QFilter("boid", QCP.in, fileBoIds).and("datastatus", QCP.equals, "-1");
        return Arrays.stream(new SWCDataServiceHelper(ADJ_FILE).query("id, boid, bsed, bsled", filter.toArray(), "bsed asc"))
                .collect(Collectors.groupingBy(version -> version.getLong("boid")));
    }

    /**
     * One version waiting to take effect or disabled per boid, the one with the latest bsed.
     */
    public Map<Long, DynamicObject> queryAdjFileVersionsByWaiteffectAndDisable(Set<Long> fileBoIds) {
        QFilter filter = new QFilter("boid", QCP.in, fileBoIds).and("datastatus", QCP.in, new String[] {"0", "-1"});
        return Arrays.stream(new SWCDataServiceHelper(ADJ_FILE).query("id, boid, bsed", filter.toArray(), "bsed desc"))
                .collect(Collectors.toMap(version -> version.getLong("boid"), Function.identity(), (first, second) -> first));
    }

    /**
     * The records, discarded ones aside, of the files and items on the revision rows, by the key
     * file boid followed by item id.
     */
    public Map<String, List<DynamicObject>> getInfluencedHisDataByFileBoidAndItemId(List<DynamicObject> revisionDocs) {
        Set<String> keys = revisionDocs.stream()
                .flatMap(doc -> doc.getDynamicObjectCollection("revisionentry").stream())
                .map(entry -> entry.getLong("salaryadjfile_r.boid") + String.valueOf(entry.getLong("standarditem_r.id")))
                .collect(Collectors.toSet());
        QFilter filter = new QFilter("datastatus", QCP.not_equals, "-2");
        return Arrays.stream(new SWCDataServiceHelper(ADJ_RECORD).query("id, relpersonid, adjfile, standarditem", filter.toArray()))
                .filter(record -> keys.contains(record.getLong("adjfile.id") + String.valueOf(record.getLong("standarditem.id"))))
                .collect(Collectors.groupingBy(record -> record.getLong("adjfile.id") + String.valueOf(record.getLong("standarditem.id"))));
    }

    /**
     * The latest bsed of the effective records of each file.
     */
    public Map<Long, AdjFileMaxDateEntity> getMaxBsedOfRecordForDecType(Set<Long> fileIds) {
        return getMaxBsedByFile(fileIds, false);
    }

    /**
     * The latest bsed of the effective records of each file and item.
     */
    public Map<Long, Map<Long, AdjFileMaxDateEntity>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> fileItemIdMap) {
        return getMaxBsedByFileAndItem(fileItemIdMap, false);
    }

    /**
     * As getMaxBsedOfRecordForDecType, where the file's own bsed counts too.
     */
    public Map<Long, AdjFileMaxDateEntity> getMaxBsedOfFileForDecBill(Set<Long> fileIds) {
        return getMaxBsedByFile(fileIds, true);
    }

    /**
     * As getMaxBsedOfRecordForAdjType, where the file's own bsed counts too for each item.
     */
    public Map<Long, Map<Long, AdjFileMaxDateEntity>> getMaxBsedOfFileForAdjBill(Map<Long, Set<Long>> fileItemIdMap) {
        return getMaxBsedByFileAndItem(fileItemIdMap, true);
    }

    private Map<Long, AdjFileMaxDateEntity> getMaxBsedByFile(Set<Long> fileIds, boolean withFileBsed) {
        Map<Long, AdjFileMaxDateEntity> result = new HashMap<>(16);
        for (DynamicObject record : queryEffectiveRecords(fileIds)) {
            result.merge(record.getLong("adjfile.id"), recordDate(record), AdjFileApplicationService::later);
        }
        if (withFileBsed) {
            queryFileDates(fileIds).forEach((fileId, fileDate) -> result.merge(fileId, fileDate, AdjFileApplicationService::later));
        }
        return result;
    }

    private Map<Long, Map<Long, AdjFileMaxDateEntity>> getMaxBsedByFileAndItem(Map<Long, Set<Long>> fileItemIdMap, boolean withFileBsed) {
        Map<Long, Map<Long, AdjFileMaxDateEntity>> result = new HashMap<>(16);
        for (DynamicObject record : queryEffectiveRecords(fileItemIdMap.keySet())) {
            long fileId = record.getLong("adjfile.id");
            long itemId = record.getLong("standarditem.id");
            if (fileItemIdMap.get(fileId).contains(itemId)) {
                result.computeIfAbsent(fileId, key -> new HashMap<>(16)).merge(itemId, recordDate(record), AdjFileApplicationService::later);
            }
        }
        if (withFileBsed) {
            queryFileDates(fileItemIdMap.keySet()).forEach((fileId, fileDate) -> {
                Map<Long, AdjFileMaxDateEntity> itemDates = result.computeIfAbsent(fileId, key -> new HashMap<>(16));
                fileItemIdMap.get(fileId).forEach(itemId -> itemDates.merge(itemId, fileDate, AdjFileApplicationService::later));
            });
        }
        return result;
    }

    private DynamicObject[] queryEffectiveRecords(Collection<Long> fileIds) {
        QFilter filter = new QFilter("adjfile", QCP.in, fileIds).and("datastatus", QCP.equals, "1");
        return new SWCDataServiceHelper(ADJ_RECORD).query("adjfile, standarditem, bsed", filter.toArray());
    }

    private Map<Long, AdjFileMaxDateEntity> queryFileDates(Collection<Long> fileIds) {
        Map<Long, AdjFileMaxDateEntity> fileDates = new LinkedHashMap<>(16);
        for (DynamicObject file : new SWCDataServiceHelper(ADJ_FILE).query(fileIds.toArray())) {
            if (file.getDate("bsed") != null) {
                fileDates.put(file.getLong("id"), new AdjFileMaxDateEntity(file.getDate("bsed"), SalaryAdjFilePartEnum.baseInfo));
            }
        }
        return fileDates;
    }

    private static AdjFileMaxDateEntity recordDate(DynamicObject record) {
        return new AdjFileMaxDateEntity(record.getDate("bsed"), SalaryAdjFilePartEnum.salaryAdjRecord);
    }

    /**
     * The later of the two; on the same date the first one stays.
     */
    private static AdjFileMaxDateEntity later(AdjFileMaxDateEntity first, AdjFileMaxDateEntity second) {
        Date firstDate = first.getDate();
        return firstDate == null || second.getDate() != null && second.getDate().after(firstDate) ? second : first;
    }
}
