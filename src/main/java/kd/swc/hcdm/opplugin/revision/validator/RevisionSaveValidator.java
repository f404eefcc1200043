/*
 * Checks the entry rows of salary revision documents before they are saved, and adds a fatal error
 * message to each data entity that breaks a rule. validate() first collects ids from the
 * "revisionentry" rows of every entity. It runs each batch query once, through
 * DecAdjRecordRevisionHelper and AdjFileApplicationService, and then loops over the entities,
 * calling private checks that read those shared maps. When the "type" option is "addnew", three
 * extra checks run first: file status, mixed reason types and effective date. A failure there ends
 * validation at once. Later stages also return when the shared flag is set after their loop. The
 * same option picks the operation word used in messages.
 */
package kd.swc.hcdm.opplugin.revision.validator;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;
import kd.swc.hcdm.common.entity.adjfile.AdjFileMaxDateEntity;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.util.MultiLangHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 数据保存前的校验
 */
public class RevisionSaveValidator extends AbstractValidator {

    private final static Log logger = LogFactory.getLog(RevisionSaveValidator.class);
    /**
     * 定调薪档案、生效失效台账领域模型
     */
    private final AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * Runs the checks in a fixed order. Each batch lookup is built from the rows of all entities
     * before the loop that uses it, so there is one query per stage rather than one per row.
     * Checks that return a boolean feed the shared isFail flag, which can end the method early.
     * checkAdminOrg, checkCalcType, checkOnBoardOtherBills and validateGradeAndRank return
     * nothing, so all of them run for every entity once the method gets that far.
     */
    @Override
    public void validate() {
        // With no data entities there is nothing to check, and none of the batch queries run.
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (ArrayUtils.isEmpty(dataEntities)) {
            return;
        }
        // The default is an empty string, so a missing option is handled like any value other than
        // "addnew": the add-only checks are skipped.
        String type = this.getOption().getVariableValue("type", "");
        // Unwraps each ExtendedDataEntity into its DynamicObject once, so the stream pipelines
        // below can walk the rows of all entities together.
        List<DynamicObject> dynamicObjects = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        // The set collapses duplicate business ids, so a file used on several rows is looked up
        // once. It feeds both the addnew file map and the disabled-version query.
        Set<Long> salaryAdjFileBoidSet = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("salaryadjfile_r.boid"))
                .collect(Collectors.toSet());

