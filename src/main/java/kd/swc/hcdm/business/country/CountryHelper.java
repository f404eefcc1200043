/*
 * Country and exchange-rate fields of salary approval bills.
 */
package kd.swc.hcdm.business.country;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsbp.business.util.MultiLangHelper;

/**
 * 国家/地区
 */
public class CountryHelper {

    /**
     * The names of the mandatory fields that are empty, country and exchange-rate date.
     */
    public static StringJoiner validate(DynamicObject bill) {
        StringJoiner errMandatoryField = new StringJoiner(MultiLangHelper.getMultiLangSlightDelimiter());
        if (bill.get("country") == null) {
            errMandatoryField.add(ResManager.loadKDString("国家/地区", "CountryHelper_0", "swc-hcdm-opplugin"));
        }
        if (bill.get("exratedate") == null) {
            errMandatoryField.add(ResManager.loadKDString("汇率日期", "CountryHelper_1", "swc-hcdm-opplugin"));
        }
        return errMandatoryField;
    }
}
