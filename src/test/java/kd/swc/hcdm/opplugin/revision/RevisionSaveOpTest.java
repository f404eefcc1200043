/*
 * Tests of the revision save run over the revision-save sample. Setup limits the operation to
 * document 1001 and keeps live handles on its two revision rows, so edits to row1 and row2 change
 * what run sees. Each test then breaks one rule at a time and asserts the exact messages reported
 * for 1001. Rules are checked in order, so a later assertion in a test depends on the edits made
 * before it.
 */
package kd.swc.hcdm.opplugin.revision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.fasterxml.jackson.databind.node.ObjectNode;

import host.OperationHost;
import kd.swc.hcdm.opplugin.OperationTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RevisionSaveOpTest extends OperationTestSupport {

    private ObjectNode input;

    private ObjectNode row1;

    private ObjectNode row2;

    /**
     * A fresh sample for each test, so edits in one test do not carry into the next.
     */
    @BeforeEach
    void cleanDocumentOnly() throws Exception {
        input = sample("revision-save");
        ids(input, 1001);
        row1 = at(input, "data.hcdm_decadjrecordrevision.0.revisionentry.0");
        row2 = at(input, "data.hcdm_decadjrecordrevision.0.revisionentry.1");
    }

    private List<String> errorsOfDocument() throws Exception {
        return errors(run(input), 1001);
    }

    @Test
    void cleanDocumentPassesAndRowWithoutCalcTypeIsRefused() throws Exception {
        OperationHost.Result result = run(sample("revision-save"));

        assertEquals(List.of(1002L), List.copyOf(result.errors.keySet()));
        assertEquals(List.of("请填写第1行：“调薪方式”。"), errors(result, 1002));
    }

    @Test
    void addNewRules() throws Exception {
        // Status B is neither audited nor disabled, so the default addnew type is refused.
        at(input, "data.hcdm_adjfileinfo.0").put("status", "B");
        assertEquals(List.of("新增定调薪数据时，定调薪档案必须是已审核或已失效的。"), errorsOfDocument());
        // Only new data needs an audited or disabled file.
        at(input, "operation.variables").put("type", "modify");
        assertEquals(List.of(), errorsOfDocument());

        // Back to addnew with a disabled file, which is accepted; row 2 is now given a different
        // type from row 1.
        at(input, "operation.variables").put("type", "addnew");
        at(input, "data.hcdm_adjfileinfo.0").put("status", "D");
        at(row2, "salaryadjrsn_r").put("attributiontype", "1");
        assertEquals(List.of("同一次新增需使用相同的定调薪类型（第2行为定薪，第1行为调薪）。"), errorsOfDocument());

        at(row2, "salaryadjrsn_r").put("attributiontype", "2");
        // With both types equal, row 1's date equals the previous effective date of 2026-01-01,
        // and the rule needs a strictly later date.
        row1.put("bsed_r", "2026-01-01");
        assertEquals(List.of("工号（E001）：定调薪生效日期（2026-01-01）必须大于上一次定调薪生效日期（2026-01-01）。"), errorsOfDocument());
    }

    @Test
    void rowInsideDisabledVersionIsRefused() throws Exception {
        // A disabled version (datastatus -1) of the same boid, running from 2026-06-01, covers the
        // row's dates.
        add(input, "hcdm_adjfileinfo", "{\"id\": 12, \"boid\": 1, \"datastatus\": \"-1\", \"bsed\": \"2026-06-01\", \"bsled\": \"2999-12-31\"}");
        assertEquals(List.of("工号E001：定调薪档案在2026-06-01失效，无法在档案失效日期范围内进行新增。"), errorsOfDocument());

        // An end date that does not come after the start date is reported, and only that message
        // appears.
        row1.put("bsled_r", "2026-01-01");
        assertEquals(List.of("第1行：请填写正确的生失效日期，且生效日期要早于失效日期。"), errorsOfDocument());
    }

    @Test
    void schemeRules() throws Exception {
        // Item 52 is not in the scheme, so the message names the item and points to both structure
        // and scheme.
        at(row1, "standarditem_r").put("id", 52).put("name", "岗位津贴");
        assertEquals(List.of("第1行：2026薪酬体系薪酬体系中未包含岗位津贴，导致无法匹配相关信息，请先在薪酬结构和薪酬体系中设置。"), errorsOfDocument());

        // A structure outside the scheme replaces the item message, and its advice names the
        // scheme only.
        at(row1, "salaystructure_p").put("id", 32).put("name", "高管结构");
        assertEquals(List.of("第1行：2026薪酬体系薪酬体系中未包含高管结构，导致无法匹配相关信息，请先在薪酬体系中设置。"), errorsOfDocument());
    }

    @Test
    void gradeAndRankRules() throws Exception {
        // Row 1 loses its rank and row 2 its grade; the messages come in row order.
        row1.remove("rank_r");
        row2.remove("grade_r");
        assertEquals(List.of("请填写第1行：“薪档”。", "请填写第2行：“薪等”。"), errorsOfDocument());

        // An item without ranks needs the grade only.
        at(input, "data.hcdm_salarystandard.0.itemrel.0").put("userank", false);
        assertEquals(List.of("请填写第2行：“薪等”。"), errorsOfDocument());

        // Without salargrel_r no standard table matches, and the message names the item instead of
        // a row.
        row2.remove("salargrel_r");
        assertEquals(List.of("基本工资未匹配到符合条件的薪酬标准表，请核实后再添加。"), errorsOfDocument());
    }

    @Test
    void personOutsidePermittedAdminOrgsIsRefused() throws Exception {
        // Permission now covers org 499 only, so the person's org is outside it; the run gives two
        // errors and only the first is checked.
        at(input, "data.perm_adminorg.0").put("id", 499);
        at(input, "operation.variables").put("type", "modify");
        List<String> errors = errorsOfDocument();
        assertEquals(2, errors.size());
        assertEquals("张三（E001）：暂无销售部行政组织的权限，不允许修正。", errors.get(0));
    }

    @Test
    void billsAndInitializationInProgressAreRefused() throws Exception {
        // Bill DA-009 is in progress (status B, not a draft) and holds depemp 21 with item 51, the
        // same as the document.
        add(input, "hcdm_adjapprbill", "{\"id\": 801, \"billno\": \"DA-009\", \"billstatus\": \"B\", \"isdraft\": false}");
        add(input, "hcdm_adjapprperson", "{\"id\": 802, \"adjapprbill\": 801, \"depemp\": {\"id\": 21}, \"entryentity\": [{\"standarditem\": {\"id\": 51}}]}");
        // An initialization record of the same depemp and item, still at datastatus 0, together
        // with an in-progress candidate application; all three sources are joined into one
        // message.
        add(input, "hcdm_salaryadjrecord", "{\"id\": 803, \"depemp\": {\"id\": 21}, \"standarditem\": {\"id\": 51}, \"datastatus\": \"0\"}");
        add(input, "hcdm_candsetsalappl", "{\"id\": 804, \"billno\": \"CS-001\", \"billstatus\": \"B\", "
                + "\"candsetsalperson\": [{\"depemp\": {\"id\": 21}, \"persetsalrec\": [{\"standarditem\": {\"id\": 51}}]}]}");
        assertEquals(List.of("张三（E001）：存在正在进行中的候选人定薪申请单（单据编号：CS-001）/员工定调薪申请单（单据编号：DA-009）/初始化，无法进行定调薪数据新增。"),
                errorsOfDocument());

        // Checked for documents saved together whose rows share a seq too.
        ids(input, 1001, 1002);
        assertEquals(1, errorsOfDocument().size());

        // A corrected row without a start date is still checked against its own record.
        at(input, "operation.variables").put("type", "modify");
        row1.remove("bsed_r");
        // The row points to its stored record, so the check can use that record's dates instead of
        // bsed_r.
        row1.set("thisrecord", at(input, "data.hcdm_salaryadjrecord.0"));
        assertEquals(List.of("张三（E001）：存在正在进行中的候选人定薪申请单（单据编号：CS-001）/员工定调薪申请单（单据编号：DA-009）/初始化，无法进行定调薪数据修正。"),
                errorsOfDocument());

        row1.remove("salaryadjrsn_r");
        row2.remove("salaryadjrsn_r");
        // With no type on either row, other messages also appear, so only membership is asserted.
        assertTrue(errorsOfDocument().contains("请按要求填写“定调薪类型”。"));
    }
}
