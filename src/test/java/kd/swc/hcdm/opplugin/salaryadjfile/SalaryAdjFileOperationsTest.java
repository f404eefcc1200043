/*
 * Tests of the file operations save, submit, effect, audit, again-effect and abandon. Each test
 * runs that operation's sample and checks the messages for each file id, the stored status and
 * datastatus, the rows written to related entities and the operation result message. Some tests
 * run a second time after an edit, and those assertions read the tables as that later run left
 * them.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.node.ObjectNode;

import host.OperationHost;
import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.opplugin.OperationTestSupport;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.junit.jupiter.api.Test;

class SalaryAdjFileOperationsTest extends OperationTestSupport {

    private static final String FILE = "hcdm_adjfileinfo";

    @Test
    void saveStoresGoodFilesAndSyncsTheirPersonWhenFromApi() throws Exception {
        // File 3 lacks a person and file 4 duplicates F001; file 2 is saved with hascert set.
        OperationHost.Result result = run(sample("adjfile-save"));

        assertEquals(List.of("请填写“人员”。"), errors(result, 3));
        assertEquals(List.of("该任职在薪酬结构标准结构下已有定调薪档案F001。"), errors(result, 4));
        assertFalse(result.errors.containsKey(2L));
        assertTrue(stored(FILE, 2).getBoolean("hascert"));
        // The sample's API variables make the save write one hcdm_decadjrelperson row, for file 2,
        // with its person, org 402 and status A.
        DynamicObject person = rows("hcdm_decadjrelperson").get(0);
        assertEquals(2L, person.getLong("adjfile.id"));
        assertEquals(12L, person.getLong("person.id"));
        assertEquals(402L, person.getLong("assoadminorg.id"));
        assertEquals("A", person.getString("status"));
    }

    @Test
    void saveRules() throws Exception {
        ObjectNode input = sample("adjfile-save");
        // File 2 now starts in the year 3000, after its end date.
        at(input, "data.hcdm_adjfileinfo.1").put("bsed", "3000-01-01");
        // The first file, which made file 4 a duplicate in the test above, is marked abandoned.
        at(input, "data.hcdm_adjfileinfo.0").put("status", "E");
        at(input, "data.hcdm_adjfileinfo.2").remove("salaystructure");
        // Dropping the variables turns off the person sync.
        at(input, "operation").remove("variables");
        OperationHost.Result result = run(input);

        assertEquals(List.of("生效日期不能晚于失效日期。"), errors(result, 2));
        assertTrue(errors(result, 3).contains("请填写“薪酬结构”。"));
        // An abandoned file of the same employment and structure does not block a new one.
        assertFalse(result.errors.containsKey(4L));
        // Without the API variables no person info is synced.
        assertTrue(rows("hcdm_decadjrelperson").isEmpty());
    }

    @Test
    void submitSetsStatusBAndRefusesMissingFields() throws Exception {
        // File 1 moves to B; file 2 has no effective date, so it is refused and stays A.
        OperationHost.Result result = run(sample("adjfile-submit"));

        assertEquals("B", stored(FILE, 1).getString("status"));
        assertEquals(List.of("请填写“生效日期”。"), errors(result, 2));
        assertEquals("A", stored(FILE, 2).getString("status"));
    }

    @Test
    void effectAuditsFilesComputesCertificatesAndWarns() throws Exception {
        ObjectNode input = sample("adjfile-effect");
        // A third file, with person 11, joins the effected files.
        add(input, FILE, "{\"id\": 3, \"boid\": 3, \"status\": \"B\", \"person\": {\"id\": 11, \"name\": \"张三\"}, \"bsed\": \"2026-01-01\"}");
        ids(input, 1, 2, 3);
        OperationHost.Result result = run(input);

        assertEquals("C", stored(FILE, 1).getString("status"));
        assertFalse(stored(FILE, 1).getBoolean("hascert"));
        assertTrue(stored(FILE, 2).getBoolean("hascert"));
        // The validator's showWarningTip is read back, and the result message appends it after the
        // success text.
        assertEquals("张三的资质证书会计证已过期。", result.plugIn.getOption().getVariableValue("showWarningTip", null));
        assertEquals("生效成功。张三的资质证书会计证已过期。adjfilecertwarn", result.plugIn.getOperationResult().getMessage());
        // One hcdm_decadjrelperson row is written for each file that took effect.
        assertEquals(3, rows("hcdm_decadjrelperson").size());
    }

    @Test
    void auditKeyOfOneFileWithoutWarningSaysAudited() throws Exception {
        ObjectNode input = sample("adjfile-effect");
        at(input, "operation").put("key", "audit");
        ids(input, 2);
        OperationHost.Result result = run(input);

        // With the audit key and no warning, the message is just the audit success text, and it is
        // shown.
        assertEquals("审核成功。", result.plugIn.getOperationResult().getMessage());
        assertTrue(result.plugIn.getOperationResult().isShowMessage());
    }

    @Test
    void againEffectMovesDisabledFileToNewDate() throws Exception {
        // The disabled file 1 becomes C with the new start date, end date 2999-12-31 and
        // datastatus 1; file 2 is not at D and is refused.
        OperationHost.Result result = run(sample("adjfile-againeffect"));

        DynamicObject file = stored(FILE, 1);
        assertEquals("C", file.getString("status"));
        assertEquals("2026-03-01", SWCDateTimeUtils.formatDate(file.getDate("bsed")));
        assertEquals("2999-12-31", SWCDateTimeUtils.formatDate(file.getDate("bsled")));
        assertEquals("1", file.getString("datastatus"));
        assertEquals(List.of("档案F002：只有已失效的定调薪档案才能重新生效。"), errors(result, 2));
        assertEquals("生效成功。", result.plugIn.getOperationResult().getMessage());
    }

    @Test
    void againEffectRules() throws Exception {
        ObjectNode input = sample("adjfile-againeffect");
        // The date equals the file's end date, and the validator needs a strictly later one.
        at(input, "operation.variables").put("var_bsed", "2025-12-31");
        assertEquals(List.of("档案F001：生效日期必须晚于失效日期2025-12-31。"), errors(run(input), 1));

        // A date after today leaves the file waiting to take effect, its status unchanged.
        at(input, "operation.variables").put("var_bsed", "2999-01-01");
        run(input);
        assertEquals("D", stored(FILE, 1).getString("status"));
        assertEquals("0", stored(FILE, 1).getString("datastatus"));
    }

    @Test
    void abandonDiscardsFileAndRecordsUnderOneEvent() throws Exception {
        // File 2 is already abandoned and is refused; file 1 becomes E with datastatus -2.
        OperationHost.Result result = run(sample("adjfile-abandon"));

        assertEquals(List.of("档案F002已作废，不能重复作废。"), errors(result, 2));
        assertEquals("E", stored(FILE, 1).getString("status"));
        assertEquals("-2", stored(FILE, 1).getString("datastatus"));
        // The records share one event EV-1 of type 3, and the sync rows for boids 201 and 203
        // carry action abandon with that event.
        DynamicObject event = rows("hcdm_decadjevent").get(0);
        assertEquals("EV-1", event.getString("event"));
        assertEquals("3", event.getString("eventtype"));
        for (DynamicObject record : rows("hcdm_salaryadjrecord")) {
            assertEquals("-2", record.getString("datastatus"));
            assertEquals(event.getLong("id"), record.getLong("event"));
        }
        List<DynamicObject> syncs = rows("hcdm_salaryadjsync");
        assertEquals(Set.of(201L, 203L), syncs.stream().map(sync -> sync.getLong("boid")).collect(Collectors.toSet()));
        assertTrue(syncs.stream().allMatch(sync -> "abandon".equals(sync.getString("action"))
                && sync.getLong("event") == event.getLong("id")));
    }

    @Test
    void abandonReusesExistingEventAndSkipsFilesWithoutRecords() throws Exception {
        ObjectNode input = sample("adjfile-abandon");
        // An existing event with the same name and type is reused instead of a new one being
        // created.
        add(input, "hcdm_decadjevent", "{\"id\": 900, \"event\": \"EV-1\", \"eventtype\": \"3\"}");
        run(input);
        assertEquals(1, rows("hcdm_decadjevent").size());
        assertEquals(900L, stored("hcdm_salaryadjrecord", 201).getLong("event"));

        // With no records and no events, the file is still abandoned but no event is made or
        // linked.
        at(input, "data").remove("hcdm_salaryadjrecord");
        at(input, "data").remove("hcdm_decadjevent");
        run(input);
        assertEquals("E", stored(FILE, 1).getString("status"));
        assertTrue(rows("hcdm_decadjevent").isEmpty());
        assertNull(stored(FILE, 1).get("event"));
    }
}
