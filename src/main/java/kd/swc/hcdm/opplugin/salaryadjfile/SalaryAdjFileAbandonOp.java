/*
 * Voids salary adjustment files. First it loads the fields the later steps read and adds the
 * abandon validator. In one local transaction it marks each selected file with status E and
 * discards the files' history data by business object id. When the files have salary adjustment
 * record items, it also discards those records under one abandon event and generates sync data for
 * them. After the transaction it syncs the files' person info, saves the files with status E and
 * recalculates certificate info for each person. The private helpers group business-event
 * relations by event and revoke each event with its group of business object ids.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.application.newhismodel.IHisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.api.HisDiscardApiBo;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.SalaryAdjFileAbandonValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 薪酬调薪档案-作废
 */
public class SalaryAdjFileAbandonOp extends SWCCoreBaseBillOp {

    private static Log logger = LogFactory.getLog(SalaryAdjFileAbandonOp.class);

    /**
     * Application服务类
     */
    private AdjFileApplicationService adjFileApplicationService;
    /**
     * Domain服务类
     */
    private AdjFileDomainService adjFileDomainService;

    /**
     * Both services come from DomainFactory once per plugin instance and are used only inside
     * beginOperationTransaction.
     */
    public SalaryAdjFileAbandonOp() {
        this.adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        this.adjFileDomainService = DomainFactory.getInstance(AdjFileDomainService.class);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The hooks below read id, boid and person.id from the loaded entities. Status is loaded
        // because both hooks set it.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("id");
        fieldKeys.add("person.number");
        fieldKeys.add("person.name");
        fieldKeys.add("person.id");
        fieldKeys.add("person.personindexid");
        fieldKeys.add("person.name");
        fieldKeys.add("boid");
        fieldKeys.add("status");
        fieldKeys.add("employee.empnumber");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // The base class validators are added first, then the abandon-specific validator.
        args.addValidator(new SalaryAdjFileAbandonValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Start time for the elapsed-time log line written at the end of this method.
        long startTime = System.currentTimeMillis();
        DynamicObject[] dataEntities = args.getDataEntities();

        // 将选中数据的状态字段设为E
        for (DynamicObject data : dataEntities) {
            data.set("status", "E");
        }
        // The primary ids are used to look up the record item business object ids. The boids are
        // what the history model discards the files by. Both are sets, so repeated values
        // collapse.
        Set<Long> fileIds = Arrays.stream(dataEntities).map(object -> object.getLong("id")).collect(Collectors.toSet());
        Set<Long> fileBOIDs =
            Arrays.stream(dataEntities).map(object -> object.getLong("boid")).collect(Collectors.toSet());
        // When this set is empty, only the files' own history is discarded and no event is looked
        // up or created.
        Set<Long> itemBOIds = adjFileApplicationService.getAllItemBOId(fileIds);
        List<DynamicObject> eventDynList = new ArrayList<>(10);
        // Read from the operation option variable abandonEventId, or null when it is absent. It is
        // passed both to the event lookup and to event generation.
        String eventId = this.getOption().getVariableValue("abandonEventId", null);
        IHisModelController hisModelController = new HisModelController();
        // 开启事务：本地事务*****
        try (TXHandle txHandle = TX.required()) {
            logger.info("SalaryAdjFileAbandonOp.beginOperationTransaction: begin to deal with adjFileInfo.");
            // 历史数据作废
            HisDiscardApiBo hisDiscardApiBo = new HisDiscardApiBo();
            hisDiscardApiBo.setBoIdSet(fileBOIDs);
            hisDiscardApiBo.setEntityNumber("hcdm_adjfileinfo");
            hisModelController.discardBoData(hisDiscardApiBo);

            if (CollectionUtils.isNotEmpty(itemBOIds)) {
                logger.info("SalaryAdjFileAbandonOp.beginOperationTransaction: begin to deal with record.");
                // An existing event row matching eventId is reused. Otherwise a new one is
                // generated below.
                DynamicObject eventDyn = adjFileDomainService.queryByEvent(eventId);
                // Starts at 0L and is replaced in both branches, so the records are tagged with a
                // real event key.
                Long eventPkId = 0L;
                if (null == eventDyn) {
                    // genEventDyn returns the new event's primary key and fills eventDynList with
                    // the rows to persist. The save runs only if rows were added.
                    eventPkId = this.adjFileApplicationService.genEventDyn(eventId, eventDynList,
                        EventTypeEnum.ADJFILE_ABANDON.getCode());
                    if (CollectionUtils.isNotEmpty(eventDynList)) {
                        this.adjFileDomainService.saveDecAdjEvent(eventDynList);
                    }
                } else {
                    eventPkId = eventDyn.getLong("id");
                }

                HisDiscardApiBo salRecordHisDiscardApiBo = new HisDiscardApiBo();
                salRecordHisDiscardApiBo.setBoIdSet(itemBOIds);
                salRecordHisDiscardApiBo.setEntityNumber("hcdm_salaryadjrecord");
                // Tags the record discard with the event key, which is also the key passed to the
                // sync data generation next.
                salRecordHisDiscardApiBo.setEventId(eventPkId);
                hisModelController.discardBoData(salRecordHisDiscardApiBo);
                // Builds sync data from the same event key and record business object ids, within
                // the same transaction.
                SalaryAdjSyncFacade.generateSyncDataFromAbandonBoId(eventPkId, itemBOIds);
            }
            // 关闭事务：本地事务*****
        }
        // The elapsed time covers the whole method, including the transaction.
        long costTime = System.currentTimeMillis() - startTime;

        logger.info("SalaryAdjFileAbandonOp.beginOperationTransaction: it takes {} milliseconds.", costTime);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        long startTime = System.currentTimeMillis();
        DynamicObject[] dataEntities = args.getDataEntities();

        // The file ids drive the person-info sync that follows.
        Set<Long> adjFileIdSet = Arrays.stream(dataEntities).map(object -> object.getLong("id")).collect(Collectors.toSet());
        // 同步调薪档案人员信息
        AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);

        // Status E is set on the entities here so that the save below writes it to
        // hcdm_adjfileinfo.
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("status", "E");
        }

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        serviceHelper.save(dataEntities);
        // Measured before the certificate recalculation, so that step is not counted in the logged
        // time.
        long costTime = System.currentTimeMillis() - startTime;
        logger.info("SalaryAdjFileAbandonOp.endOperationTransaction: it takes {} milliseconds.", costTime);
        // 按人员重新计算资质证书信息
        List<Long> pIds = Arrays.stream(args.getDataEntities())
                .map(dy -> dy.getLong("person.id"))
                .collect(Collectors.toList());
        // pIds is a list, so a person shared by several files appears once per file.
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    /**
     * Uses the map from queryEventIdByBoid and makes one revocation call per event, passing that
     * event's business object ids. For example, relations (event 7, boid 1), (event 7, boid 2) and
     * (event 9, boid 3) yield revocation(entity, 7, [1, 2]) and then revocation(entity, 9, [3]).
     */
    private void batchRevocation(String entityNumber, Set<Long> fileBOIDs) {
        // 查询boId和eventId关系
        Map<Long, List<DynamicObject>> eventResultMap = queryEventIdByBoid(fileBOIDs, entityNumber);
        for (Map.Entry<Long, List<DynamicObject>> eventResult : eventResultMap.entrySet()) {
            List<DynamicObject> eventDyObjs = eventResult.getValue();
            List<Long> boIds = eventDyObjs.stream().map(object -> object.getLong("boid")).collect(Collectors.toList());
            Long eventId = eventResult.getKey();
            revocation(entityNumber, eventId, boIds);
        }
    }

