/*
 * Saves salary adjustment files. Common, save-specific and certificate validators are registered
 * in that order. After the transaction, certificate info is recalculated for each saved file's
 * person. After the operation, file persons are synced only when the save came through the API
 * with status variable C.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileSaveOpValidator;

/**
 * @description: 保存操作
 */
public class SalaryAdjFileSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // person.id is read for the certificate recalculation. id is read in the after-operation
        // hook.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("boid");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("salaystructure.id");
        fieldKeys.add("person.id");

        fieldKeys.add("depemp.id");
        fieldKeys.add("person");
        fieldKeys.add("number");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjFileCommonValidator());
        args.addValidator(new AdjFileSaveOpValidator());
        // 资质证书校验
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // The superclass step runs before the certificate recalculation.
        super.endOperationTransaction(args);
        List<Long> pIds = Arrays.stream(args.getDataEntities())
                .map(dy -> dy.getLong("person.id"))
                .collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        Map<String, String> variablesMap = this.getOption().getVariables();
        String isFromApiService = variablesMap.get("isfromapiservice");
        String statusParam = variablesMap.get("status");
        Set<Long> idSet = Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // Both option variables must match exactly, including case. Ordinary saves skip the person
        // sync.
        if("true".equals(isFromApiService) && "C".equals(statusParam)){
            AdjFilePersonHelper.syncAdjFilePerson(idSet);
        }
    }
}
