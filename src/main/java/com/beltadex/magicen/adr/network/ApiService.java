package com.beltadex.magicen.adr.network;

import com.beltadex.magicen.adr.model.Messages;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

/**
 * API接口定义
 */
public interface ApiService {

	// ============================================= 登录模块 =====================================================================

	/** 用户登录 */
	@POST("api/user/login/1")
 Observable<Messages.USER_INFO> loginUser(@Body Map<String, Object> params);

	/** 获取用户信息 */
	@GET("api/user/info/1")
 Observable<Messages.USER_INFO> getUserInfo();

	// ============================================= 单词模块 =====================================================================


	/** 获取学习数据 */
	@GET("api/learn/data/1")
 Observable<Messages.LEARN_DATA_RESULT> getLearnData();


	/** 获取单词书信息 */
	@GET("api/plan/book/1")
 Observable<Messages.LEARN_PLAN_RESULT> getLearnPlan(@Query("bookId") String bookId);

	/** 重置单词书学习计划 */
	@GET("api/plan/reset/book/1")
	Observable<Messages.BOOL_OBJ> resetLearnPlanBook(@Query("bookId") String bookId);


	/** 获取单词书列表 */
	@GET("api/word/book/1")
	@Headers("cacheTime:3600")
	Observable<Messages.WORD_BOOK_LIST> getWordBookList(@Query("categoryId") String categoryId,@Query("labelId") String labelId);

	/** 获取单词书标签 */
	@GET("api/book/label/1")
	@Headers("cacheTime:3600")
	Observable<Messages.BOOK_LABEL_RESULT> getBookLabels();

	/** 获取单词列表 */
	@GET("api/word/lst/1")
	Observable<Messages.WORD_ITEM_RESULT> getWordItems(@Query("bookId") String bookId,@Query("learnStatus") int status,@Query("index") int index,@Query("size") int size);

	/** 更新学习状态 */
	@GET("api/word/status/1")
	Observable<Messages.BOOL_OBJ> updateWordStatus(@Query("bookId") String bookId, @Query("learnStatus") int status, @Query("wordId") String wordId);

	/** 提交学习结果 */
	@GET("api/word/learn/1")
	 Observable<Messages.LEARN_WORD_RESULT> submitLearnWord(
			@Query("currentWordIndex") int currentWordIndex,
			@Query("currentLearningMode") int currentLearningMode,
			@Query("isAnswerCorrect") boolean isAnswerCorrect,
			@Query("isWordMastered") boolean isWordMastered
	);


	// ============================================= 单词库模块 =====================================================================

	/** 获取单词详情 */
	@GET("api/word/detail/1")
	 Observable<Messages.WORDPROG_INFO_RESULT> getWordDetail(@Query("wordId") String wordId);

	/** 查询单词 */
	@GET("api/word/search/1")
	 Observable<Messages.WORD_LIST_INFO> searchWords(@Query("keyword") String keyword);

	/** 搜索节目 */
	@GET("api/search/prog/1")
	 Observable<Messages.WORDPROG_INFO_RESULT> searchProgs(@Query("keyword") String keyword,@Query("index") int index,@Query("size") int size);


	/** 获取单词信息 */
	@GET("api/word/info/1")
	Observable<Messages.WORD_INFO> getWordInfo(@Query("word") String word);

	/** 获取单词相关节目列表 */
	@GET("api/word/prog/1")
	Observable<Messages.PROG_LST_RESULT> getWordProgList(@Query("word") String word, @Query("index") int index, @Query("size") int size);

	// ============================================= 学习状态&收藏 =====================================================================

	/** 获取学习状态 */
	@GET("api/learn/state/1")
	 Observable<Messages.LEARN_STATE_RESULT> getLearnState();

	/** 获取收藏列表 */
	@GET("api/collect/lst/1")
	 Observable<Messages.PROG_LST_RESULT> getCollectList(@Query("index") int index, @Query("size") int size);


	/** 设置收藏 */
	@GET("api/collect/ins/1")
 Observable<Messages.BOOL_OBJ> setCollect(@Query("programId") String programId, @Query("assetType") int assetType);


	/** 删除收藏 */
	@POST("api/collect/del/1")
	Observable<Messages.BOOL_OBJ> deleteCollects(@Body List<String> idList);


	// ============================================= 内容模块 =====================================================================

    /** 获取学习计划 */
    @GET("api/plan/book/lst/1")
    Observable<Messages.LEARN_PLAN_LIST_RESULT> getLearnPlanList();

    /** 删除学习计划 */
    @GET("api/plan/del/book/1")
    Observable<Messages.BOOL_OBJ> deleteLearnPlan(@Query("bookId") String bookId);

    /** 添加新词 */
    @GET("api/newwords/ins/1")
    Observable<Messages.BOOL_OBJ> addNewWord(@Query("wordId") String wordId);

    /** 更新计划单词数 */
    @GET("api/plan/update/1")
    Observable<Messages.BOOL_OBJ> updatePlanWordsPerDay(@Query("bookId") String bookId,@Query("wordsPerDay") int wordsPerDay);


    /** 获取节目列表 */
    @GET("api/prog/lst/1")
    Observable<Messages.PROG_LST_RESULT> getProgList(@Query("type") String type,@Query("level") int level,@Query("cursor") long cursor,@Query("size") int size);


    /** 获取单个节目信息 */
    @GET("api/prog/info/1")
    Observable<Messages.PROG_INFO_RESULT> getProgInfo(@Query("pi") String pi);

	/** 获取多个节目信息 */
	@GET("api/prog/info/1")
    Observable<Messages.PROG_LIST_RESULT> getProgInfoList(@Query("idList") List<String> idList,@Query("isNeedPlayInfo") String isNeedPlayInfo);

	/** 获取生词 */
	@GET("api/newwords/lst/1")
	Observable<Messages.WORD_ITEM_RESULT> getNewWords(@Query("index") int index, @Query("size") int size);

	/** 删除生词 */
	@POST("api/newwords/del/1")
	Observable<Messages.BOOL_OBJ> deleteNewWords(@Body List<String> idList);



    // ============================================= 首页模块 =====================================================================

    /** 获取模块列表-tab */
    @GET("api/module/lst/1")
    Observable<Messages.MODULE_LST_RESULT> getModuleList();

    /** 获取专题列表 */
    @GET("api/subject/lst/1")
    Observable<Messages.SUBJECT_LIST_DATA> getSubjectList(@Query("mi") String mi, @Query("index") int index, @Query("size") int size);

	/** 获取banner */
	@GET("api/banner/lst/1")
	 Observable<Messages.BANNER_DATA> getBanners(@Query("mi") String mi);




	// ============================================= 应用配置 =====================================================================


	/**　配置类接口　*/
	@GET("api/config/call/1")
	Observable<Messages.APP_CONFIG_INFO> getAppConfig();

	/**　分享*/
	@GET("api/share/data/1")
	Observable<Messages.SHARE_INFO_DATA> getShareInfo();

	/** 权益购买列表 */
	@GET("api/trade/config/1")
	 Observable<Messages.RIGHTS_PURCHASE_LIST> getRightsPurchaseConfig();

	/** 提交反馈 */
	@POST("api/feedback/ins/1")
	Observable<Messages.BOOL_OBJ> submitFeedback(@Body Map<String, String> params);


}
