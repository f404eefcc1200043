/*
 * Re-activates salary adjustment files, optionally from a new effective start date given in the
 * option variable var_bsed. In the transaction, when that date parses, the files' history is
 * re-enabled from it by business object id. After the transaction, file persons are synced by file
 * id. If a date was given, files whose new date is today or earlier get status C and all files are
 * saved. Certificate info is then recalculated per person, and the result message adds an optional
 * warning tip after the success text.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.SalaryAdjFileAgainEffectValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * @description: 调薪档案重新生效
 */
public class SalaryAdjFileAgainEffectOp extends SWCCoreBaseBillOp {

    private static Log logger = LogFactory.getLog(SalaryAdjFileAgainEffectOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The hooks read boid, id and person.id from these fields.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("number");
        fieldKeys.add("boid");
        fieldKeys.add("id");
        fieldKeys.add("person.name");
        fieldKeys.add("employee.empnumber");
        fieldKeys.add("enable");
        fieldKeys.add("person.id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // The re-activation validator is registered before the certificate validator.
        args.addValidator(new SalaryAdjFileAgainEffectValidator());
        // 资质证书校验
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dys = args.getDataEntities();
        // With no selected entities, the transaction step does nothing.
        if (dys == null || dys.length < 1) {
            return;
        }
        // Parsed here and again in endOperationTransaction. Both calls read the same option
        // variable, so they give the same date.
        Date newBsed = getNewBsed();
        Set<Long> fileBOIds = Arrays.stream(dys).map(object -> object.getLong("boid")).collect(Collectors.toSet());
        Set<Long> fileIds = Arrays.stream(dys).map(object -> object.getLong("id")).collect(Collectors.toSet());
        // Without a parsable date nothing changes in the transaction, but person sync and
        // certificate recalculation still run afterwards.
        if (Objects.nonNull(newBsed)) {
            //开始事务
            try (TXHandle txHandle = TX.required()) {
                //变更生效日期
                SalaryAdjFileServiceHelper.enableToHis("hcdm_adjfileinfo", fileBOIds, newBsed, false);
            } //结束事务
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();

        Set<Long> adjFileIdSet = Arrays.stream(dataEntities).map(object -> object.getLong("id")).collect(Collectors.toSet());
        // 同步调薪档案人员信息
        AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);

        // Status and save are skipped entirely when no valid date was supplied.
        Date newBsed = getNewBsed();
        if (Objects.nonNull(newBsed)) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");

            for (DynamicObject dy : dataEntities) {
                // Today is taken without a time part, so a date equal to today counts as already
                // effective. For example, if newBsed is today, status becomes C; if it is
                // tomorrow, status stays as loaded.
                Date now = SWCDateTimeUtils.getTodayDateWithoutTime();
                if (newBsed.compareTo(now) <= 0) {
                    dy.set("status", "C");
                }
            }
            // All entities are saved, whether or not any status changed.
            serviceHelper.save(dataEntities);
        }
        // 按人员重新计算资质证书信息
        List<Long> pIds = Arrays.stream(args.getDataEntities())
                .map(dy -> dy.getLong("person.id"))
                .collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    /**
     * Returns null when var_bsed is missing, empty or unparsable. A parse error is logged with the
     * raw string, not rethrown, so the operation carries on as if no date had been given.
     */
    private Date getNewBsed() {
        Map<String, String> variables = this.getOption().getVariables();
        String bsedValue = variables.get("var_bsed");
        Date newBsed = null;
        try {
            if(SWCStringUtils.isNotEmpty(bsedValue)){
                newBsed = SWCDateTimeUtils.parseDate(bsedValue);
            }
        } catch (ParseException e1) {
            newBsed = null;
            logger.error("填写的生效日期转换出错,获取到的字符串值为{}", bsedValue);
            logger.error("错误信息为{}", e1.getMessage());
        }
        return newBsed;
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // Taken from the option variables. When present, it is appended directly after the success
        // text.
        String showWarningTip = this.getOption().getVariableValue("showWarningTip", null);
        String preMsg = ResManager.loadKDString("生效成功。", "SalaryAdjFileAgainEffectOp_1", "swc-hcdm-opplugin");

        if (showWarningTip != null) {
            getOperationResult().setMessage(preMsg + showWarningTip);
        } else {
            getOperationResult().setMessage(preMsg);
        }
        getOperationResult().setShowMessage(Boolean.TRUE);
    }
}
