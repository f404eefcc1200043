/*
 * Tests of the approval bill run over the adjappr-submit sample, limited to bill 1 except in the
 * first test. They assert the messages for each bill, the stored billstatus and the interaction
 * the run raises: a result form or a confirm form sponsored by AdjApprovalOp's class name. The
 * last test answers the confirm form and runs again, so the second run goes on only because the
 * answer is given under that sponsor key.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import com.fasterxml.jackson.databind.node.ObjectNode;

import host.OperationHost;
import kd.swc.hcdm.opplugin.OperationTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdjApprovalOpTest extends OperationTestSupport {

    private ObjectNode input;

    @BeforeEach
    void firstBillOnly() throws Exception {
        input = sample("adjappr-submit");
        ids(input, 1);
    }

    private List<String> errorsOfBill() throws Exception {
        return errors(run(input), 1);
    }

    @Test
    void cleanBillIsSubmittedAndBillWithoutCountryOrPersonsIsRefused() throws Exception {
        // The unedited sample: bill 1 passes and is stored as B, while bill 2, with no country and
        // no persons, gets both messages and stays A.
        OperationHost.Result result = run(sample("adjappr-submit"));

        assertEquals("B", stored("hcdm_adjapprbill", 1).getString("billstatus"));
        assertEquals(List.of("以下字段为必填项：国家/地区。", "DA-002: 【空单】中无调薪人员。"), errors(result, 2));
        assertEquals("A", stored("hcdm_adjapprbill", 2).getString("billstatus"));
    }

    @Test
    void countryAndCandidatesAreCheckedForOtherKeysToo() throws Exception {
        // Audit is not one of the list keys submit, save or donothing_submiteffect, so the
        // validator runs the per-bill country check; here that check reports the missing exchange
        // rate date.
        at(input, "operation").put("key", "audit").put("type", "audit");
        at(input, "data.hcdm_adjapprbill.0").remove("exratedate");
        assertEquals(List.of("以下字段为必填项：汇率日期。"), errorsOfBill());

        at(input, "data.hcdm_adjapprbill.0").put("exratedate", "2026-06-01");
        // An in-progress candidate application naming file 1 blocks bill 1 once the rate date is
        // back.
        add(input, "hcdm_candsetsalappl", "{\"id\": 804, \"billno\": \"CS-001\", \"billstatus\": \"B\", \"candsetsalperson\": [{\"adjfile\": {\"id\": 1}}]}");
        assertEquals(List.of("张三（E001）：存在正在进行中的候选人定薪申请单（单据编号：CS-001），无法进行定调薪。"), errorsOfBill());
    }

    @Test
    void rejectedBillCannotBeSubmittedAgain() throws Exception {
        // For a bill at status E the run shows the result form with the message, and no per-id
        // error; the bill keeps status E.
        at(input, "data.hcdm_adjapprbill.0").put("billstatus", "E");
        OperationHost.Result result = run(input);

        assertEquals(AdjApprovalOp.class.getName(), result.interaction.getSponsor());
        assertEquals("hsbp_operationresult", result.interaction.getInteractionContext().getCustShowFormId());
        assertEquals("DA-001: 【2026年调薪】审批流程已终止。", result.interaction.getInteractionContext().getCustShowParameter().get("errorMsg"));
        assertEquals("E", stored("hcdm_adjapprbill", 1).getString("billstatus"));
    }

    @Test
    void sameFileOnAnotherOpenBillIsRefused() throws Exception {
        // DA-003 is audited (C), not a draft, and has confirm enabled; it holds the same file and
        // item.
        add(input, "hcdm_adjapprbill", "{\"id\": 3, \"billno\": \"DA-003\", \"billstatus\": \"C\", \"isdraft\": false, \"salaryadjscm\": {\"enableconfirm\": true}}");
        add(input, "hcdm_adjapprperson", "{\"id\": 503, \"adjapprbill\": 3, \"adjfile\": {\"id\": 1}, \"person\": {\"id\": 11}, \"entryentity\": [{\"standarditem\": {\"id\": 51}}]}");
        // Its confirm row for file 1 is still at status 0, which keeps DA-003 blocking.
        add(input, "hcdm_adjconfirmperson", "{\"id\": 901, \"adjapprovalbill\": 3, \"adjfile\": {\"id\": 1}, \"confirmstatus\": \"0\"}");
        assertEquals(List.of("档案编号F001: 张三(E001) 在单据编号（DA-003）员工定调薪申请单中已有正在进行中的定调薪。"), errorsOfBill());

        // Once its persons have confirmed, an audited bill no longer blocks.
        at(input, "data.hcdm_adjconfirmperson.0").put("confirmstatus", "1");
        assertEquals(List.of(), errorsOfBill());
    }

    @Test
    void initializationInProgressIsRefused() throws Exception {
        // An initialization record of file 2 and item 51 at datastatus 0 blocks person E002 only.
        add(input, "hcdm_salaryadjrecord", "{\"id\": 803, \"adjfile\": {\"id\": 2}, \"standarditem\": {\"id\": 51}, \"datastatus\": \"0\"}");
        assertEquals(List.of("李四（E002）：存在正在进行中的初始化数据，需初始化完成后才能进行定调薪。"), errorsOfBill());
    }

    @Test
    void itemDateNotAfterAuditedCandidateApplicationIsRefused() throws Exception {
        // The audited application's item date is 2026-08-01, and bill 1's item date of 2026-07-01
        // is not later, so it is refused.
        add(input, "hcdm_candsetsalappl", "{\"id\": 804, \"billno\": \"CS-001\", \"billstatus\": \"C\", "
                + "\"candsetsalperson\": [{\"adjfile\": {\"id\": 2}, \"persetsalrec\": [{\"standarditem\": {\"id\": 51}, \"itembsed\": \"2026-08-01\"}]}]}");
        assertEquals(List.of("档案编号F002: 李四(E002) 定调薪项目生效日期（2026-07-01）必须晚于已审核候选人定薪申请单的项目生效日期（2026-08-01）。"),
                errorsOfBill());
    }

    @Test
    void effectiveDateRules() throws Exception {
        ObjectNode entries = at(input, "data.hcdm_adjapprperson.0");
        // Entry 0 equals the previous date of 2026-01-01, which is refused because the date must
        // be strictly later; entry 1 falls before the file's re-effective date.
        at(entries, "entryentity.0").put("salbsed", "2026-01-01");
        at(entries, "entryentity.1").put("salbsed", "2025-01-01");
        assertEquals(List.of("工号（E001）：定调薪生效日期（2026-01-01）必须大于上一次定调薪生效日期（2026-01-01）。",
                "工号E001：调薪生效日期需在档案的再生效日期之后（2025-01-01）。"), errorsOfBill());

        // A disabled version of boid 2 from 2026-03-01 adds a third message, at index 2, after the
        // two above.
        add(input, "hcdm_adjfileinfo", "{\"id\": 12, \"boid\": 2, \"datastatus\": \"-1\", \"bsed\": \"2026-03-01\"}");
        assertEquals("工号E002：定调薪档案在2026-03-01失效，无法进行调薪。", errorsOfBill().get(2));
    }

    @Test
    void standardItemTwiceOnOneFileIsRefused() throws Exception {
        // The second entry now uses item 51, the same as the first entry of file F001.
        at(input, "data.hcdm_adjapprperson.0.entryentity.1.standarditem").put("id", 51);
        assertEquals(List.of("档案F001:定调薪项目基本工资重复，请调整。"), errorsOfBill());
    }

    @Test
    void changedExchangeRateAsksForConfirmThenPasses() throws Exception {
        // A rate different from the bill's own rate raises the confirm form and leaves the bill at
        // A.
        at(input, "data.bd_exrate.0").put("rate", 7.1);
        OperationHost.Result result = run(input);
        assertEquals("hsbp_operationconfirm", result.interaction.getInteractionContext().getCustShowFormId());
        assertEquals("A", stored("hcdm_adjapprbill", 1).getString("billstatus"));

        // The answer is keyed by the sponsor class name; putObject replaces any earlier variables.
        at(input, "operation").putObject("variables").put("interactionconfirmresult",
                "{\"" + AdjApprovalOp.class.getName() + "\": \"true\"}");
        result = run(input);
        assertNull(result.interaction);
        // The confirmed answer reaches the operation as re_calcrate_confirmed, and the bill is
        // then submitted.
        assertEquals("true", result.plugIn.getOption().getVariableValue("re_calcrate_confirmed", null));
        assertEquals("B", stored("hcdm_adjapprbill", 1).getString("billstatus"));
    }
}
