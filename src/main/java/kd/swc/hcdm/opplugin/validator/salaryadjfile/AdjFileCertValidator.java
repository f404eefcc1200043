/*
 * Certificate check of salary adjustment files. It stops nothing: for the persons holding an
 * expired qualification certificate it puts a warning into the option variable showWarningTip,
 * which the operations add to their result message.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.util.MultiLangHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 资质证书校验
 */
public class AdjFileCertValidator extends AbstractValidator {

    @Override
    public void validate() {
        SWCDataServiceHelper certHelper = new SWCDataServiceHelper("hcdm_personcert");
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        List<String> warnings = new ArrayList<>();
        // One warning per person, however many of the person's files are handled.
        Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                .map(adjFile -> adjFile.getDynamicObject("person")).filter(Objects::nonNull)
                .collect(Collectors.toMap(person -> person.getLong("id"), Function.identity(), (first, second) -> first, LinkedHashMap::new))
                .values().forEach(person -> {
                    QFilter filter = new QFilter("person", QCP.equals, person.getLong("id")).and("bsled", QCP.less_than, today);
                    String[] certNames = Arrays.stream(certHelper.query("name, bsled", filter.toArray()))
                            .map(cert -> cert.getString("name")).toArray(String[]::new);
                    if (certNames.length > 0) {
                        warnings.add(ResManager.loadKDString("{0}的资质证书{1}已过期。", "AdjFileCertValidator_0", "swc-hcdm-opplugin",
                                person.getString("name"), String.join(MultiLangHelper.getMultiLangSlightDelimiter(), certNames)));
                    }
                });
        if (!warnings.isEmpty()) {
            getOption().setVariableValue("showWarningTip", String.join("", warnings));
        }
    }
}
