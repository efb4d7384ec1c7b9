/*
 * Static facade that turns each screen-level request into a call on one shared ApiService proxy
 * and runs it through executeRequest. executeRequest subscribes on the IO scheduler, delivers
 * results on the main thread, and returns the Disposable so callers can cancel. Every successful
 * response is checked for the concurrent-login code before the callback sees it. Failures are
 * mapped to an ErrorType by classifyError, tracked through EventTracker, and passed to the
 * callback.
 */
package com.beltadex.magicen.adr.network;

import android.app.Activity;
import android.text.TextUtils;

import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.util.ActivityStack;
import com.beltadex.magicen.adr.util.EventTracker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ApiRequests {
	/**
	 * Proxy fetched from RetrofitClient on first use and reused by every wrapper; it is read only
	 * through getApiService.
	 */
	private static ApiService apiService;

	   /**
	    * Package-private entry point that onNext calls when a response carries code "40000". It
	    * runs on the main thread there, which the dialog it builds requires.
	    */
	   static void handleConcurrentLogin() {
			showConcurrentLoginDialog();
	}

	/**
	 * Double-checked lazy init: the unlocked check skips the lock once the proxy exists, and the
	 * second check inside the lock stops two racing threads from both creating one.
	 */
	private static ApiService getApiService() {
		if (apiService == null) {
			synchronized (ApiRequests.class) {
				if (apiService == null) {
					apiService = RetrofitClient.getInstance().getApiService();
				}
			}
		}
		return apiService;
	}


    private static void showConcurrentLoginDialog() {
        // The dialog needs a live Activity window, so it is attached to whatever ActivityStack
        // reports as the top. A null or finishing top activity falls to the else branch, which
        // logs out without opening the login screen.
        Activity topActivity = ActivityStack.getInstance().peek();
        if (topActivity != null && !topActivity.isFinishing()) {
            // 创建弹窗
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(topActivity);
            builder.setTitle("温馨提示");
            builder.setMessage("你的账号已在其他终端登录，请重新登录");
            // The session is cleared before the login screen starts, so that screen opens with no
            // stored credential.
            builder.setPositiveButton("确认", (dialog, which) -> {
                // 点击确认，执行登出
                UserSession.logout();
                // 跳转到登录页
                topActivity.startActivity(new android.content.Intent(topActivity, UserLoginActivity.class));
            });
            // Non-cancelable also blocks the back key, so the confirm button is the only way out
            // of the dialog.
            builder.setCancelable(false); // 禁止点击外部关闭
            builder.show();
        } else {
            // 无法显示弹窗，直接登出
            UserSession.logout();
        }
    }

    /**
     * Each wrapper only picks the ApiService method and forwards its Observable, and the
     * callback's type must match that method's response type. For example, getLearnPlan sends
     * bookId as the bookId query parameter of api/plan/book/1.
     */
    public static Disposable getLearnPlan(String bookId, ResultCallback<Messages.LEARN_PLAN_RESULT> callback) {
        return executeRequest(getApiService().getLearnPlan(bookId), callback);
    }

	public static Disposable getUserInfo(ResultCallback<Messages.USER_INFO> callback) {
		return executeRequest(getApiService().getUserInfo(), callback);
	}

	public static Disposable getLearnData(ResultCallback<Messages.LEARN_DATA_RESULT> callback) {
		return executeRequest(getApiService().getLearnData(), callback);
	}

	public static Disposable getLearnState(ResultCallback<Messages.LEARN_STATE_RESULT> callback) {
		return executeRequest(getApiService().getLearnState(), callback);
	}

	public static Disposable getShareInfo(ResultCallback<Messages.SHARE_INFO_DATA> callback) {
		return executeRequest(getApiService().getShareInfo(), callback);
	}

	public static Disposable getRightsPurchaseList(ResultCallback<Messages.RIGHTS_PURCHASE_LIST> callback) {
		// Backed by getRightsPurchaseConfig, the api/trade/config/1 endpoint.
		return executeRequest(getApiService().getRightsPurchaseConfig(), callback);
	}

    public static Disposable getLearnPlanList(ResultCallback<Messages.LEARN_PLAN_LIST_RESULT> callback) {
        return executeRequest(getApiService().getLearnPlanList(), callback);
    }

    /**
     * programId goes out as the pi query parameter.
     */
    public static Disposable getProgInfo(String programId, ResultCallback<Messages.PROG_INFO_RESULT> callback) {
        return executeRequest(getApiService().getProgInfo(programId), callback);
    }

	public static Disposable getWordProgInfo(String wordId, ResultCallback<Messages.WORDPROG_INFO_RESULT> callback) {
		// Backed by getWordDetail, so the result arrives as a WORDPROG_INFO_RESULT.
		return executeRequest(getApiService().getWordDetail(wordId), callback);
	}

	public static Disposable getWordInfo(String word, ResultCallback<Messages.WORD_INFO> callback) {
		return executeRequest(getApiService().getWordInfo(word), callback);
	}

	public static Disposable resetLearnPlanBook(String bookId, ResultCallback<Messages.BOOL_OBJ> callback) {
		return executeRequest(getApiService().resetLearnPlanBook(bookId), callback);
	}


	public static Disposable searchWords(String keyword, ResultCallback<Messages.WORD_LIST_INFO> callback) {
		return executeRequest(getApiService().searchWords(keyword), callback);
	}


	/**
	 * Generic runner shared by all wrappers. A null callback is allowed: the request still runs,
	 * responses are still checked for the concurrent-login code, and errors are still tracked, but
	 * nothing is delivered.
	 */
	private static <T> Disposable executeRequest(Observable<T> request, ResultCallback<T> callback) {
			// A one-element array lets the anonymous Observer store the Disposable, because a
			// captured local must be effectively final.
			final Disposable[] disposables = new Disposable[1];
			// subscribeOn moves the network call onto the IO pool, and observeOn posts onNext and
			// onError to the main thread. The login dialog and the UI callbacks depend on that.
			request
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Observer<T>() {
						@Override
						public void onSubscribe(Disposable d) {
							// With subscribeOn, onSubscribe is called on the subscribing thread
							// before subscribe returns, so this slot is filled by the time the
							// method returns it.
							disposables[0] = d;
						}

						@Override
						public void onNext(T t) {
							// Only responses of a type that extends Messages.RespInfo carry a
							// code; other types go straight to the callback. A code of "40000"
							// opens the concurrent-login dialog, and the callback still receives
							// the same response afterwards.
							if (t instanceof Messages.RespInfo){
								Messages.RespInfo respInfo=(Messages.RespInfo)t;
								if (TextUtils.equals("40000",respInfo.code)){
									ApiRequests.handleConcurrentLogin();
								}
							}
							if (callback != null) {
								callback.onSuccess(t);
							}
						}

						@Override
						public void onError(Throwable e) {
							// Each failure is tracked with the ErrorType name as the errorType
							// value before the callback hears of it.
							ErrorType errorType = classifyError(e);
							EventTracker.trackEvent(666093,"errorType",errorType.name());
							if (callback != null) {
								callback.onError(errorType);
							}
						}

						// No action is needed on completion, because a Retrofit call emits at most
						// one body and onNext has already delivered it.
						@Override
						public void onComplete() {

						}
					});
			// Disposing this handle stops delivery, so callers can dispose it to prevent onSuccess
			// or onError from firing after their screen is gone.
			return disposables[0];
	}

    /**
     * The Gson converter serialises the four values as a JSON object and posts it to
     * api/user/login/1. The result is the same USER_INFO type that getUserInfo returns.
     */
    public static Disposable loginWithThirdParty(String partnerTypeId, String openId, String nickName, String avatar, ResultCallback<Messages.USER_INFO> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("partnerTypeId", partnerTypeId);
        params.put("openId", openId);
        params.put("nickName", nickName);
        params.put("avatar", avatar);
		return executeRequest(getApiService().loginUser(params), callback);
    }

    /**
     * Maps a Throwable to an ErrorType by its class, checking the branches in order. Anything
     * unmatched, including null (instanceof is false), stays UNKNOWN, and SUCCESS is never
     * returned.
     */
    private static ErrorType classifyError(Throwable throwable) {
        ErrorType errorType = ErrorType.UNKNOWN;
        if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            errorType = ErrorType.NETWORK_ERROR;
        } else if (throwable instanceof SocketTimeoutException) {
            errorType = ErrorType.TIMEOUT;
        } else if (throwable instanceof retrofit2.HttpException) {
            retrofit2.HttpException he = (retrofit2.HttpException) throwable;
            // The status is bucketed by range: 503 gives SERVICE_ERROR, 404 gives SERVICE_NOBACK
            // and 302 gives SERVICE_REDIRECT. A status outside 300–599 leaves UNKNOWN.
            if (he.code() >= 500 && he.code() < 600) {
                errorType = ErrorType.SERVICE_ERROR;
            } else if (he.code() >= 400 && he.code() < 500) {
                errorType = ErrorType.SERVICE_NOBACK;
            } else if (he.code() >= 300 && he.code() < 400) {
                errorType = ErrorType.SERVICE_REDIRECT;
            }
        } else if (throwable instanceof ParseException || throwable instanceof JSONException) {
            errorType = ErrorType.JSON_ERROR;
        }
        return errorType;
    }


    public static Disposable getBanners(String moduleId, ResultCallback<Messages.BANNER_DATA> callback) {
        return executeRequest(getApiService().getBanners(moduleId), callback);
    }


    public static Disposable getModuleList(ResultCallback<Messages.MODULE_LST_RESULT> callback) {
        return executeRequest(getApiService().getModuleList(), callback);
    }

	public static Disposable getProgInfoList(List<String> piList, ResultCallback<Messages.PROG_LIST_RESULT> callback) {
		// The fixed "1" is sent as isNeedPlayInfo together with the id list, on the same
		// api/prog/info/1 path that getProgInfo calls with pi.
		return executeRequest(getApiService().getProgInfoList(piList, "1"), callback);
	}

    public static Disposable getSubjectList(String moduleId, int index, int size, ResultCallback<Messages.SUBJECT_LIST_DATA> callback) {
        // moduleId is sent as the mi query parameter, and index and size page the list.
        return executeRequest(getApiService().getSubjectList(moduleId, index, size), callback);
    }


    public static Disposable searchProgs(String keyword, int index, int size, ResultCallback<Messages.WORDPROG_INFO_RESULT> callback) {
        return executeRequest(getApiService().searchProgs(keyword, index, size), callback);
    }

	public static Disposable getBookLabels(ResultCallback<Messages.BOOK_LABEL_RESULT> callback) {
		return executeRequest(getApiService().getBookLabels(), callback);
	}

    public static Disposable getWordItems(String bookId, int learnStatus, int index, int size, ResultCallback<Messages.WORD_ITEM_RESULT> callback) {
        return executeRequest(getApiService().getWordItems(bookId, learnStatus, index, size), callback);
    }

    public static Disposable updateWordStatus(String bookId, int learnStatus, String wordId,ResultCallback<Messages.BOOL_OBJ> callback) {
		return executeRequest(getApiService().updateWordStatus(bookId,learnStatus,wordId), callback);
    }

    public static Disposable submitLearnWord(int currentWordIndex, int currentLearningMode, boolean isAnswerCorrect, boolean isWordMastered, ResultCallback<Messages.LEARN_WORD_RESULT> callback) {
        // All four learning values go out as query parameters of a GET request.
        return executeRequest(getApiService().submitLearnWord(currentWordIndex,currentLearningMode,isAnswerCorrect,isWordMastered), callback);
    }


	public static Disposable getProgList(String type, int level, long cursor, int size, ResultCallback<Messages.PROG_LST_RESULT> callback) {
		return executeRequest(getApiService().getProgList(type,level,cursor,size), callback);
	}

	public static Disposable submitFeedback(String content, String model, ResultCallback<Messages.BOOL_OBJ> callback) {
    	// Both fields are posted as a JSON object body to api/feedback/ins/1.
    	Map<String, String> map=new HashMap<>();
    	map.put("content",content);
    	map.put("model",model);
		return executeRequest(getApiService().submitFeedback(map), callback);
	}

	public static Disposable setCollect(String programId, int assetType, ResultCallback<Messages.BOOL_OBJ> callback) {
		return executeRequest(getApiService().setCollect(programId,assetType), callback);
	}

	public static Disposable getAppConfig(ResultCallback<Messages.APP_CONFIG_INFO> callback) {
		return executeRequest(getApiService().getAppConfig(), callback);
	}


	public static Disposable getCollectList(int index, int size, ResultCallback<Messages.PROG_LST_RESULT> callback) {
		return executeRequest(getApiService().getCollectList(index, size), callback);
	}

	public static Disposable getWordBookList(String categoryId, String labelId, ResultCallback<Messages.WORD_BOOK_LIST> callback) {
		return executeRequest(getApiService().getWordBookList(categoryId,labelId), callback);
	}

	/**
	 * The id list is posted as a JSON array body.
	 */
	public static Disposable deleteCollects(List<String> programIds, ResultCallback<Messages.BOOL_OBJ> callback) {
		return executeRequest(getApiService().deleteCollects(programIds), callback);
	}

	public static Disposable deleteLearnPlan(String bookId, ResultCallback<Messages.BOOL_OBJ> callback) {
		return executeRequest(getApiService().deleteLearnPlan(bookId), callback);
	}

	public static Disposable addNewWord(String wordId, ResultCallback<Messages.BOOL_OBJ> callback) {
    	return executeRequest(getApiService().addNewWord(wordId), callback);
	}

	public static Disposable updatePlanWordsPerDay(String bookId, int wordsPerDay, ResultCallback<Messages.BOOL_OBJ> callback) {
    	return executeRequest(getApiService().updatePlanWordsPerDay(bookId,wordsPerDay), callback);
	}


	public static Disposable getWordProgList(String word, int index, int size, ResultCallback<Messages.PROG_LST_RESULT> callback) {
		return executeRequest(getApiService().getWordProgList(word,index,size), callback);
	}

	public static Disposable getNewWords(int index, int size, ResultCallback<Messages.WORD_ITEM_RESULT> callback) {
		return executeRequest(getApiService().getNewWords(index,size), callback);
	}

	/**
	 * The word ids are posted as a JSON array body to api/newwords/del/1.
	 */
	public static Disposable deleteNewWords(List<String> wordIds, ResultCallback<Messages.BOOL_OBJ> callback) {
		return executeRequest(getApiService().deleteNewWords(wordIds), callback);
	}
}
