package app.submit;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import http.HttpCallback;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.ui.api.UserApi;

import app.storage.AppException;

import java.util.HashMap;
import java.util.Map;

import app.menu.model.ApiResult;

import org.xutils.common.Callback;
import org.xutils.http.request.UriRequest;

import app.user.model.Grade;
import app.user.model.LoginSession;
import app.user.model.UserInfo;

import app.base.viewmodel.BaseViewModel;

/**
 * Profile and account requests for the signed-in user. Failures are not thrown to callers; each
 * becomes a value with an error status, passed to the same LiveData field a success would use.
 */
public class AccountViewModel extends BaseViewModel<LoginSession> {
    private final UserApi userApi;
    /**
     * Shared by login and loadCurrentUser. Each call overwrites it, so onCleared can
     * cancel only the most recent of those requests.
     */
    private Callback.Cancelable loadHandle;

    /**
     * Filled by setLoginInProgress. The six items sources stay attached after a refresh, so a later value
     * in any of them re-runs the chain from that step onward.
     */
    public final MediatorLiveData<UserInfo> userInfoLiveData;

    public final MutableLiveData<Grade> itemsA;

    public final MutableLiveData<Grade> itemsB;

    public final MutableLiveData<Grade> itemsC;

    public final MutableLiveData<Grade> itemsD;

    public final MutableLiveData<Grade> itemsE;

    public final MutableLiveData<Grade> itemsF;

    public final MutableLiveData<UserInfo> userInfoResult;

    public final MutableLiveData<ApiResult> deleteAccountResult;

    /**
     * Handle of the latest getUserInfo request. Not cancelled in onCleared: the login sheet closes
     * once logged in and hands this refresh, with the six counts, to an activity observer.
     */
    private Callback.Cancelable refreshHandle;

    public AccountViewModel() {
        super();
        this.userApi = new UserApi();
        this.userInfoLiveData = new MediatorLiveData<UserInfo>();
        this.itemsA = new MutableLiveData<Grade>();
        this.itemsB = new MutableLiveData<Grade>();
        this.itemsC = new MutableLiveData<Grade>();
        this.itemsD = new MutableLiveData<Grade>();
        this.itemsE = new MutableLiveData<Grade>();
        this.itemsF = new MutableLiveData<Grade>();
        this.userInfoResult = new MutableLiveData<UserInfo>();
        this.deleteAccountResult = new MutableLiveData<ApiResult>();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The count and update requests keep no handle and are not cancelled either.
        if (loadHandle!=null && !loadHandle.isCancelled()) {
            loadHandle.cancel();
        }
    }

    /**
     * The outcome goes to deleteAccountResult: the ApiResult the server returned, or an error result.
     */
    public void deleteAccount(String credentials, String account) {
        userApi.cancelAccount(credentials, account, new HttpCallback<ApiResult>() {
            @Override
            public void onErr(String msg) {
                deleteAccountResult.setValue(ApiResult.of(ApiResult.StatusCode.ERR_Base,"错误："+msg));
            }
            @Override
            public void onSucc(ApiResult apiResult, UriRequest request) {
                deleteAccountResult.setValue(apiResult);
            }
        });
    }

