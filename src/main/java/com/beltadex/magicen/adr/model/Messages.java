/*
 * Groups the response envelope RespInfo with one named subclass per payload type. RespInfo holds a
 * code and message, a data payload of type D and an attached payload of type A; each subclass
 * fixes D to a model, a list of models or a simple type, and A to Object. Fixing the type
 * arguments in a concrete subclass keeps them readable at runtime through getGenericSuperclass,
 * which erasure would otherwise remove from RespInfo<D, A>.
 */
package com.beltadex.magicen.adr.model;

import java.util.List;
import java.util.Map;

public class Messages {

    /**
     * The fields are public without accessors; all four start null, and nothing here checks code
     * or ties data to it.
     */
    public static class RespInfo<D, A> {
        public String code;
        public String message;
        public D data;
        public A attached;
    }
    public static class RIGHTS_PURCHASE_LIST extends RespInfo<List<RightsPurchase>,Object>{}

    public static class SHARE_INFO_DATA extends RespInfo<ShareInfo,Object>{}

    public static class SUBJECT_LIST_DATA extends RespInfo<List<SubjectInfo>,Object>{}

    public static class BANNER_DATA extends RespInfo<List<BannerItemData>,Object> {

    }
    public static class LEARN_DATA_RESULT extends RespInfo<LearnDataResult,Object> {
    }

    public static class WORD_LIST_INFO extends RespInfo<List<WordInfo>,Object> {

    }
    public static class WORD_INFO extends RespInfo<WordInfo,Object> {

    }
    public static class WORDPROG_INFO_RESULT extends RespInfo<WordProgInfo,Object> {

    }
    public static class PROG_LIST_RESULT extends RespInfo<List<ProgramInfo>,Object> {

    }
    public static class PROG_INFO_RESULT extends RespInfo<ProgramInfo,Object> {

    }
    /**
     * Same type arguments as PROG_LIST_RESULT, yet a distinct class, so an instance of one is not
     * an instance of the other.
     */
    public static class PROG_LST_RESULT extends RespInfo<List<ProgramInfo>,Object> {

    }

    public static class MODULE_LST_RESULT extends RespInfo<List<ModuleBean>,Object> {

    }
    public static class LEARN_WORD_RESULT extends RespInfo<LearnWordResult,Object> {

    }
    public static class WORD_ITEM_RESULT extends RespInfo<List<WordItemResult>,Object> {

    }
    public static class LEARN_PLAN_RESULT extends RespInfo<LearnPlanResult,Object> {

    }
    public static class LEARN_PLAN_LIST_RESULT extends RespInfo<List<LearnPlanResult>,Object> {

    }
    public static class LEARN_STATE_RESULT extends RespInfo<LearnStateResult,Object> {

    }
    public static class WORD_BOOK_LIST extends RespInfo<List<WordBookResult>,Object> {

    }
    public static class BOOK_LABEL_RESULT extends RespInfo<List<BookLabel>,Object> {

    }
    public static class USER_INFO extends RespInfo<UserInfo,Object> {

    }
    public static class TRANSLATE_RESULT extends RespInfo<TranslateResult,Object> {

    }
    public static class APP_CONFIG_INFO extends RespInfo<AppConfigInfo,Object> {

    }

    /**
     * Covers untyped or scalar payloads; with Object as D, OBJ_OBJ leaves the data's actual type
     * to whatever fills it.
     */
    public static class MAP_INFO extends RespInfo<Map<String, Object>,Object> {

    }
    /**
     * data may be null, so unboxing it into a boolean would throw NullPointerException.
     */
    public static class BOOL_OBJ extends RespInfo<Boolean,Object> {

    }
    public static class STR_OBJ extends RespInfo<String,Object> {

    }
    public static class OBJ_OBJ extends RespInfo<Object,Object> {

    }
}
