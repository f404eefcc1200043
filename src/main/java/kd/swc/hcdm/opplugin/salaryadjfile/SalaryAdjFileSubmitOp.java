/*
 * Submit operation for salary adjustment files: it adds fields to the load list and registers only
 * the common validator, with no transaction hooks.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;

/**
 * 提交操作
 */
public class SalaryAdjFileSubmitOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // These fields are added to the set loaded for the submitted entities.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("boid");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("person.id");

        fieldKeys.add("person");
        fieldKeys.add("number");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjFileCommonValidator());
    }
}
