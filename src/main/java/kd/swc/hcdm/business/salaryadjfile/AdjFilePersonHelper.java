/*
 * Keeps the person info of salary adjustment files (hcdm_decadjrelperson) in step with the files.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案人员信息
 */
public class AdjFilePersonHelper {

    /**
     * Per file, creates or updates the row of its person and file, copying the file's admin org
     * and status.
     */
    public static void syncAdjFilePerson(Set<Long> adjFileIds) {
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper("hcdm_decadjrelperson");
        // Existing rows are keyed as file id, an underscore, then person id (file 12 with person 3
        // gives "12_3", which stays distinct from file 1 with person 23). When rows share a key,
        // the first one queried is kept.
        Map<String, DynamicObject> personMap = Arrays.stream(personHelper.query("id, person, adjfile, assoadminorg, status",
                        new QFilter("adjfile", QCP.in, adjFileIds).toArray()))
                .collect(Collectors.toMap(row -> row.getLong("adjfile.id") + "_" + row.getLong("person.id"), Function.identity(),
                        (first, second) -> first));
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query(adjFileIds.toArray());
        // Sized to the file count: each file yields exactly one row to save, either an existing
        // row or a new one.
        DynamicObject[] personDys = new DynamicObject[files.length];
        for (int i = 0; i < files.length; i++) {
            DynamicObject file = files[i];
            DynamicObject personDy = personMap.get(file.getLong("id") + "_" + file.getLong("person.id"));
            // With no row for this file and person, a new row gets an adjfile reference that
            // carries only the file id, plus the file's person. Existing rows keep their own
            // adjfile and person.
            if (personDy == null) {
                personDy = personHelper.generateEmptyDynamicObject();
                DynamicObject adjFile = new DynamicObject("hcdm_adjfileinfo");
                adjFile.set("id", file.getLong("id"));
                personDy.set("adjfile", adjFile);
                personDy.set("person", file.getDynamicObject("person"));
            }
            // Set on new and existing rows alike, so org and status follow the file on every sync.
            personDy.set("assoadminorg", file.getDynamicObject("adminorg"));
            personDy.set("status", file.getString("status"));
            personDys[i] = personDy;
        }
        // New and updated rows are saved together in one batch.
        personHelper.save(personDys);
    }
}