    /**
     * A non-positive id sends no request and gives itemsF a missing-credentials error Grade
     * carrying that id. The other loadItems methods follow the same pattern.
     */
    public void loadItemsF(final int id) {
        if(id>0){
            try {
                userApi.getFansTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsF.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsF.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                // An AppException from the call itself never reaches onErr, so it is turned into
                // an error Grade here.
                e.printStackTrace();
                itemsF.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsF.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void loadItemsE(final int id) {
        if(id>0){
            try {
                userApi.getFollowTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsE.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsE.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsE.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsE.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * With refresh false, the fetched user goes to userInfoLiveData unchanged. With refresh true,
     * six counts are loaded first and set on it.
     */
    public void setLoginInProgress(final boolean refresh) {

        try {
            refreshHandle = userApi.getUserInfo(new HttpCallback<UserInfo>() {

                @Override
                public void onErr(String msg) {
                    userInfoLiveData.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_Base, "错误：" +msg));
                }

                @Override
                public void onSucc(UserInfo userInfo, UriRequest request) {
                    // Each observer stores one Grade, then attaches the next source and starts its
                    // load. Only one count request runs at a time, and userInfoLiveData receives
                    // the user only after the sixth.
                    if(refresh){
                        // Order and target: itemsA vipLevel, itemsE downloadLevel, itemsF
                        // commentLevel, itemsB liveLevel, itemsD playLevel, itemsC uploadLevel. A
                        // failed load still yields an error Grade, so the chain continues and
                        // stores it.
                        Observer<Grade> observerA = new Observer<Grade>() {
                            @Override
                            public void onChanged(Grade grade) {
                                userInfo.setVipLevel(grade);
                                Observer<Grade> observerB = new Observer<Grade>() {
                                    @Override
                                    public void onChanged(Grade grade) {
                                        userInfo.setDownloadLevel(grade);
                                        Observer<Grade> observerC = new Observer<Grade>() {
                                            @Override
                                            public void onChanged(Grade grade) {
                                                userInfo.setCommentLevel(grade);
                                                Observer<Grade> observerD = new Observer<Grade>() {
                                                    @Override
                                                    public void onChanged(Grade grade) {
                                                        userInfo.setLiveLevel(grade);
                                                        Observer<Grade> observerE = new Observer<Grade>() {
                                                            @Override
                                                            public void onChanged(Grade grade) {
                                                                userInfo.setPlayLevel(grade);
                                                                Observer<Grade> observerF = new Observer<Grade>() {
                                                                    @Override
                                                                    public void onChanged(Grade grade) {
                                                                        userInfo.setUploadLevel(grade);
                                                                        // All six levels are now set on this same userInfo
                                                                        // instance.
                                                                        userInfoLiveData.setValue(userInfo);
                                                                    }
                                                                };
                                                                userInfoLiveData.removeSource(itemsC);
                                                                addFreshSource(itemsC,observerF);
                                                                loadItemsC(userInfo.getId());
                                                            }
                                                        };
                                                        userInfoLiveData.removeSource(itemsD);
                                                        addFreshSource(itemsD,observerE);
                                                        loadItemsD(userInfo.getId());
                                                    }
                                                };
                                                userInfoLiveData.removeSource(itemsB);
                                                addFreshSource(itemsB,observerD);
                                                loadItemsB(userInfo.getId());
                                            }
                                        };
                                        userInfoLiveData.removeSource(itemsF);
                                        addFreshSource(itemsF,observerC);
                                        loadItemsF(userInfo.getId());
                                    }
                                };
                                userInfoLiveData.removeSource(itemsE);
                                addFreshSource(itemsE,observerB);
                                loadItemsE(userInfo.getId());
                            }
                        };
                        // addSource throws for a source already added with a different observer,
                        // so the previous refresh's observer is removed first. MediatorLiveData
                        // only listens while it has an active observer, so the chain waits until
                        // userInfoLiveData is observed.
                        userInfoLiveData.removeSource(itemsA);
                        addFreshSource(itemsA,observerA);
                        loadItemsA(userInfo.getId());
                    }else {
                        userInfoLiveData.setValue(userInfo);
                    }
                }
            });
        } catch (AppException e) {
            // Only setup failures land here; request failures arrive in onErr.
            e.printStackTrace();
            userInfoLiveData.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_Base, "未知错误：" + e.getMessage()));
        }
    }

    /**
     * Adds source to userInfoLiveData, passing on only values set after this call.
     */
    private void addFreshSource(MutableLiveData<Grade> source, final Observer<Grade> observer) {
        final Grade stale = source.getValue();
        userInfoLiveData.addSource(source, new Observer<Grade>() {
            @Override
            public void onChanged(Grade grade) {
                if (grade != stale) {
                    observer.onChanged(grade);
                }
            }
        });
    }

    public void loadItemsB(final int id) {
        if(id>0){
            try {
                userApi.getLikeTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsB.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }

                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsB.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsB.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsB.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void loadItemsA(final int id) {
        if(id>0){
            try {
                userApi.getPostTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsA.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsA.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsA.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsA.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void loadItemsC(final int id) {
        if(id>0){
            try {
                userApi.getShareTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsC.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsC.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsC.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsC.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void loadItemsD(final int id) {
        if(id>0){
            try {
                userApi.getViewTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsD.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }

                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsD.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsD.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsD.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * Blank phone or email fails at once without a request. Outcomes go to result; setup failures
     * use ERR_UnKnow and request failures ERR_Base.
     */
    public void login(String phone, String emailOfAccount) {
        if(CommonTextUtils.isBlank(phone)||CommonTextUtils.isBlank(emailOfAccount)) {
            result.setValue((LoginSession) new LoginSession().setError(ApiResult.StatusCode.ERR_Base,"错误：返回的数据不完整"));
        }else {
            try {
                loadHandle = userApi.codeLogin(phone, emailOfAccount, new HttpCallback<LoginSession>() {
                    @Override
                    public void onErr(String msg) {
                        result.setValue((LoginSession) new LoginSession().setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }

                    @Override
                    public void onSucc(LoginSession loginSession, UriRequest request) {
                        result.setValue(loginSession);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                result.setValue((LoginSession) new LoginSession().setError(ApiResult.StatusCode.ERR_UnKnow,"未知错误："+e.getMessage()));
            }
        }
    }

    /**
     * The handle goes into loadHandle for onCleared. An AppException is only logged, and no field
     * is told.
     */
    public void loadCurrentUser() {
        try {
            loadHandle = userApi.logout();
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    public void updateAvatar(String avatar) {
        // Each update method sends a fresh map through submitUpdate; the keys are passed to
        // updateUserInfo as written.
        Map<String, Object> request = new HashMap<>();
        request.put("avatar", avatar);
        submitUpdate(request);
    }

    public void updateEmail(String cellphone,String code) {
        Map<String, Object> request = new HashMap<>();
        request.put("email", cellphone);
        request.put("code", code);
        submitUpdate(request);
    }

    /**
     * All updates report to userInfoResult. The response arrives as a raw String and is parsed into
     * UserInfo here.
     */
    protected void submitUpdate(Map<String, Object> request) {
        try {
            userApi.updateUserInfo(request, new HttpCallback<String>() {
                @Override
                public void onErr(String msg) {
                    userInfoResult.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                }

                @Override
                public void onSucc(String data, UriRequest request) {
                    UserInfo apiResult;
                    try {
                        // Parsing runs inside the callback, so its AppException is caught here;
                        // the return stops the unassigned apiResult from being used.
                        apiResult = UserInfo.fromJson(data);
                    } catch (AppException e) {
                        e.printStackTrace();
                        userInfoResult.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_Base,"错误："+e.getMessage()));
                        return;
                    }
                    userInfoResult.setValue(apiResult);
                }
            });
        } catch (AppException e) {
            // Setup failures use ERR_UnKnow, while request and parse failures use ERR_Base.
            e.printStackTrace();
            userInfoResult.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_UnKnow,"未知错误："+e.getMessage()));
        }
    }

    public void updateIntroduction(String introduction) {
        Map<String, Object> request = new HashMap<>();
        request.put("introduction", introduction);
        submitUpdate(request);
    }

    public void resetPassword(String password,String passwordConfirm) {
        Map<String, Object> request = new HashMap<>();
        request.put("password", passwordConfirm);
        request.put("code", password);
        request.put("password_confirm", passwordConfirm);
        submitUpdate(request);
    }

    public void changePhone(String requestKey,String cellphone, String code) {

        // requestKey is sent as code and cellphone as account.
        Map<String, Object> params = new HashMap<>();
        params.put("account",cellphone);
        params.put("code",requestKey);
        //新手机号得验证码
        params.put("newPhoneNumberCode",code);
        submitUpdate(params);
    }

    public void updateProfileBg(String profilebg) {
        Map<String, Object> request = new HashMap<>();
        request.put("profilebg", profilebg);
        submitUpdate(request);
    }
}
