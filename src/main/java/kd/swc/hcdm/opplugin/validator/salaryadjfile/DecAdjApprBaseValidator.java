/*
 * Validation helpers for salary decision and adjustment approval bills, called by subclass
 * validators with a bill and its approval-person rows (hcdm_adjapprperson, each row holding an
 * adjustment file and an entryentity of standard items with effective dates). Each check either
 * adds error messages to the bill or stops the operation by throwing KDInteractionException, which
 * shows a result or confirm form keyed by the AdjApprovalOp class name. Two instance maps of
 * candidate-set salary applications are shared state. getAuditedCandSetSalApplications fills them
 * and the private checkCandidateExists and checkItemBsed read them, so the fill must run first for
 * the same file ids and attribution type. checkListData runs this sequence per attribution-type
 * group for list operations, and the protected checkCandidateExists runs it for a single bill.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprOpHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.vo.candSetSalApplid.CandSetSalApplidEntity;
import kd.swc.hcdm.common.constants.SalaryAdjFileConstants;
import kd.swc.hcdm.common.entity.adjfile.AdjFileMaxDateEntity;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hcdm.opplugin.salaryadjfile.AdjApprovalOp;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no public entry point of its own; subclasses combine the protected checks, and every check
 * reports through addErrorMessage, addFatalErrorMessage or a thrown interaction exception.
 */
public class DecAdjApprBaseValidator extends SWCDataBaseValidator {

    private static Log logger = LogFactory.getLog(DecAdjApprBaseValidator.class);
    /**
     * Page size passed to the multithreaded person query in checkRepeatDecAdj, so at most this
     * many rows are fetched per batch.
     */
    public static final int BATCH_SIZE = 500;
    /**
     * Select-field list for hcdm_adjapprperson, computed once when the class loads and used by
     * getAdjApprPersonData.
     */
    protected static final String adjApprPerSelectProperties =
            SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");

    /**
     * Adjustment file id to the bill numbers of candidate-set salary applications whose billstatus
     * is not C. Stays null until getAuditedCandSetSalApplications gets a non-empty result; the
     * private checkCandidateExists treats null or empty as having nothing to report.
     */
    private Map<Long, Set<String>> adjFileIdAndCandSetSalApplidsInTransitMap = null;
    /**
     * Entries of applications with billstatus C, each carrying an item effective date. Keys come
     * from getKeyByType: the file id alone for decision bills, otherwise "fileId,itemId".
     * checkItemBsed reads this map.
     */
    private Map<String, List<CandSetSalApplidEntity>> adjFileIdAndCandSetSalApplidsAuditedMap = null;

    /**
     * 地区校验
     *
     * @param dataEntity
     */
    protected boolean validateCountry(ExtendedDataEntity dataEntity) {

        //校验基础属性地区
        StringJoiner errMandatoryField;
        // CountryHelper.validate returns a joiner of missing mandatory field names, so a non-zero
        // length means at least one field is empty.
        if ((errMandatoryField = CountryHelper.validate(dataEntity.getDataEntity())).length() > 0) {
            // 以下字段为必填项
            addErrorMessage(dataEntity, HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE.getMsg(errMandatoryField.toString()));
            // Returning true lets the list path in checkListData skip every other check for this
            // bill.
            return true;
        }
        return false;
    }

    /**
     * Acts only on the submit and donothing_submiteffect operations and only when billstatus is E.
     * It reports by throwing an interaction exception rather than adding an error, so the
     * operation stops at this point.
     */
    protected void checkCannotSubmit(DynamicObject dataEntity) {
        String approveStatus = dataEntity.getString("billstatus");
        if ((StringUtils.equals(getOperateKey(), "submit") || StringUtils.equals(getOperateKey(),
                "donothing_submiteffect")) && StringUtils.equals(approveStatus,
                "E")) {
            String title = ResManager.loadKDString("审批不通过的单据不能重新提交。",
                    "DecAdjApprBaseValidator_0", "swc-hcdm-opplugin", new Object[0]);
            String message = ResManager.loadKDString("{0}: 【{1}】审批流程已终止。",
                    "DecAdjApprBaseValidator_1", "swc-hcdm-opplugin", new Object[0]);
            // {0} takes the bill number and {1} the bill name in the loaded message.
            String format = MessageFormat.format(message, dataEntity.getString("billno")
                    , dataEntity.getString("billname"));
            // Always throws, so no code in the caller after this call runs for the operation.
            showMessageNoConfirm(title, format);
        }
    }