        // One flag is shared across the stages. It is reassigned by each check, and it decides the
        // early returns after the addnew loop and after the two loops that follow.
        boolean isFail = false;
        // 1. 新增动作时，需要判断主表的单据状态是「已审核」或者已失效
        if ("addnew".equals(type)) {
            //定调薪档案Map
            Map<Long, DynamicObject> adjFileMap = DecAdjRecordRevisionHelper.getAdjFilesByBoIds(salaryAdjFileBoidSet);
            // The three checks must stay in this order. validateEffectiveDate reads the reason
            // type from the first row only, and that is correct only because
            // validateSalaryAdjRsnType has already rejected entities that mix the fixed-salary and
            // adjustment types.
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // 校验定调薪档案的状态
                isFail = validateAdjFileStatus(adjFileMap, dataEntity);
                if (isFail) {
                    // A failed status check skips the reason and date checks for this entity and
                    // stops the loop, so later entities are not checked either.
                    break;
                }
                // 校验当前分录中所使用的定调薪原因是否都是同一种类型的
                isFail = validateSalaryAdjRsnType(dataEntity);
                if (isFail) {
                    break;
                }
                // 校验当前分录行生效日期基于档案本身是否有效
                isFail = validateEffectiveDate(dataEntity);
                if (isFail) {
                    break;
                }
            }
            // Any add-only failure ends validation here, so no scheme, permission or onboarding
            // messages are added on top.
            if (isFail) {
                return;
            }
        }

        // Collects the scheme version id of every row across all entities. Rows without a scheme
        // add one placeholder value to the set, since getLong returns a number.
        Set<Long> stdScmVIdSet = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("stdscm_p.id"))
                .collect(Collectors.toSet());
        // Scheme versions are loaded once here, keyed by version id. validateStandardItemAndStdScm
        // then reads them without querying again.
        Map<Long, DynamicObject> stdScmMap = DecAdjRecordRevisionHelper.getStdScmMapByVidSet(stdScmVIdSet);
        // Each call adds its own messages for its entity.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 所属薪酬方案和工资项一致性验证
            isFail = validateStandardItemAndStdScm(dataEntity, stdScmMap);
        }
        // Stops before the disabled-version and permission stages when the flag is set after the
        // scheme check loop.
        if (isFail) {
            return;
        }

        // Loads the disabled versions for the collected files, keyed by file id, as read row by
        // row in validateBsledAndDisableVersionFileBsed.
        Map<Long, List<DynamicObject>> disableVersionFileMap = adjFileApplicationService.queryAdjFileDisableVersions(salaryAdjFileBoidSet);

        // Reads each entity's rows here and passes them in, so the check does not fetch the
        // collection itself.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
            isFail = validateBsledAndDisableVersionFileBsed(dataEntity, entryDys, disableVersionFileMap);
        }
        // Stops before the permission, calc type, onboarding and grade checks when the flag is set
        // after the overlap loop.
        if (isFail) {
            return;
        }
        // 3. 从 1. 获取到的定调薪档案，获取到每个档案的最新初始化版本信息和变动记录
        Map<String, List<DynamicObject>> influencedHisData = adjFileApplicationService.getInfluencedHisDataByFileBoidAndItemId(dynamicObjects);
        // 是否有经办数据授权
        Set<Long> adminOrgSet = SWCPermissionServiceHelper.getAdminOrgSetByPermItem("0VO5EV13=I9W",
                "hcdm_salaryadjrecordquery", "47156aff000000ac", "hcdm_decadjrelperson.assoadminorg");
        // Logs the permitted admin organizations. In checkAdminOrg an empty set means no
        // organization is compared, so no permission error can arise.
        logger.info("RevisionSaveValidator adminOrgSet is {}", adminOrgSet);
        // 雇员变动记录Map
        List<DynamicObject> recordDyList = influencedHisData.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        // Logs only the ids of the history records, which keeps the log line short.
        logger.info("RevisionSaveValidator recordDyList id list is {}", recordDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // The person info map is read in checkAdminOrg by the relpersonid of each history record.
        Map<Long, DynamicObject> decAdjPersonInfoMap = DecAdjRecordRevisionHelper.getDecAdjPersonInfoByRecord(recordDyList);
        // Logs the keys only when some person info was found.
        if (!CollectionUtils.isEmpty(decAdjPersonInfoMap)) {
            logger.info("RevisionSaveValidator decAdjPersonInfoMap key is {}", decAdjPersonInfoMap.keySet());
        }
        // Both checks only add messages and return nothing, so every entity is checked even after
        // an earlier one fails.
        for (ExtendedDataEntity dataEntity : dataEntities) {

            //当前登录人经办范围的数据权限校验：个人基本信息中关联档案的行政组织是否在当前经办范围内
            checkAdminOrg(adminOrgSet, decAdjPersonInfoMap, influencedHisData, dataEntity);

            // 5. 校验调薪方式必录
            checkCalcType(dataEntity);

        }

        // The employment ids of the rows of all entities, de-duplicated before the three onboarding
        // queries.
        Set<Long> depEmpIds = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("depemp_p.id"))
                .collect(Collectors.toSet());
        //校验入职数据
        Map<String, List<String>> invalidAdjApprBillMap = DecAdjRecordRevisionHelper.getInvalidAdjApprBillMapByDepEmpId(depEmpIds);
        Map<String, List<String>> invalidAdjRecordMap = DecAdjRecordRevisionHelper.getInvalidAdjRecordMapByDepEmpId(depEmpIds);
        Map<String, List<String>> invalidCandSetSalApplMap = DecAdjRecordRevisionHelper.getInvalidCandSetSalApplMapByDepEmpId(depEmpIds);
        // Built from the rows of all entities. checkItemUseRank reads it for each row to decide
        // whether the rank field is required.
        Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjRecordRevisionHelper.getItemUseRankFlag(dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream()).collect(Collectors.toList()));
        // Runs the onboarding conflict check and the grade and rank check for every entity.
        // Neither stops the loop.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 校验当前分录行是否与当前任职雇佣入职的期间冲突
            checkOnBoardOtherBills(invalidAdjApprBillMap, invalidAdjRecordMap, invalidCandSetSalApplMap, dataEntity);

            // 8.职等和职级都必录.
            validateGradeAndRank(dataEntity, itemUseRankFlag);
        }
    }

    /**
     * A calc type is required only on rows whose reason attribution type equals the ADJATTRTYPE
     * code. Fixed-salary rows, and rows with no reason, are not checked here.
     */
    private void checkCalcType(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            String adjType = entryDy.getString("salaryadjrsn_r.attributiontype");
            String calcType = entryDy.getString("calctype_r");
            int seq = entryDy.getInt("seq");
            // Strings.isNullOrEmpty treats a missing value and an empty string alike. For example,
            // an adjustment row with seq 3 and no calc type gets a message formatted with 3.
            if (AdjAttributionType.ADJATTRTYPE.getCode().equals(adjType) && Strings.isNullOrEmpty(calcType)) {
                // The resource text uses the positional placeholder %1$s, so it is filled with
                // String.format under Locale.ROOT rather than with MessageFormat.
                String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("请填写第%1$s行：“调薪方式”。", "RevisionSaveValidator_17", "swc-hcdm-opplugin", new Object[0]), seq);
                addFatalErrorMessage(dataEntity, errorMsg);
            }
        }
    }


    /**
     * 校验当前分录行生效日期基于档案本身是否有效
     *
     * @param dataEntity
     * @param entryDys
     * @param disableVersionFileMap
     * @return 返回是否校验不通过 return true表示不通过，反之通过
     */
    private boolean validateBsledAndDisableVersionFileBsed(ExtendedDataEntity dataEntity, DynamicObjectCollection entryDys, Map<Long, List<DynamicObject>> disableVersionFileMap) {
        // Set only by an overlap with a disabled version. The date-required message below does not
        // change it.
        boolean fail = false;
        for (DynamicObject entryDy : entryDys) {
            // The row's file id is the key into the disabled-version map. Rows whose file has no
            // disabled versions are skipped by the check that follows.
            long adjFileBoid = entryDy.getLong("salaryadjfile_r.id");
            List<DynamicObject> disableVersions = disableVersionFileMap.get(adjFileBoid);
            if (CollectionUtils.isEmpty(disableVersions)) {
                continue;
            }
            // Logs the file id together with the ids of its disabled versions.
            logger.info("validateBsledAndDisableVersionFileBsed adjFileBoid is [{}], disableVersions ids is [{}]", adjFileBoid,
                disableVersions.stream()
                    .map(dy -> dy.getLong("id"))
                    .collect(Collectors.toList()));
            // Every disabled version of the row's file is compared with the row's date range.
            for (DynamicObject disableVersionDy : disableVersions) {
                Date disableVersionBsed = disableVersionDy.getDate("bsed");
                Date disableVersionBsled = disableVersionDy.getDate("bsled");

                // The row's start and end dates are read inside the version loop, so the check
                // below runs once for each disabled version.
                Date mBsed = entryDy.getDate("bsed_r");
                Date mBsled = entryDy.getDate("bsled_r");

                // 首先对日期必录而且与生效日期进行校验
                if (Objects.isNull(mBsed) || Objects.isNull(mBsled) || mBsled.compareTo(mBsed) < 0) {
                    // Missing dates, or an end before the start, add this message and move to the
                    // next version. The message can therefore repeat once per disabled version,
                    // and fail stays unchanged.
                    String msg = ResManager.loadKDString("第{0}行：请填写正确的生失效日期，且生效日期要早于失效日期。",
                        "RevisionSaveValidator_01", "swc-hcdm-opplugin",
                        new Object[] {entryDy.getInt("seq")});
                    this.addFatalErrorMessage(dataEntity, msg);
                    continue;
                }

                // 分录行的生失效日期区间与档案失效版本的日期区间有交叉时报错
                if (mBsled.compareTo(disableVersionBsed) >= 0 && disableVersionBsled.compareTo(mBsed) >= 0) {
                    String number = entryDy.getString("empnumber_p");
                    // Only the start of the disabled version appears in the message, formatted as
                    // year-month-day.
                    String formatDisableVersionBsed = SWCDateTimeUtils.format(disableVersionBsed, "yyyy-MM-dd");
                    String errorMsg = ResManager.loadKDString("工号{0}：定调薪档案在{1}失效，无法在档案失效日期范围内进行{2}。",
                        "RevisionSaveValidator_20", "swc-hcdm-opplugin",
                        new Object[] {number, formatDisableVersionBsed, this.getOperateName()});
                    addFatalErrorMessage(dataEntity, errorMsg);
                    fail = true;
                    // One overlap message per row is enough, so the remaining versions of this row
                    // are skipped. The outer loop still checks the other rows.
                    break;
                }
            }
        }
        return fail;
    }

    // 【职等和职级】口径：所属薪酬管理中，该工资项存在【等级薪级关联设置】参数启用时，需勾选【职等】和【职级】，否则只勾选职等
    private void validateGradeAndRank(ExtendedDataEntity dataEntity, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        // Works row by row and adds messages without stopping, so several rows, and both the grade
        // and rank messages, can be reported in one save.
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            String adjType = entryDy.getString("salaryadjrsn_r.attributiontype");
            DynamicObject salaryStdDyObj = entryDy.getDynamicObject("salarystd_r");
            // 获取工资项对象
            DynamicObject stdItemDyObj = entryDy.getDynamicObject("standarditem_r");
            String salaryToGradeAndRankRel = entryDy.getString("salargrel_r");
            String itemName = entryDy.getString("standarditem_r.name");
            // The message is built for every row, but it is added only when the standard table
            // match failed.
            String stdTableErrorMsg = ResManager.loadKDString("{0}未匹配到符合条件的薪酬标准表，请核实后再添加。",
                "RevisionSaveValidator_13", "swc-hcdm-opplugin", new Object[] {itemName});
            // 未匹配到对应的薪酬标准表
            if (stdItemDyObj != null && salaryStdDyObj != null && StringUtils.isEmpty(salaryToGradeAndRankRel)) {
                // An item and a salary standard are both set, but the relation field is empty.
                // That is treated as no matching standard table, and the grade and rank checks are
                // skipped for the row.
                addFatalErrorMessage(dataEntity, stdTableErrorMsg);
                continue;
                // 没有薪酬标准表就无需后续校验，只有选择了薪酬标准表之后才能判断对应工资项是否启用关联设置
            } else if (Objects.isNull(salaryStdDyObj)) {
                // Without a salary standard, it cannot be decided whether the item needs grade and
                // rank, so the row is skipped.
                continue;
            }
            // 关联设置结果为{等级}，则只填写了职等即可
            int seq = entryDy.getInt("seq");
            // Grade and rank are checked only when this flag is the string "1". Any other value,
            // including empty, skips the row.
            String isMatchGradeRank = entryDy.getString("ismatchgraderank");
            if (SWCStringUtils.equals("1", isMatchGradeRank)) {
                DynamicObject gradeDyObj = entryDy.getDynamicObject("grade_r");
                DynamicObject rankDyObj = entryDy.getDynamicObject("rank_r");
                String calcType = entryDy.getString("calctype_r");
                // Decides whether rank is required besides grade, using the per-item flags loaded
                // in validate().
                boolean isUseRank = DecAdjRecordRevisionHelper.checkItemUseRank(entryDy, itemUseRankFlag);
                String gradeErrorMsg = String.format(Locale.ROOT, ResManager.loadKDString("请填写第%1$s行：“薪等”。", "RevisionSaveValidator_14",
                    "swc-hcdm-opplugin", new Object[0]), seq);
                String rankErrorMsg = String.format(Locale.ROOT, ResManager.loadKDString("请填写第%1$s行：“薪档”。", "RevisionSaveValidator_15",
                    "swc-hcdm-opplugin", new Object[0]), seq);
                // Grade is required for fixed-salary rows, and for adjustment rows whose calc type
                // is GRADE_RANK. For example, an adjustment row with another calc type needs
                // neither field.
                if (AdjAttributionType.DECATTRTYPE.getCode().equals(adjType)
                    || (AdjAttributionType.ADJATTRTYPE.getCode().equals(adjType) && CalcType.GRADE_RANK.getCode().equals(calcType))) {
                    if (gradeDyObj == null) {
                        addFatalErrorMessage(dataEntity, gradeErrorMsg);
                    }
                    // Rank is required only where grade is required and the item uses rank. Both
                    // messages can be added for the same row.
                    if (rankDyObj == null && isUseRank) {
                        addFatalErrorMessage(dataEntity, rankErrorMsg);
                    }
                }
            }

        }
    }

    /**
     * 当前登录人经办范围的数据权限校验：个人基本信息中关联档案的行政组织是否在当前经办范围内
     *
     * @param adminOrgSet
     * @param decAdjPersonInfoMap
     * @param influencedHisData
     * @param dataEntity
     */
    private void checkAdminOrg(Set<Long> adminOrgSet, Map<Long, DynamicObject> decAdjPersonInfoMap,
                               Map<String, List<DynamicObject>> influencedHisData, ExtendedDataEntity dataEntity) {
        // With no history data at all, nothing needs a permission check.
        if (CollectionUtils.isEmpty(influencedHisData)) {
            return;
        }
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            long fileBoid = entryDy.getLong("salaryadjfile_r.boid");
            long itemId = entryDy.getLong("standarditem_r.id");
            // The key joins the two ids as decimal strings with no separator. For example, file 12
            // with item 345 gives "12345".
            String key = String.valueOf(fileBoid) + String.valueOf(itemId);
            List<DynamicObject> influencedHisDataList = influencedHisData.get(key);
            // 档案没数据，不需要校验数据权限
            if (CollectionUtils.isEmpty(influencedHisDataList)) {
                // A file and item pair with no history records needs no permission check.
                continue;
            }
            logger.info("RevisionSaveValidator influencedHisDataList is not empty");
            for (DynamicObject influencedRecordData : influencedHisDataList) {
                long relPersonId = influencedRecordData.getLong("relpersonid");
                logger.info("RevisionSaveValidator checkAdminOrg relPersonId is {}", relPersonId);
                // Records with no related person (id 0), or an empty person map, cannot be matched
                // to an organization and are skipped.
                if (relPersonId == 0 || CollectionUtils.isEmpty(decAdjPersonInfoMap)) {
                    continue;
                }
                DynamicObject decAdjPersonInfo = decAdjPersonInfoMap.get(relPersonId);
                if (Objects.isNull(decAdjPersonInfo)) {
                    continue;
                }
                logger.info("RevisionSaveValidator decAdjPersonInfo is not empty");
                long assoAdminOrgId = decAdjPersonInfo.getLong("assoadminorg.id");
                logger.info("RevisionSaveValidator assoAdminOrgId is {}", assoAdminOrgId);
                logger.info("RevisionSaveValidator adminOrgSet is {}", adminOrgSet);
                // An empty permitted set adds no error. Otherwise the person's associated
                // organization must be in the set.
                if (!CollectionUtils.isEmpty(adminOrgSet) && !adminOrgSet.contains(assoAdminOrgId)) {
                    String msg = ResManager.loadKDString("{0}（{1}）：暂无{2}行政组织的权限，不允许{3}。",
                        "RevisionSaveValidator_0", "swc-hcdm-opplugin",
                        new Object[] {entryDy.getString("personname_p"), entryDy.getString("empnumber_p"),
                            decAdjPersonInfo.getString("assoadminorg.name"), this.getOperateName()});
                    this.addFatalErrorMessage(dataEntity, msg);
                    // One permission message per row is enough, so the remaining history records
                    // of this row are skipped.
                    break;
                }
            }
        }
    }

    /**
     * @Description: 参数type为addnew时为新增定调薪数据，否则为修正
     */
    private String getOperateName() {
        // Reads the same option as validate() on each call. Only "addnew" selects the add word;
        // any other value, including the empty default, selects the correction word.
        String type = this.getOption().getVariableValue("type", "");
        String operateName;
        if ("addnew".equals(type)) {
            operateName = ResManager.loadKDString("新增", "RevisionSaveValidator_07", "swc-hcdm-opplugin", new Object[0]);
        } else {
            operateName = ResManager.loadKDString("修正", "RevisionSaveValidator_08", "swc-hcdm-opplugin", new Object[0]);
        }
        return operateName;
    }


    //入职相关数据检查
    private void checkOnBoardOtherBills(Map<String, List<String>> invalidAdjApprBillMap,
                                        Map<String, List<String>> invalidAdjRecordMap,
                                        Map<String, List<String>> invalidCandSetSalApplMap,
                                        ExtendedDataEntity dataEntity) {
        // Every row is checked, and each conflicting row adds its own message, so one entity can
        // get several.
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");

        for (DynamicObject entryDy : entryEntity) {
            // 当前分录行的生效日期和失效日期与当前已存在的定调薪雇员变动记录中的生效日期和失效日期相等的就不校验了
            Date mBsed = entryDy.getDate("bsed_r");
            Date mBsled = entryDy.getDate("bsled_r");
            DynamicObject salaryAdjRsn = entryDy.getDynamicObject("salaryadjrsn_r");
            // 必录校验前置, 没填写先全量校验
            if (SWCObjectUtils.isEmpty(salaryAdjRsn)) {
                String msg = ResManager.loadKDString("请按要求填写“定调薪类型”。",
                    "RevisionSaveValidator_06", "swc-hcdm-opplugin", new Object[0]);
                this.addFatalErrorMessage(dataEntity, msg);
                continue;
            }

            // A row whose dates equal those of its own existing record (the same instant, and a
            // missing date equals only a missing date) is not checked for conflicts.
            DynamicObject thisRecord = entryDy.getDynamicObject("thisrecord");
            if (thisRecord != null
                && Objects.equals(thisRecord.getDate("bsed"), mBsed)
                && Objects.equals(thisRecord.getDate("bsled"), mBsled)) {
                continue;
            }

            long depEmpId = entryDy.getLong("depemp_p.id");
            long itemId = entryDy.getLong("standarditem_r.id");
            // Same key format as in validate(): the employment id followed by the item id, with no
            // separator.
            String key = String.valueOf(depEmpId) + String.valueOf(itemId);

            //候选人定薪申请单
            List<String> invalidCandSetSalApplList = CollectionUtils.isEmpty(invalidCandSetSalApplMap) ? Lists.newArrayList() : invalidCandSetSalApplMap.get(key);
            //员工定调薪申请单
            List<String> invalidAdjApprBillList = CollectionUtils.isEmpty(invalidAdjApprBillMap) ? Lists.newArrayList() : invalidAdjApprBillMap.get(key);
            //初始化
            List<String> invalidAdjRecordList = CollectionUtils.isEmpty(invalidAdjRecordMap) ? Lists.newArrayList() : invalidAdjRecordMap.get(key);

            // Each of the three lookups adds one part only when its list is non-empty. A null from
            // a map that has no entry for the key counts as empty here too.
            String candApprErrorMsg = "";
            if (!CollectionUtils.isEmpty(invalidCandSetSalApplList)) {
                candApprErrorMsg = ResManager.loadKDString("候选人定薪申请单（单据编号：{0}）",
                    "RevisionSaveValidator_02", "swc-hcdm-opplugin",
                    new Object[] {String.join(MultiLangHelper.getMultiLangCommaDelimiter(), invalidCandSetSalApplList)});
            }
            // The bill numbers are joined with the multi-language comma delimiter.
            String adjApprErrorMsg = "";
            if (!CollectionUtils.isEmpty(invalidAdjApprBillList)) {
                adjApprErrorMsg = ResManager.loadKDString("员工定调薪申请单（单据编号：{0}）",
                    "RevisionSaveValidator_03", "swc-hcdm-opplugin",
                    new Object[] {String.join(MultiLangHelper.getMultiLangCommaDelimiter(), invalidAdjApprBillList)});
            }
            // The initialization part names no bill numbers; only the presence of the list
            // matters.
            String adjRecordErrorMsg = "";
            if (!CollectionUtils.isEmpty(invalidAdjRecordList)) {
                adjRecordErrorMsg = ResManager.loadKDString("初始化",
                    "RevisionSaveValidator_04", "swc-hcdm-opplugin", new Object[0]);
            }
            // Collects the non-empty parts in a fixed order: candidate bills, then employee bills,
            // then initialization.
            List<String> allBillErrorMsgList = Lists.newArrayList();
            if (!Strings.isNullOrEmpty(candApprErrorMsg)) {
                allBillErrorMsgList.add(candApprErrorMsg);
            }
            if (!Strings.isNullOrEmpty(adjApprErrorMsg)) {
                allBillErrorMsgList.add(adjApprErrorMsg);
            }
            if (!Strings.isNullOrEmpty(adjRecordErrorMsg)) {
                allBillErrorMsgList.add(adjRecordErrorMsg);
            }
            // The parts are joined with "/". For example, a candidate bill and an initialization
            // both present yield one message naming both, separated by "/".
            if (!allBillErrorMsgList.isEmpty()) {
                String msg = ResManager.loadKDString("{0}（{1}）：存在正在进行中的{2}，无法进行定调薪数据{3}。",
                    "RevisionSaveValidator_05", "swc-hcdm-opplugin",
                    new Object[] {entryDy.getString("personname_p"), entryDy.getString("empnumber_p"),
                        String.join("/", allBillErrorMsgList), this.getOperateName()});
                this.addFatalErrorMessage(dataEntity, msg);
            }
        }
    }

    // 所属薪酬方案和工资项一致性验证
    private boolean validateStandardItemAndStdScm(ExtendedDataEntity dataEntity,
                                                  Map<Long, DynamicObject> stdScmMap) {
        // Set whenever any row fails. Checking carries on with the remaining rows, so all
        // mismatches are reported together.
        boolean fail = false;
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)) {
            return fail;
        }
        for (DynamicObject entryDy : entryDys) {
            Long stdScmVid = entryDy.getLong("stdscm_p.id");
            Long stdItemId = entryDy.getLong("standarditem_r.id");
            long salaryStructureId = entryDy.getLong("salaystructure_p.id");
            // A row whose scheme version is not in the map is not checked at all.
            DynamicObject stdScmDy = stdScmMap.get(stdScmVid);

            if (Objects.nonNull(stdScmDy)) {
                // The structure check applies only when the scheme lists structures. An empty list
                // goes straight to the item check.
                DynamicObjectCollection salaryStructureDys = stdScmDy.getDynamicObjectCollection("salaystructure");
                if (!CollectionUtils.isEmpty(salaryStructureDys)) {
                    Set<Long> salaryStructureDyIds =
                        salaryStructureDys.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
                    if (!salaryStructureDyIds.contains(salaryStructureId)) {
                        String msg = ResManager.loadKDString("第{0}行：{1}薪酬体系中未包含{2}，导致无法匹配相关信息，请先在薪酬体系中设置。",
                            "RevisionSaveValidator_21", "swc-hcdm-opplugin",
                            new Object[] {entryDy.getInt("seq"), stdScmDy.getString("name"), entryDy.getString("salaystructure_p.name")});
                        this.addFatalErrorMessage(dataEntity, msg);
                        fail = true;
                        // A structure that is not in the scheme makes the item check meaningless,
                        // so it is skipped for this row.
                        continue;
                    }
                }
                // Only scheme entries for the row's own structure count. An item that the scheme
                // has under another structure still fails.
                DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
                Set<Long> standardItemIdSet = entryEntity.stream()
                    .filter(entry -> entry.getLong("salstructurent.id") == salaryStructureId)
                    .map(dy -> dy.getLong("standarditem.id"))
                    .collect(Collectors.toSet());
                // The boxed row item id is compared by equals against the boxed Longs in the set.
                if (!standardItemIdSet.contains(stdItemId)) {
                    String msg = ResManager.loadKDString("第{0}行：{1}薪酬体系中未包含{2}，导致无法匹配相关信息，请先在薪酬结构和薪酬体系中设置。",
                        "RevisionSaveValidator_19", "swc-hcdm-opplugin",
                        new Object[] {entryDy.getInt("seq"), stdScmDy.getString("name"), entryDy.getString("standarditem_r.name")});
                    this.addFatalErrorMessage(dataEntity, msg);
                    fail = true;
                }
            }
        }
        return fail;
    }

    /**
     * <p>
     * 校验当前分录中所使用的定调薪原因是否都是同一种类型的,即不能同时出现为定薪和调薪
     *
     * </p>
     *
     * @param dataEntity 进行校验的业务数据包
     * @return 返回是否校验不通过 return true表示不通过，反之通过
     */
    private boolean validateSalaryAdjRsnType(ExtendedDataEntity dataEntity) {
        // Returns true only when one entity mixes the two types. An empty entry collection passes.
        boolean fail = false;
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)) {
            return fail;
        }

        // Sized to the row count, since at most every row can land in one list.
        List<String> decTypeRowIndexList = Lists.newArrayListWithExpectedSize(entryDys.size());
        List<String> adjTypeRowIndexList = Lists.newArrayListWithExpectedSize(entryDys.size());

        for (DynamicObject entryDy : entryDys) {
            String salaryAdjRsnType = entryDy.getString("salaryadjrsn_r.attributiontype");
            // 通过则分别存入定薪行或者调薪行容器
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                // Records the row's seq as text for the message. Rows with any other attribution
                // type, or none, go into neither list.
                decTypeRowIndexList.add(String.valueOf(entryDy.getInt("seq")));
            } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                adjTypeRowIndexList.add(String.valueOf(entryDy.getInt("seq")));
            }
        }

        // Only a mix fails. All fixed-salary rows, all adjustment rows, or rows with no reason
        // type all pass.
        if (!CollectionUtils.isEmpty(decTypeRowIndexList) && !CollectionUtils.isEmpty(adjTypeRowIndexList)) {
            // Lists the seqs of each type, joined with the multi-language delimiter. For example,
            // rows 1 and 3 fixed with row 2 adjusted gives one message naming both groups.
            String msg = ResManager.loadKDString("同一次新增需使用相同的定调薪类型（第{0}行为定薪，第{1}行为调薪）。",
                "RevisionSaveValidator_18", "swc-hcdm-opplugin",
                new Object[] {String.join(MultiLangHelper.getMultiLangSlightDelimiter(), decTypeRowIndexList),
                    String.join(MultiLangHelper.getMultiLangSlightDelimiter(), adjTypeRowIndexList)});

            this.addFatalErrorMessage(dataEntity, msg);
            fail = true;
        }
        return fail;
    }

    /**
     * 校验当前分录行生效日期基于档案本身是否有效
     *
     * @param dataEntity 行对象
     */
    private boolean validateEffectiveDate(ExtendedDataEntity dataEntity) {
        // Set when any row's start date is not after the latest earlier one. Every row is still
        // checked, so all such rows get a message.
        boolean validateDateFlag = false;
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)) {
            return validateDateFlag;
        }
        // 本次新增的数据中所有的定调薪原因行为类型（由于不能同时存在定薪和调薪故直接从首行取定调薪原因类型）
        String salaryAdjRsnType = entryDys.get(0).getString("salaryadjrsn_r.attributiontype");
        // 获取当前分录行所有的定调薪档案ID
        Set<Long> dbAdjFileIdSet = entryDys.stream().map(item -> item.getDynamicObject("salaryadjfile_r").getLong("id"))
            .collect(Collectors.toSet());
        // Only one of these two maps is filled, chosen by the reason type of the first row. A row
        // without either type leaves both null, and every row is then skipped.
        Map<Long, AdjFileMaxDateEntity> maxBsedOfFile = null;
        Map<Long, Map<Long, AdjFileMaxDateEntity>> maxBsedOfFileForAdjBill = null;
        // Fixed-salary rows compare against the latest date per file. Adjustment rows compare
        // against the latest date per file and item, as built below.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)) {
            // 定薪类型
            maxBsedOfFile = adjFileApplicationService.getMaxBsedOfRecordForDecType(dbAdjFileIdSet);
        } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)) {
            // 调薪类型
            Map<Long, Set<Long>> fileItemIdMap = getFileItemMapFromEntry(entryDys);
            // The service receives each file with the set of items that appear on its rows.
            maxBsedOfFileForAdjBill = adjFileApplicationService.getMaxBsedOfRecordForAdjType(fileItemIdMap);
        }
        // Each row is compared on its own, against the latest date found for its file, or for its
        // file and item.
        for (DynamicObject entry : entryDys) {
            Date entBsed = entry.getDate("bsed_r");
            // Rows without a start date are left to the other checks.
            if (entBsed == null) {
                continue;
            }
            Long adjFileId = entry.getLong("salaryadjfile_r.id");
            Long stdItemId = entry.getLong("standarditem_r.id");
            String number = entry.getString("empnumber_p");

            // Stays null when no max date exists for the file, or the file and item, and the row
            // is then skipped.
            AdjFileMaxDateEntity adjFileMaxDateEntity = null;
            if (maxBsedOfFile != null && AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                adjFileMaxDateEntity = maxBsedOfFile.get(adjFileId);
            } else if (maxBsedOfFileForAdjBill != null && AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                // The nested map is indexed by file id first and then by item id. A file with no
                // entry leaves the value null.
                Map<Long, AdjFileMaxDateEntity> adjFileToItemMaxDateEntityMap = maxBsedOfFileForAdjBill.get(adjFileId);
                if (adjFileToItemMaxDateEntityMap != null) {
                    adjFileMaxDateEntity = adjFileToItemMaxDateEntityMap.get(stdItemId);
                }
            }
            // 未知情况，不校验后续
            if (adjFileMaxDateEntity == null) {
                continue;
            }
            // The latest earlier effective date for the row's file, or for its file and item.
            Date maxBsed = adjFileMaxDateEntity.getDate();
            Integer seq = entry.getInt("seq");
            logger.info("entry row seq={}, salaryAdjRsnType={}, adjFileId={}, stdItemId={}, entBsed={}, maxBsed={}", seq,
                salaryAdjRsnType, adjFileId, stdItemId, entBsed, maxBsed);
            StringBuilder errorMsg = new StringBuilder();
            // The new start must be strictly later. For example, with a latest date on day 15, a
            // row starting on day 15 fails, and one starting on day 16 passes.
            if (entBsed.compareTo(maxBsed) <= 0) {
                String formatEntBsed = SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd");
                String formatMaxBsed = SWCDateTimeUtils.format(maxBsed, "yyyy-MM-dd");
                // The text is loaded with no arguments and then filled by MessageFormat with the
                // employee number and both formatted dates.
                errorMsg.append(MessageFormat.format(
                    ResManager.loadKDString("工号（{0}）：定调薪生效日期（{1}）必须大于上一次定调薪生效日期（{2}）。",
                        "RevisionSaveValidator_11", "swc-hcdm-opplugin", new Object[] {}),
                    number, formatEntBsed, formatMaxBsed));
                this.addFatalErrorMessage(dataEntity, errorMsg.toString());
                validateDateFlag = true;
            }
        }
        return validateDateFlag;
    }

    /**
     * 从entry获取档案item的map
     *
     * @param entryDys
     * @return 档案ID到工资项ID集合的映射
     */
    private static Map<Long, Set<Long>> getFileItemMapFromEntry(DynamicObjectCollection entryDys) {
        // Groups the row item ids by file id for the adjustment-type query in
        // validateEffectiveDate.
        Map<Long, Set<Long>> fileToItemMap = new HashMap<Long, Set<Long>>(16);
        for (DynamicObject entryDy : entryDys) {
            long fileId = entryDy.getLong("salaryadjfile_r.id");
            long itemId = entryDy.getLong("standarditem_r.id");
            // Rows with a non-positive file id are left out. A file whose rows all have item id 0
            // still gets an entry, with an empty set.
            if (fileId > 0) {
                Set<Long> itemIdList = fileToItemMap.computeIfAbsent(fileId, value -> {
                    return Sets.newHashSet();
                });
                // Only positive item ids are added, and the set drops duplicates from repeated
                // rows.
                if (itemId > 0) {
                    itemIdList.add(itemId);
                }
            }
        }
        return fileToItemMap;
    }

    /**
     * <p>
     * 校验定调薪档案的状态，如果是新增数据，定调薪档案需要是「已审核」或者「已失效」
     *
     * </p>
     *
     * @param adjFileMap 定调薪档案的Map数据，用于避免循环内重复查询数据库
     * @param dataEntity 进行校验的业务数据包
     * @return 返回是否校验不通过 return true表示不通过，反之通过
     */
    private boolean validateAdjFileStatus(Map<Long, DynamicObject> adjFileMap, ExtendedDataEntity dataEntity) {
        // Returns true at the first bad row, and reports only one message per entity.
        boolean fail = false;
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryDys = dynamicObject.getDynamicObjectCollection("revisionentry");

        for (DynamicObject entryDy : entryDys) {
            // 获取定调薪档案的Boid
            long adjFileBoid = entryDy.getLong("salaryadjfile_r.id");
            // Rows whose file is not in the map are not checked. Status "C" and "D" pass, and any
            // other status fails.
            DynamicObject adjFileDy = adjFileMap.get(adjFileBoid);
            // 档案对象非空，并且状态不为已审核(C)和已失效(D)的时候，添加错误信息
            if (adjFileDy != null
                && (!"C".equals(adjFileDy.getString("status")) && !"D"
                .equals(adjFileDy.getString("status")))) {
                // Adds a single message for the entity, and break skips the remaining rows.
                String errorMsg = ResManager.loadKDString("新增定调薪数据时，定调薪档案必须是已审核或已失效的。",
                    "RevisionSaveValidator_12", "swc-hcdm-opplugin", new Object[0]);
                this.addFatalErrorMessage(dataEntity, errorMsg);
                fail = true;
                break;
            }
        }
        return fail;
    }
}