    /**
     * 撤销BO事务
     */
    private void revocation(String entityNumber, Long eventId, List<Long> boIds) {
        logger.info(" revocationEvent,  entityNumber={}; eventId= {}; boIds={}", entityNumber, eventId, boIds);
        IHisModelController hisModelController = new HisModelController();
        HisTransRevocationListBo hisTransRevocationListBo = new HisTransRevocationListBo();
        // Sized for one element because the request holds exactly one revocation entry.
        List<HisTransRevocationBo> list = Lists.newArrayListWithExpectedSize(1);
        HisTransRevocationBo hisTransRevocationBo = new HisTransRevocationBo();
        hisTransRevocationBo.setEntityNumber(entityNumber);
        hisTransRevocationBo.setEventId(eventId);
        hisTransRevocationBo.setBoId(boIds);
        list.add(hisTransRevocationBo);
        hisTransRevocationListBo.setListHisTransRevocationBo(list);
        // 调用hbp接口执行
        hisModelController.revocationEvent(hisTransRevocationListBo);
    }

    /**
     * Queries hcdm_busieventrel rows whose boid is in the set, whose sourceentity matches and
     * whose canceledeventid is 0, newest createtime first. The LinkedHashMap keeps events in order
     * of their first row, so the event with the newest relation comes first. Within each group,
     * rows stay newest first.
     */
    private Map<Long, List<DynamicObject>> queryEventIdByBoid(Set<Long> boid, String entityNumber) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_busieventrel");
        QFilter qFilter = new QFilter("boid", QCP.in, boid);
        qFilter.and("sourceentity", QCP.equals, entityNumber);
        qFilter.and("canceledeventid", QCP.equals, 0);
        DynamicObject[] datas = helper.query("event,boid,id,createtime", new QFilter[] {qFilter}, "createtime desc");
        return Arrays.stream(datas)
            .collect(Collectors.groupingBy(object -> (object.getLong("event")), LinkedHashMap::new, Collectors.toList()));
    }

}