    /**
     * Adds one fatal error when the adjapprdetailentry collection is empty. attributionType must
     * be a code that AdjAttributionType.getByCode resolves, because its display name fills {2} of
     * the message.
     */
    protected void checkHasPerson(ExtendedDataEntity extendedDataEntity, String attributionType) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        DynamicObjectCollection rows = dataEntity
                .getDynamicObjectCollection("adjapprdetailentry");
        if (rows.isEmpty()) {
            String noPersonMessage = ResManager
                    .loadKDString("{0}: 【{1}】中无{2}人员。", "DecAdjApprBaseValidator_2",
                            "swc-hcdm-opplugin", new Object[0]);
            // A bill with an empty name is shown with the generic bill-name label, so the message
            // never has a blank slot.
            String billName = StringUtils.isEmpty(dataEntity.getString("billname"))
                    ? ResManager.loadKDString("单据名称", "DecAdjApprBaseValidator_3"
                    , "swc-hcdm-opplugin", new Object[0]) : dataEntity.getString("billname");
            String format = MessageFormat.format(noPersonMessage
                    , dataEntity.getString("billno")
                    , billName
                    , AdjAttributionType.getByCode(attributionType).getDisplayName());
            addFatalErrorMessage(extendedDataEntity, format);
        }
    }

    /**
     * Finds other approval bills that already adjust the same file and standard item as this
     * bill's rows. Candidates are other bills that still exist, are not in status E and are not
     * drafts. A bill in status C counts only while its scheme requires confirmation and its
     * confirm-person row for that file is not yet confirmed. Each clash adds one fatal error per
     * file id, and a later clash for the same file replaces the earlier message.
     */
    protected void checkRepeatDecAdj(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData) {
        DynamicObject decApprBill = dataEntity.getDataEntity();
        // The person ids of this bill's rows are the only search key; the file and item match is
        // done in memory further down.
        Set<Long> personIdSet = Arrays.stream(adjApprPersonData)
                .map(dyObj -> dyObj.getLong("person.id")).collect(Collectors.toSet());
        long startTime = System.currentTimeMillis();
        DynamicObject[] adjApprPersonArray = null;
        // A failed query is logged and thrown on, so the check is never skipped silently.
        try {
            SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
            QFilter qFilter = new QFilter("person", "in", personIdSet);
            adjApprPersonArray = service.getData("hcdm_adjapprperson",
                    "id, adjapprbill, adjfile, entryentity, entryentity.standarditem", new QFilter[]{qFilter}, "",
                    BATCH_SIZE);
            logger.info("adj approval save validator validate dec entity check repeat dec adj take {}ms",
                    System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            logger.error("adj approval save validator validate dec entity check repeat dec adj failed", e);
            throw e;
        }
        if (adjApprPersonArray == null || adjApprPersonArray.length == 0) {
            return;
        }
        // Includes the current bill's own id, because the person query is not limited by bill.
        List<Long> adjApprBillIdList = Arrays.stream(adjApprPersonArray)
                .map(item -> item.getLong("adjapprbill")).collect(Collectors.toList());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        // Querying by id returns only bills that still exist, so person rows pointing at removed
        // bills are filtered out in the next step.
        DynamicObject[] adjApprBillDyObjArray = serviceHelper.query(adjApprBillIdList.toArray());
        List<Long> adjApprBillIdNewList = Arrays.stream(adjApprBillDyObjArray)
                .map(item -> item.getLong("id")).collect(Collectors.toList());
        // List.contains is linear, so this filter costs rows times bills; it keeps only rows whose
        // bill was found.
        List<DynamicObject> adjApprPersonDataList = Arrays.stream(adjApprPersonArray)
                .filter(item -> adjApprBillIdNewList.contains(item.getLong("adjapprbill")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(adjApprPersonDataList)) {
            return;
        }
        Map<Long, List<Long>> adjFileToItemMap = new HashMap<>(16);
        Map<String, List<Long>> oldDataGroupByItem = new HashMap<>(16);
        Set<Long> apprBillIdSet = new HashSet<>(16);
        for (DynamicObject adjApprPerson : adjApprPersonDataList) {
            Long adjFileId = adjApprPerson.getLong("adjfile.id");
            Long apprBillId = adjApprPerson.getLong("adjapprbill");
            // Rows of the bill being validated are skipped so that the bill does not clash with
            // itself. getPkValue returns an Object, and Long.equals matches only when it is a Long
            // with the same value.
            if (apprBillId.equals(decApprBill.getPkValue())) {
                continue;
            }
            DynamicObjectCollection adjApprEntList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprEnt : adjApprEntList) {
                List<Long> itemList = adjFileToItemMap.computeIfAbsent(adjFileId, item -> Lists.newArrayList());
                Long standardItemId = adjApprEnt.getLong("standarditem.id");
                itemList.add(standardItemId);
                adjFileToItemMap.put(adjFileId, itemList);
                // Groups bill ids by a "fileId_itemId" key. For example, file 101 and item 7 in
                // bill 900 give key "101_7" mapped to [900]. A second bill holding the same pair
                // is appended to the same list.
                List<Long> apprBillIdList = oldDataGroupByItem.computeIfAbsent(adjFileId + "_" + standardItemId, item -> Lists.newArrayList());
                apprBillIdList.add(apprBillId);
                oldDataGroupByItem.put(adjFileId + "_" + standardItemId, apprBillIdList);
            }
            // Collects every other bill that shares a person, used to load bill headers and
            // confirm-person rows in one query each.
            apprBillIdSet.add(apprBillId);
        }
        DynamicObject[] apprBillObjs =
                serviceHelper.query("id, billno, salaryadjrsn, billstatus, salaryadjscm, isdraft",
                        new QFilter[]{new QFilter("id", "in", apprBillIdSet)});
        // Bill ids are unique in this result, so no merge function is needed.
        Map<Long, DynamicObject> apprBillMap =
                Arrays.stream(apprBillObjs).collect(Collectors.toMap(billObj -> billObj.getLong("id"), Function.identity()));
        SWCDataServiceHelper confirmPersonServiceHelper = new SWCDataServiceHelper("hcdm_adjconfirmperson");
        DynamicObject[] confirmPersonObjs =
                confirmPersonServiceHelper.query("id, adjapprovalbill, adjfile, confirmstatus",
                        new QFilter[]{new QFilter("adjapprovalbill", "in", apprBillIdSet)});
        // The key is "billId_fileId", matching the lookup below. If several confirm-person rows
        // share a key, the first one is kept.
        Map<String, DynamicObject> confirmPersonMap = Arrays.stream(confirmPersonObjs)
                .collect(Collectors.toMap(billObj -> billObj.getLong("adjapprovalbill") +
                        "_" + billObj.getLong("adjfile.id"), Function.identity(),
                        (key1, key2) -> key1));
        String repeatOldBillMessage = ResManager.loadKDString("档案编号{0}: {1}({2}) 在单据编号（{3}）员工定调薪申请单中已有正在进行中的定调薪。",
                "DecAdjApprBaseValidator_4", "swc-hcdm-opplugin", new Object[0]);
        Map<String, String> errorMsgMap = new HashMap<>(16);
        // Walks the current bill's own rows and looks up each entry's file and item pair among the
        // other bills collected above.
        for (DynamicObject adjApprPerson : adjApprPersonData) {
            Long fileId = adjApprPerson.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
                Long itemId = adjApprPersonEntry.getLong("standarditem.id");
                // The key is built exactly as at the grouping step, so only the same file and the
                // same standard item can match.
                List<Long> existBillIdList = oldDataGroupByItem.get(fileId + "_" + itemId);
                if (CollectionUtils.isEmpty(existBillIdList)) {
                    continue;
                }
                for (Long existBillId : existBillIdList) {
                    DynamicObject adjApprBillObj = apprBillMap.get(existBillId);
                    List<Long> itemList = adjFileToItemMap.get(fileId);
                    if (CollectionUtils.isEmpty(itemList) || !itemList.contains(itemId)) {
                        continue;
                    }
                    // Bills in status E and draft bills never block a new adjustment.
                    if ("E".equals(adjApprBillObj.getString(
                            "billstatus")) || adjApprBillObj.getBoolean(
                            "isdraft")) {
                        continue;
                    }
                    //薪酬结果确认单且未确认
                    if ("C".equals(adjApprBillObj.getString(
                            "billstatus"))) {
                        // For a bill in status C, the clash is skipped when there is no scheme,
                        // when the scheme has enableconfirm off, when no confirm-person row exists
                        // for this file, or when that row is already HAS_CONFIRM.
                        DynamicObject salaryAdjScmObj = adjApprBillObj.getDynamicObject("salaryadjscm");
                        if (salaryAdjScmObj == null) {
                            continue;
                        }
                        Boolean enableConfirm = adjApprBillObj.getBoolean("salaryadjscm.enableconfirm");
                        if (!enableConfirm) {
                            continue;
                        }
                        DynamicObject confirmPersonObj = confirmPersonMap.get(adjApprBillObj.getLong(
                                "id") + "_" + fileId);
                        if (confirmPersonObj == null) {
                            continue;
                        }
                        String confirmStatus = confirmPersonObj.getString("confirmstatus");
                        if (ConfirmStatusEnum.HAS_CONFIRM.getCode().equals(confirmStatus)) {
                            continue;
                        }
                    }
                    String adjFileNumber = adjApprPerson.getString("adjfile.number");
                    Long adjFileId = adjApprPerson.getLong("adjfile.id");
                    String personName = adjApprPerson.getString("name");
                    String empNumber = adjApprPerson.getString("number");
                    String formatMsg = MessageFormat.format(repeatOldBillMessage, adjFileNumber,
                            personName, empNumber, apprBillMap.get(existBillId).get("billno"));
                    // Keyed by file id, so a file with several clashing bills or items yields one
                    // message, and the last one written wins.
                    errorMsgMap.put(String.valueOf(adjFileId), formatMsg);
                }
            }
        }
        // Each remaining message becomes a separate fatal error on the bill.
        errorMsgMap.forEach((key, value) -> addFatalErrorMessage(dataEntity, value));
    }

    /**
     * Builds one confirm prompt listing every person row whose exchange rate changed, using one
     * line per row separated by <br/>. It returns true when any row was found, after
     * showConfirmMessage has either thrown the prompt or recorded the confirmation.
     */
    protected boolean checkExRateChanged(DynamicObject billEntity, String attributionType,
                                         DynamicObject[] adjApprPersonData) {
        String messageTitle = MessageFormat.format(ResManager
                .loadKDString("所选汇率日期的汇率在{0}发生变化，请确认是否继续？", "DecAdjApprBaseValidator_5",
                        "swc-hcdm-opplugin", new Object[0]), getOperationName());
        StringBuilder sb = new StringBuilder();
        String tempMessage = null;
        // Adjustment bills get the message about differing currencies before and after the change,
        // covering amount, CR and PR. Every other attribution type gets the
        // amount-versus-standard-currency message.
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
            tempMessage = ResManager.loadKDString("{0}: {1}（{2}）定调薪前后币别不一致，实际调幅（金额）、金额、"
                            + "薪酬比率（CR）、薪酬渗透率（PR）将根据最新汇率重新进行计算。", "DecAdjApprBaseValidator_6",
                    "swc-hcdm-opplugin", new Object[0]);
        } else {
            tempMessage = ResManager.loadKDString("{0}: {1}({2})金额与薪酬标准币别不一致，金额将根据最新汇率重新进行计算。",
                    "DecAdjApprBaseValidator_7", "swc-hcdm-opplugin", new Object[0]);
        }
        boolean hasChanged = false;
        // DecAdjApprOpHelper compares the stored rates with the current ones and returns only the
        // changed rows, each exposing adjfile.number, name and number.
        DynamicObjectCollection personRow = DecAdjApprOpHelper.getExRateChangedRowFromDb(billEntity,
                attributionType, adjApprPersonData);
        if (!personRow.isEmpty()) {
            hasChanged = true;
            for (DynamicObject row : personRow) {
                String fileNumber = row.getString("adjfile.number");
                String personName = row.getString("name");
                String personNumber = row.getString("number");
                String message = MessageFormat.format(tempMessage, fileNumber, personName, personNumber);
                sb.append(message).append("<br/>");
            }
        }
        if (hasChanged) {
            // May throw KDInteractionException, so the return below is reached only when no prompt
            // is needed this round.
            showConfirmMessage(messageTitle, sb.toString(), getOption());
        }
        return hasChanged;
    }

    /**
     * Shows the hsbp_operationresult form with the given title and errorMsg. It never returns
     * normally, because it always ends by throwing the exception keyed by AdjApprovalOp.
     */
    private void showMessageNoConfirm(String messageTitle, String message) {
        InteractionContext interactionContext = new InteractionContext();
        interactionContext.setCustShowFormId("hsbp_operationresult");
        interactionContext.getCustShowParameter().put("title", messageTitle);
        interactionContext.getCustShowParameter().put("errorMsg", message);
        throw new KDInteractionException(AdjApprovalOp.class.getName(), interactionContext);
    }

    /**
     * Two-round confirm protocol. With no stored answer for AdjApprovalOp, it sets
     * re_calcrate_confirmed and throws the hsbp_operationconfirm form, unless approvewfpageflag is
     * present. When the operation is re-run with an answer, only "true" sets
     * re_calcrate_confirmed. A null or other answer returns without setting it.
     */
    private void showConfirmMessage(String messageTitle, String message, OperateOption operateOption) {
        // 提示所选汇率日期对应的汇率发生了变化，请确定是否继续操作
        String confirmResultString = operateOption.getVariableValue(
                "interactionconfirmresult", "");
        // The interaction result arrives as JSON in the interactionconfirmresult variable, and an
        // absent variable is read as "".
        InteractionConfirmResult confirmResult =
                InteractionConfirmResult.fromJsonString(confirmResultString);
        logger.info("show confirm message1 is {}", confirmResultString);
        if (confirmResult.getResults().containsKey(AdjApprovalOp.class.getName())) {
            String result = (String) confirmResult.getResults().get(AdjApprovalOp.class.getName());
            logger.info("show confirm message2 is {}", result);
            if (result == null) {
                return;
            }
            // 用户在交互提示点
            if ("true".equals(result)) {
                // 点击确定
                operateOption.setVariableValue("re_calcrate_confirmed", "true");
            }
        } else {
            // tryGetVariableValue reports whether approvewfpageflag is present. When it is, the
            // prompt is not shown and the flag set below already counts as confirmed.
            boolean approveWfPageFlag = getOption().tryGetVariableValue("approvewfpageflag", new RefObject<>());
            // The flag is set before the exception is thrown, so it is already on the option when
            // the prompt is shown.
            operateOption.setVariableValue("re_calcrate_confirmed", "true");
            if (approveWfPageFlag) {
                return;
            }
            InteractionContext interactionContext = new InteractionContext();
            interactionContext.setCustShowFormId("hsbp_operationconfirm");
            interactionContext.getCustShowParameter().put("title", messageTitle);
            interactionContext.getCustShowParameter().put("errorMsg", message);
            throw new KDInteractionException(AdjApprovalOp.class.getName(), interactionContext);
        }
    }

    /**
     * Adds one fatal error, naming the person and employee number, for each file that still has
     * initialization records not yet completed. A failed lookup is only logged, and the check then
     * reports nothing.
     */
    protected void checkInitExists(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData) {
        Set<Long> adjFileIdSet = Arrays.stream(adjApprPersonData)
                .map(dyObj -> dyObj.getLong("adjfile.id")).collect(Collectors.toSet());
        // 获取存在初始化未走完的数据的档案
        Map<Long, List<DynamicObject>> invalidAdjRecordMap = new HashMap<>(16);
        try {
            invalidAdjRecordMap = CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(adjFileIdSet);
        } catch (Exception e) {
            logger.error("check init exists get invalid adj record by adjfileid failed", e);
        }
        if (MapUtils.isEmpty(invalidAdjRecordMap)) {
            return;
        }
        Set<Long> adjFileIds = invalidAdjRecordMap.keySet();
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        // Loads the file records only for the map's keys, which are the files that actually have
        // pending records.
        DynamicObject[] dbEntrys = serviceHelper.loadDynamicObjectArray(adjFileIds.toArray());
        for (DynamicObject dbEntry : dbEntrys) {
            String personName = dbEntry.getString("person.name");
            String empNumber = dbEntry.getString("employee.empnumber");
            String errorMsg = MessageFormat.format(ResManager.loadKDString("{0}（{1}）：存在正在进行中的初始化数据，需初始化完成后才能进行定调薪。",
                    "DecAdjApprBaseValidator_8", "swc-hcdm-opplugin", new Object[0]), personName,
                    empNumber);
            addFatalErrorMessage(dataEntity, errorMsg);
        }
    }

    /**
     * Single-bill form of the candidate checks. It refills the shared application maps for this
     * bill's files first, then runs both checks with isList false.
     */
    protected void checkCandidateExists(ExtendedDataEntity dataEntity, String attributionType,
                                        DynamicObject[] adjApprPersonData) {
        Set<Long> adjFileIdSet = Arrays.stream(adjApprPersonData).map(dyObj -> dyObj.getLong(
                "adjfile.id")).collect(Collectors.toSet());
        getAuditedCandSetSalApplications(adjFileIdSet, attributionType);
        checkEmployExistsAndStdBsedInvalid(dataEntity, adjApprPersonData, false, attributionType);
    }

    /**
     * Runs only for submit, save and donothing_submiteffect. Bills are grouped by the attribution
     * type of their salary adjustment reason, in first-seen order, because the shared map keys
     * depend on that type.
     */
    protected void checkListData() {
        boolean isCheckOperate = StringUtils.equals(getOperateKey(), "submit")
                || StringUtils.equals(getOperateKey(), "save")
                || StringUtils.equals(getOperateKey(), "donothing_submiteffect");
        if (!isCheckOperate) {
            return;
        }
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length <= 0) {
            return;
        }
        Map<String, List<ExtendedDataEntity>> attributionTypeMap = new LinkedHashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            attributionTypeMap.computeIfAbsent(dataEntity.getDataEntity().getString("salaryadjrsn.attributiontype"),
                    key -> new ArrayList<>(10)).add(dataEntity);
        }
        for (Map.Entry<String, List<ExtendedDataEntity>> attributionTypeEntry : attributionTypeMap.entrySet()) {
            List<ExtendedDataEntity> extendedDataEntityList = attributionTypeEntry.getValue();
            if (CollectionUtils.isEmpty(extendedDataEntityList)) {
                continue;
            }
            checkListData(dataEntities, attributionTypeEntry, extendedDataEntityList);
        }
    }

    /**
     * Handles one attribution-type group. A single query loads the person rows of all bills in the
     * group, the shared maps are filled once for all their files, and then each bill gets the
     * country check followed by the candidate checks. dataEntities only sizes the maps.
     */
    private void checkListData(ExtendedDataEntity[] dataEntities, Map.Entry<String, List<ExtendedDataEntity>> attributionTypeEntry, List<ExtendedDataEntity> extendedDataEntityList) {
        String attributionType = attributionTypeEntry.getKey();
        Set<Long> pkIds = extendedDataEntityList.stream().map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> pkIdAndAdjApprPersonDys = new HashMap<>(dataEntities.length);
        Set<Long> adjFileIds = new HashSet<>(dataEntities.length);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjapprperson");
        // Selects by the bill link instead of loading each bill, so one round trip serves the
        // whole group.
        QFilter filter = new QFilter("adjapprbill", "in", pkIds);
        DynamicObject[] adjApprPersonDys = helper.query("number, name, adjapprbill, " +
                "adjfile.id, adjfile.number, employee.id, " +
                "entryentity.salbsed, entryentity.standarditem, " +
                "entryentity.standarditem, entryentity.standarditem", filter.toArray());
        for (DynamicObject adjApprPersonDy : adjApprPersonDys) {
            pkIdAndAdjApprPersonDys.computeIfAbsent(adjApprPersonDy.getLong("adjapprbill"),
                    key -> new ArrayList<>(10)).add(adjApprPersonDy);
            adjFileIds.add(adjApprPersonDy.getLong("adjfile.id"));
        }
        // Refills the shared maps from this group's file ids before any bill of the group is
        // checked, so the checks read data loaded for this group's type.
        getAuditedCandSetSalApplications(adjFileIds, attributionType);
        for (ExtendedDataEntity dataEntity : extendedDataEntityList) {
            // A bill that fails the country check gets no candidate checks.
            if (validateCountry(dataEntity)) {
                continue;
            }
            Long pkId = dataEntity.getDataEntity().getLong("id");
            if (!MapUtils.isEmpty(pkIdAndAdjApprPersonDys)) {
                List<DynamicObject> billEntryRows = pkIdAndAdjApprPersonDys.get(pkId);
                // A bill with no person rows has nothing to check here; empty bills are covered by
                // checkHasPerson.
                if (billEntryRows == null) {
                    continue;
                }
                checkEmployExistsAndStdBsedInvalid(dataEntity, billEntryRows.toArray(new DynamicObject[0]), true, attributionType);
            }
        }
    }

    /**
     * Runs the in-transit check first. It records flagged file ids in invalidAdjFileIds, and
     * checkItemBsed then skips those files, so a file gets at most the in-transit error, never
     * both errors. Each non-empty joiner becomes one fatal error. Any exception is logged and
     * thrown on, so the bill does not pass unchecked.
     */
    private void checkEmployExistsAndStdBsedInvalid(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData, boolean isList, String attributionType) {
        try {
            Set<Long> invalidAdjFileIds = Sets.newHashSetWithExpectedSize(adjApprPersonData.length);

            //检查人员是否存在正在进行中的候选集异动记录
            Set<StringJoiner> errSjSet = Sets.newLinkedHashSetWithExpectedSize(2);
            errSjSet.add(checkCandidateExists(invalidAdjFileIds, adjApprPersonData, isList));

            //校验项目生效日期是否有效
            errSjSet.add(checkItemBsed(adjApprPersonData, invalidAdjFileIds, isList, attributionType));

            errSjSet.stream().filter(errSj -> errSj.length() > 0).forEach(errSj -> addFatalErrorMessage(dataEntity, errSj.toString()));
        } catch (Exception exception) {
            logger.error("AdjApprovalSaveValidator.checkEmployExistsAndStdBsedInvalid, error info is :", exception);
            throw exception;
        }
    }

    /**
     * Reports files that have candidate-set applications not in status C. Only the first row for
     * each file id is examined. Messages are concatenated with no separator, and each flagged file
     * id is added to the caller's set for checkItemBsed.
     */
    private StringJoiner checkCandidateExists(Set<Long> invalidAdjFileIds, DynamicObject[] adjApprPersonData, boolean isList) {
        logger.info("AdjApprovalSaveValidator.checkCandidateExists, begin to check, invalidAdjFileIds is {}");
        StringJoiner errEmploySj = new StringJoiner("");
        if (adjFileIdAndCandSetSalApplidsInTransitMap == null || adjFileIdAndCandSetSalApplidsInTransitMap.isEmpty()) {
            return errEmploySj;
        }
        Set<Long> existsAdjFileIds = Sets.newHashSetWithExpectedSize(adjApprPersonData.length);
        for (DynamicObject billEntry : adjApprPersonData) {
            long adjFileId = billEntry.getLong("adjfile.id");
            String name = billEntry.getString("name");
            String number = billEntry.getString("number");
            //增加list校验 添加相同的adjFileId 只取第一条数据
            boolean isValid = !existsAdjFileIds.contains(adjFileId);
            if (isValid) {
                existsAdjFileIds.add(adjFileId);
                Set<String> candidateBillNos = adjFileIdAndCandSetSalApplidsInTransitMap.get(adjFileId);
                if (candidateBillNos != null && !candidateBillNos.isEmpty()) {
                    // For example, bill numbers {A1, A2} for one file become "A1,A2" in the
                    // message; the LinkedHashSet keeps their load order.
                    String billNos = String.join(",", candidateBillNos);
                    errEmploySj.add(HCDMErrInfoEnum.ADJ_APPR_BILL_EMPLOYEE_EXISTS_CANDIDATE.getMsg(
                            name, number, billNos));
                    invalidAdjFileIds.add(adjFileId);
                }
            }
        }
        return errEmploySj;
    }

    /**
     * For each entry with a positive item id and an effective date, it finds the latest audited
     * item effective date that is on or after that date and reports both dates. Files flagged by
     * the in-transit check are skipped, and repeatedAdjFileIds limits each file to one message.
     */
    private StringJoiner checkItemBsed(DynamicObject[] adjApprPersonData, Set<Long> invalidAdjFileIds, boolean isList, String attributionType) {
        logger.info("AdjApprovalSaveValidator.checkItemBsed, begin to check, invalidAdjFileIds is {}");
        StringJoiner errEmploySj = new StringJoiner("");
        if (adjFileIdAndCandSetSalApplidsAuditedMap == null || adjFileIdAndCandSetSalApplidsAuditedMap.isEmpty()) {
            return errEmploySj;
        }
        Set<Long> repeatedAdjFileIds = Sets.newLinkedHashSetWithExpectedSize(16);
        for (DynamicObject billEntry : adjApprPersonData) {
            long adjFileId = billEntry.getLong("adjfile.id");
            String fileNumber = billEntry.getString("adjfile.number");
            String name = billEntry.getString("name");
            String number = billEntry.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs =
                    billEntry.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
                long stdItemId = adjApprPersonEntry.getLong("standarditem.id");
                Date stdBsed = adjApprPersonEntry.getDate("salbsed");
                // Entries with a missing or non-positive item id or a null date are ignored, as
                // are files already reported by either check.
                boolean isValid = !invalidAdjFileIds.contains(adjFileId) && stdItemId > 0 && stdBsed != null
                        && !repeatedAdjFileIds.contains(adjFileId);
                if (isValid) {
                    // For decision bills the key is the file id alone, so every item of the file
                    // is compared with all audited item dates of that file. For other bills only
                    // the same file and item pair is compared.
                    String mapKey = getKeyByType(attributionType, adjFileId, stdItemId);
                    List<CandSetSalApplidEntity> candSetSalApplidEntities = adjFileIdAndCandSetSalApplidsAuditedMap.get(mapKey);
                    if (candSetSalApplidEntities == null || candSetSalApplidEntities.size() == 0) {
                        continue;
                    }
                    Date maxSalItemBsed = null;
                    for (CandSetSalApplidEntity candSetSalApplidEntity : candSetSalApplidEntities) {
                        // Only dates on or after the entry date count. For entry date D with
                        // audited dates D-1, D and D+3, D-1 is skipped, then D and D+3 are kept
                        // and the maximum becomes D+3.
                        if (candSetSalApplidEntity.getSalItemBsed() == null
                                || stdBsed.compareTo(candSetSalApplidEntity.getSalItemBsed()) > 0) {
                            continue;
                        }
                        if (maxSalItemBsed == null || maxSalItemBsed.compareTo(candSetSalApplidEntity.getSalItemBsed()) <= 0) {
                            maxSalItemBsed = candSetSalApplidEntity.getSalItemBsed();
                        }
                        // Marking the file here makes the file's later entries fail the isValid
                        // test, even in this same row.
                        repeatedAdjFileIds.add(adjFileId);
                    }
                    if (maxSalItemBsed != null) {
                        String maxSalItemBsedStr = SWCDateTimeUtils.format(maxSalItemBsed,
                                "yyyy-MM-dd");
                        String stdBsedStr = SWCDateTimeUtils.format(stdBsed,
                                "yyyy-MM-dd");
                        errEmploySj.add(HCDMErrInfoEnum.ADJ_APPR_BILL_EMPLOYEE_ITEM_BSED_DATE_ERROR
                                .getMsg(fileNumber, name, number, stdBsedStr, maxSalItemBsedStr));
                    }
                }
            }
        }
        return errEmploySj;
    }

    /**
     * Loads candidate-set applications in statuses A, B, G, D and C for the given files. Status C
     * bills feed the audited map through getStandardItemBsed, and all other statuses feed the
     * in-transit map of bill numbers. A failed load is logged and leaves both fields unchanged.
     */
    private void getAuditedCandSetSalApplications(Set<Long> adjFileIdSet, String attributionType) {
        HashSet<String> statusSet = Sets.newHashSet("A", "B", "G", "D", "C");
        Map<Long, List<DynamicObject>> adjFileIdAndCandSetSalApplidDysMap = new HashMap<>(16);
        try {
            long startTime = System.currentTimeMillis();
            adjFileIdAndCandSetSalApplidDysMap = CommonHcdmBizHelper.getCandSetSalApplidMapByAdjFile(
                    adjFileIdSet, Sets.newHashSet(statusSet));
            logger.info("adj approval save validator validate " +
                            "dec entity get audited candsetsal applications take {}ms",
                    System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            logger.info("get audited candsetsal applications failed", e);
        }
        // 添加数据到内存
        if (MapUtils.isNotEmpty(adjFileIdAndCandSetSalApplidDysMap)) {
            // Both fields are replaced with new maps only when the load returned data, and this
            // happens before getStandardItemBsed writes into the audited map.
            adjFileIdAndCandSetSalApplidsAuditedMap =
                    new LinkedHashMap<>(adjFileIdAndCandSetSalApplidDysMap.size());
            adjFileIdAndCandSetSalApplidsInTransitMap =
                    new HashMap<>(adjFileIdAndCandSetSalApplidDysMap.size());
            for (Map.Entry<Long, List<DynamicObject>> candSetSalApplidEntry : adjFileIdAndCandSetSalApplidDysMap.entrySet()) {
                Long adjFileId = candSetSalApplidEntry.getKey();
                for (DynamicObject candSetSalApplidBillDy : candSetSalApplidEntry.getValue()) {
                    if (!"C".equals(candSetSalApplidBillDy.getString(
                                    "billstatus"))) {
                        adjFileIdAndCandSetSalApplidsInTransitMap.computeIfAbsent(adjFileId,
                                key -> new LinkedHashSet<>(16)).add(candSetSalApplidBillDy.getString("billno"));
                    } else {
                        getStandardItemBsed(adjFileId, candSetSalApplidBillDy, attributionType);
                    }
                }
            }
        }
    }

    /**
     * Adds one CandSetSalApplidEntity to the audited map for each record under candsetsalperson
     * and then persetsalrec, carrying the file id, item id, item effective date and bill number.
     * It needs the audited map to be allocated already. A null itembsed is stored as is, and
     * checkItemBsed ignores it.
     */
    private void getStandardItemBsed(Long adjFileId,
                                     DynamicObject candSetSalApplidBillDy, String attributionType) {
        DynamicObjectCollection candSetSalPersonEntryEntity = candSetSalApplidBillDy
                .getDynamicObjectCollection("candsetsalperson");
        for (DynamicObject candSetSalPersonEntry : candSetSalPersonEntryEntity) {
            DynamicObjectCollection perSetSalRecEntity = candSetSalPersonEntry
                    .getDynamicObjectCollection("persetsalrec");
            for (DynamicObject perSetSalRecDy : perSetSalRecEntity) {
                Long standardItemId = perSetSalRecDy.getLong("standarditem.id");
                Date itemBsed = perSetSalRecDy.getDate("itembsed");
                // Uses the same key function as checkItemBsed, so entries match only when both
                // sides use the same attribution type.
                String mapKey = getKeyByType(attributionType, adjFileId, standardItemId);
                List<CandSetSalApplidEntity> candSetSalApplidEntities = adjFileIdAndCandSetSalApplidsAuditedMap
                        .computeIfAbsent(mapKey, key -> new ArrayList<>(10));
                CandSetSalApplidEntity candSetSalApplidEntity =
                        new CandSetSalApplidEntity(adjFileId, standardItemId, itemBsed,
                                candSetSalApplidBillDy.getString("billno"));
                candSetSalApplidEntities.add(candSetSalApplidEntity);
            }
        }
    }

    /**
     * Decision bills use "101" for file 101; any other type uses "101,7" for file 101 and item 7.
     */
    private String getKeyByType(String attributionType, long adjFileId, long stdItemId) {
        return HRStringUtils.equals(AdjAttributionType.DECATTRTYPE.getCode(), attributionType) ?
                String.valueOf(adjFileId) : adjFileId + "," + stdItemId;
    }

    /**
     * Loads the current bill's person rows with the class-level select list, filtered by the bill
     * id; most protected checks take these rows as input.
     */
    protected DynamicObject[] getAdjApprPersonData(DynamicObject dataEntity) {
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        Long adjBillId = dataEntity.getLong("id");
        adjApprPerQueryParam.setAdjApprBillId(adjBillId);
        return DecAdjApprGridHelper.getAdjApprPersonData(adjApprPerSelectProperties, adjApprPerQueryParam);
    }

    /**
     * For each row, a file with a pending or disabled version yields one error with that version's
     * bsed, and its entries are not checked. Otherwise each dated entry must be later than the
     * file's latest effective date, taken per file for decision bills and per file and item for
     * adjustment bills. Identical messages are reported once.
     */
    protected void checkEffectiveDate(ExtendedDataEntity extendedDataEntity,
                                      DynamicObject[] adjApprPersonData, String attributionType) {
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        //校验 档案：新版本生效日期是否晚于最大生效日期
        Set<Long> dbAdjFileIdSet = Arrays.stream(adjApprPersonData)
                .map(item -> item.getLong("adjfile.id"))
                .collect(Collectors.toSet());
        Map<Long, DynamicObject> disableVersionFileMap = adjFileApplicationService
                .queryAdjFileVersionsByWaiteffectAndDisable(dbAdjFileIdSet);
        Map<Long, AdjFileMaxDateEntity> maxBsedOfFile = null;
        //调薪获取项目生效日期
        Map<Long, Map<Long, AdjFileMaxDateEntity>> maxBsedOfFileForAdjBill = null;
        String decType = AdjAttributionType.DECATTRTYPE.getCode();
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            maxBsedOfFile = adjFileApplicationService.getMaxBsedOfFileForDecBill(dbAdjFileIdSet);
        } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
            // Only adjustment bills need the per-item maxima, so the file-to-items map is built
            // only in that branch.
            Map<Long, Set<Long>> fileItemIdMap = getFileItemMap(adjApprPersonData);
            maxBsedOfFileForAdjBill = adjFileApplicationService.getMaxBsedOfFileForAdjBill(fileItemIdMap);
        }
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            Long adjFileId = adjPersonDyObj.getLong("adjfile.id");
            String number = adjPersonDyObj.getString("number");
            DynamicObject disableFileDyObj = disableVersionFileMap.get(adjFileId);
            if (!Objects.isNull(disableFileDyObj)) {
                Date disableBsed = disableFileDyObj.getDate("bsed");
                errorMessageList.add(String.format(Locale.ROOT, SalaryAdjFileConstants.ADJFILE_VALIDATE_MESSAGE.loadKDString()
                        , number, SWCDateTimeUtils.formatDate(disableBsed),
                        AdjAttributionType.getByCode(attributionType).getDisplayName()));
            } else {
                DynamicObjectCollection adjApprPersonEntryDyObjs =
                        adjPersonDyObj.getDynamicObjectCollection("entryentity");
                for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                    Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                    if (entBsed == null) {
                        continue;
                    }
                    Long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                    AdjFileMaxDateEntity adjFileMaxDateEntity = null;
                    // For attribution types other than decision and adjustment no maximum is
                    // loaded, so those entries are skipped below.
                    if (maxBsedOfFile != null && decType.equals(attributionType)) {
                        adjFileMaxDateEntity = maxBsedOfFile.get(adjFileId);
                    } else if (maxBsedOfFileForAdjBill != null && AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                        Map<Long, AdjFileMaxDateEntity> adjFileToItemMaxDateEntityMap = maxBsedOfFileForAdjBill.get(adjFileId);
                        if (adjFileToItemMaxDateEntityMap != null) {
                            adjFileMaxDateEntity = adjFileToItemMaxDateEntityMap.get(stdItemId);
                        }
                    }
                    if (adjFileMaxDateEntity == null) {
                        continue;
                    }
                    Date maxBsed = adjFileMaxDateEntity.getDate();
                    SalaryAdjFilePartEnum salaryType = adjFileMaxDateEntity.getAdjFilePart();
                    // Equal dates fail too. An entry dated on the latest effective date must be
                    // moved to a later date.
                    if (entBsed.compareTo(maxBsed) <= 0) {
                        String formatEntBsed = SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd");
                        String formatMaxBsed = SWCDateTimeUtils.format(maxBsed, "yyyy-MM-dd");
                        // When the latest date comes from the file's base info part, the message
                        // names the file's re-effective date with decision or adjustment wording.
                        // Any other part gets the message comparing against the previous effective
                        // date.
                        if (SalaryAdjFilePartEnum.baseInfo.getEntityId().equals(salaryType.getEntityId())) {
                            if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                                errorMessageList.add(String.format(Locale.ROOT, ResManager.loadKDString("工号%1$s"
                                        + "：调薪生效日期需在档案的再生效日期之后（%2$s）。", "DecAdjApprBaseValidator_9"
                                        , "swc-hcdm-opplugin", new Object[0]), number, formatMaxBsed));
                            } else {
                                errorMessageList.add(String.format(Locale.ROOT, ResManager.loadKDString("工号%1$s"
                                        + "：定薪生效日期需在档案的再生效日期之后（%2$s）。", "DecAdjApprBaseValidator_10"
                                        , "swc-hcdm-opplugin", new Object[0]), number, formatMaxBsed));
                            }
                        } else {
                            errorMessageList.add(String.format(Locale.ROOT, ResManager
                                            .loadKDString("工号（%1$s）：定调薪生效日期（%2$s）必须大于上一次定调薪生效日期（%3$s）。",
                                                    "DecAdjApprBaseValidator_11", "swc-hcdm-opplugin", new Object[0]),
                                    number, formatEntBsed, formatMaxBsed));
                        }

                    }
                }
            }
        }
        // Collapses repeats. For example, two decision entries of one file, both dated on the
        // file's maximum, produce the same text, and only one error is added.
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(extendedDataEntity, errorMsg));
    }

    /**
     * Reports each standard item that appears more than once in one file's entries. Rows must
     * carry distinct file ids, because Collectors.toMap without a merge function throws
     * IllegalStateException on a repeated key.
     */
    protected void checkStandardItemRepeat(ExtendedDataEntity extendedDataEntity,
                                           DynamicObject[] adjApprPersonData) {
        Map<Long, DynamicObject> adjFileMap = Arrays.stream(adjApprPersonData)
                .collect(Collectors.toMap(o -> o.getLong("adjfile.id"), Function.identity()));
        Map<Object, DynamicObject> fileObjMap = BusinessDataServiceHelper
                .loadFromCache(adjFileMap.keySet().toArray(), "hcdm_adjfileinfo");
        Set<Long> stdItemSet = new HashSet<>(16);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            DynamicObjectCollection adjApprPersonEntryDyObjs =
                    adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                stdItemSet.add(stdItemId);
            }
        }
        Map<Object, DynamicObject> stdItemObjMap = BusinessDataServiceHelper
                .loadFromCache(stdItemSet.toArray(),
                        "hsbs_standarditem");
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        for (Map.Entry<Long, DynamicObject> entry : adjFileMap.entrySet()) {
            DynamicObject adjFileObj = fileObjMap.get(entry.getKey());
            String adjFileNumber = adjFileObj.getString("number");
            DynamicObject entryValue = entry.getValue();
            DynamicObjectCollection adjPersonEntryDyObjs =
                    entryValue.getDynamicObjectCollection("entryentity");
            // Groups a file's entries by item id. For example, items 7, 7 and 9 give groups of
            // size 2 and 1, so only item 7 is reported.
            Map<Long, List<DynamicObject>> stdItemIdToDyObjMap =
                    adjPersonEntryDyObjs.stream().
                            collect(Collectors.groupingBy(item -> item.getLong("standarditem.id")));
            for (Map.Entry<Long, List<DynamicObject>> stdItemIdToDyObjEntry : stdItemIdToDyObjMap.entrySet()) {
                Long stdItemId = stdItemIdToDyObjEntry.getKey();
                DynamicObject stdItemObj = stdItemObjMap.get(stdItemId);
                String stdItemName = stdItemObj.getString("name");
                if (stdItemIdToDyObjEntry.getValue().size() > 1) {
                    String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("档案%1$s:定调薪项目%2$s重复，请调整。",
                            "DecAdjApprBaseValidator_12", "swc-hcdm-opplugin", new Object[0]),
                            adjFileNumber, stdItemName);
                    errorMessageList.add(errorMsg);
                }
            }
        }
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(extendedDataEntity, errorMsg));
    }

    /**
     * Builds file id to the set of its positive item ids for the per-item maximum lookup. Rows
     * with a non-positive file id or with no entries are left out. A file whose entries all have
     * non-positive item ids still gets an empty set.
     */
    private static Map<Long, Set<Long>> getFileItemMap(DynamicObject[] adjApprPersonData) {
        Map<Long, Set<Long>> fileToItemMap = new HashMap<>(adjApprPersonData.length);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            long fileId = adjPersonDyObj.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs =
                    adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                long itemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                if (fileId > 0) {
                    Set<Long> itemIdList = fileToItemMap.computeIfAbsent(fileId, value -> Sets.newHashSet());
                    if (itemId > 0) {
                        itemIdList.add(itemId);
                    }
                }
            }
        }
        return fileToItemMap;
    }
}
