/*
 * Handles the effect and audit operations for salary adjustment files. Common and certificate
 * validators are registered. After the transaction, the files' person info is synced by file id
 * and certificate info is recalculated for the files' persons. Finally a result message is set
 * whose text depends on the operation key, any warning tip and how many entities were handled.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @description: 调薪档案生效
 */
public class SalaryAdjFileEffectOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("status");
        fieldKeys.add("person");
        fieldKeys.add("person.id");
        fieldKeys.add("number");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjFileCommonValidator());
        // 资质证书校验
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();

        // The file ids feed the person-info sync.
        Set<Long> idSet = Arrays.asList(dataEntities).stream().map(object -> (object.getLong("id"))).collect(Collectors.toSet());
        // 同步调薪档案人员信息
        AdjFilePersonHelper.syncAdjFilePerson(idSet);

        // Recalculation happens after the person sync, one id per file, so repeated persons can
        // appear.
        List<Long> pIds = Arrays.stream(args.getDataEntities())
                .map(dy -> dy.getLong("person.id"))
                .collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        String showWarningTip = this.getOption().getVariableValue("showWarningTip", null);
        String preMsg = ResManager.loadKDString("生效成功。", "SalaryAdjFileEffectOp_1", "swc-hcdm-opplugin");
        // The operation key audit switches the prefix to the audit success text.
        boolean isAudit = SWCStringUtils.equals(args.getOperationKey(), "audit");
        if(isAudit){
            preMsg = ResManager.loadKDString("审核成功。", "SalaryAdjFileEffectOp_2", "swc-hcdm-opplugin");
        }

        DynamicObject[] dataEntities = args.getDataEntities();

        // With a warning tip, the message is the prefix, then the tip, then the literal marker
        // adjfilecertwarn. Without a tip, a message is set only for a single entity, yet
        // setShowMessage is still called in every case.
        if (showWarningTip != null) {
            getOperationResult().setMessage(preMsg + showWarningTip + "adjfilecertwarn");
        } else if (dataEntities.length == 1) {
            getOperationResult().setMessage(preMsg);
        }
        getOperationResult().setShowMessage(Boolean.TRUE);
    }
}
