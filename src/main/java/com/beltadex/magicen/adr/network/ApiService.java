package com.beltadex.magicen.adr.network;

import com.beltadex.magicen.adr.model.Messages;

import e.a.h_2;

import h.s.a_2;
import h.s.e_2;
import h.s.i;
import h.s.l;
import h.s.q;

import java.util.List;
import java.util.Map;

/**
 * API接口定义
 */
public interface ApiService {

	// ============================================= 登录模块 =====================================================================

	/** 用户登录 */
	@l("api/user/login/1")
 h_2<Messages.USER_INFO> loginUser(@a_2 Map<String, Object> params);

	/** 获取用户信息 */
	@e_2("api/user/info/1")
 h_2<Messages.USER_INFO> getUserInfo();

	// ============================================= 单词模块 =====================================================================


	/** 获取学习数据 */
	@e_2("api/learn/data/1")
 h_2<Messages.LEARN_DATA_RESULT> getLearnData();


	/** 获取单词书信息 */
	@e_2("api/plan/book/1")
 h_2<Messages.LEARN_PLAN_RESULT> getLearnPlan(@q("bookId") String bookId);

	/** 重置单词书学习计划 */
	@e_2("api/plan/reset/book/1")
	h_2<Messages.BOOL_OBJ> resetLearnPlanBook(@q("bookId") String bookId);


	/** 获取单词书列表 */
	@e_2("api/word/book/1")
	@i("cacheTime:3600")
	h_2<Messages.WORD_BOOK_LIST> getWordBookList(@q("categoryId") String categoryId,@q("labelId") String labelId);

	/** 获取单词书标签 */
	@e_2("api/book/label/1")
	@i("cacheTime:3600")
	h_2<Messages.BOOK_LABEL_RESULT> getBookLabels();

	/** 获取单词列表 */
	@e_2("api/word/lst/1")
	h_2<Messages.WORD_ITEM_RESULT> getWordItems(@q("bookId") String bookId,@q("learnStatus") int status,@q("index") int index,@q("size") int size);

	/** 更新学习状态 */
	@e_2("api/word/status/1")
	h_2<Messages.BOOL_OBJ> updateWordStatus(@q("bookId") String bookId, @q("learnStatus") int status, @q("wordId") String wordId);

	/** 提交学习结果 */
	@e_2("api/word/learn/1")
	 h_2<Messages.LEARN_WORD_RESULT> submitLearnWord(
			@q("currentWordIndex") int currentWordIndex,
			@q("currentLearningMode") int currentLearningMode,
			@q("isAnswerCorrect") boolean isAnswerCorrect,
			@q("isWordMastered") boolean isWordMastered
	);


	// ============================================= 单词库模块 =====================================================================

	/** 获取单词详情 */
	@e_2("api/word/detail/1")
	 h_2<Messages.WORDPROG_INFO_RESULT> getWordDetail(@q("wordId") String wordId);

	/** 查询单词 */
	@e_2("api/word/search/1")
	 h_2<Messages.WORD_LIST_INFO> searchWords(@q("keyword") String keyword);

	/** 搜索节目 */
	@e_2("api/search/prog/1")
	 h_2<Messages.WORDPROG_INFO_RESULT> searchProgs(@q("keyword") String keyword,@q("index") int index,@q("size") int size);


	/** 获取单词信息 */
	@e_2("api/word/info/1")
	h_2<Messages.WORD_INFO> getWordInfo(@q("word") String word);

	/** 获取单词相关节目列表 */
	@e_2("api/word/prog/1")
	h_2<Messages.PROG_LST_RESULT> getWordProgList(@q("word") String word, @q("index") int index, @q("size") int size);

	// ============================================= 学习状态&收藏 =====================================================================

	/** 获取学习状态 */
	@e_2("api/learn/state/1")
	 h_2<Messages.LEARN_STATE_RESULT> getLearnState();

	/** 获取收藏列表 */
	@e_2("api/collect/lst/1")
	 h_2<Messages.PROG_LST_RESULT> getCollectList(@q("index") int index, @q("size") int size);


	/** 设置收藏 */
	@e_2("api/collect/ins/1")
 h_2<Messages.BOOL_OBJ> setCollect(@q("programId") String programId, @q("assetType") int assetType);


	/** 删除收藏 */
	@l("api/collect/del/1")
	h_2<Messages.BOOL_OBJ> deleteCollects(@a_2 List<String> caseNumIdList);


	// ============================================= 内容模块 =====================================================================

    /** 获取学习计划 */
    @e_2("api/plan/book/lst/1")
    h_2<Messages.LEARN_PLAN_LIST_RESULT> getLearnPlanList();

    /** 删除学习计划 */
    @e_2("api/plan/del/book/1")
    h_2<Messages.BOOL_OBJ> deleteLearnPlan(@q("bookId") String bookId);

    /** 添加新词 */
    @e_2("api/newwords/ins/1")
    h_2<Messages.BOOL_OBJ> addNewWord(@q("wordId") String wordId);

    /** 更新计划单词数 */
    @e_2("api/plan/update/1")
    h_2<Messages.BOOL_OBJ> updatePlanWordsPerDay(@q("bookId") String bookId,@q("wordsPerDay") int wordsPerDay);


    /** 获取节目列表 */
    @e_2("api/prog/lst/1")
    h_2<Messages.PROG_LST_RESULT> getProgList(@q("type") String type,@q("level") int level,@q("cursor") long cursor,@q("size") int size);


    /** 获取单个节目信息 */
    @e_2("api/prog/info/1")
    h_2<Messages.PROG_INFO_RESULT> getProgInfo(@q("pi") String pi);

	/** 获取多个节目信息 */
	@e_2("api/prog/info/1")
    h_2<Messages.PROG_LIST_RESULT> getProgInfoList(@q("idList") List<String> idList,@q("isNeedPlayInfo") String isNeedPlayInfo);

	/** 获取生词 */
	@e_2("api/newwords/lst/1")
	h_2<Messages.WORD_ITEM_RESULT> getNewWords(@q("index") int index, @q("size") int size);

	/** 删除生词 */
	@l("api/newwords/del/1")
	h_2<Messages.BOOL_OBJ> deleteNewWords(@a_2 List<String> idList);



    // ============================================= 首页模块 =====================================================================

    /** 获取模块列表-tab */
    @e_2("api/module/lst/1")
    h_2<Messages.MODULE_LST_RESULT> getModuleList();

    /** 获取专题列表 */
    @e_2("api/subject/lst/1")
    h_2<Messages.SUBJECT_LIST_DATA> getSubjectList(@q("mi") String mi, @q("index") int index, @q("size") int size);

	/** 获取banner */
	@e_2("api/banner/lst/1")
	 h_2<Messages.BANNER_DATA> getBanners(@q("mi") String mi);




	// ============================================= 应用配置 =====================================================================


	/**　配置类接口　*/
	@e_2("api/config/call/1")
	h_2<Messages.APP_CONFIG_INFO> getAppConfig();

	/**　分享*/
	@e_2("api/share/data/1")
	h_2<Messages.SHARE_INFO_DATA> getShareInfo();

	/** 权益购买列表 */
	@e_2("api/trade/config/1")
	 h_2<Messages.RIGHTS_PURCHASE_LIST> getRightsPurchaseConfig();

	/** 提交反馈 */
	@l("api/feedback/ins/1")
	h_2<Messages.BOOL_OBJ> submitFeedback(@a_2 Map<String, String> params);


}
