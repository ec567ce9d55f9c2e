package app.submit;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import callback.HttpCallback;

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
     * Shared by verifyAccount and loadCurrentUser. Each call overwrites it, so onCleared can
     * cancel only the most recent of those requests.
     */
    private Callback.Cancelable loadHandle;

    /**
     * Filled by refreshData. The six items sources stay attached after a refresh, so a later value
     * in any of them re-runs the chain from that step onward.
     */
    public final MediatorLiveData<UserInfo> userProfileData;

    public final MutableLiveData<Grade> itemsA;

    public final MutableLiveData<Grade> itemsB;

    public final MutableLiveData<Grade> itemsC;

    public final MutableLiveData<Grade> itemsD;

    public final MutableLiveData<Grade> itemsE;

    public final MutableLiveData<Grade> itemsF;

    public final MutableLiveData<UserInfo> userResult;

    public final MutableLiveData<ApiResult> statusResult;

    /**
     * Handle of the latest getUserInfo request, cancelled in onCleared.
     */
    private Callback.Cancelable refreshHandle;

    public AccountViewModel() {
        super();
        this.userApi = new UserApi();
        this.userProfileData = new MediatorLiveData<UserInfo>();
        this.itemsA = new MutableLiveData<Grade>();
        this.itemsB = new MutableLiveData<Grade>();
        this.itemsC = new MutableLiveData<Grade>();
        this.itemsD = new MutableLiveData<Grade>();
        this.itemsE = new MutableLiveData<Grade>();
        this.itemsF = new MutableLiveData<Grade>();
        this.userResult = new MutableLiveData<UserInfo>();
        this.statusResult = new MutableLiveData<ApiResult>();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Only requests with a stored handle are cancelled; the count and update requests keep
        // none.
        if (loadHandle!=null && !loadHandle.isCancelled()) {
            loadHandle.cancel();
        }
        if (refreshHandle!=null && !refreshHandle.isCancelled()){
            refreshHandle.cancel();
        }
    }

    /**
     * The outcome goes to statusResult. On success a new UserInfo marked successful is passed
     * instead of the ApiResult the server returned.
     */
    public void submitCredentials(String credentials, String account) {
        userApi.cancelAccount(credentials, account, new HttpCallback<ApiResult>() {
            @Override
            public void onErr(String msg) {
                statusResult.o(ApiResult.of(ApiResult.StatusCode.ERR_Base,"错误："+msg));
            }
            @Override
            public void onSucc(ApiResult apiResult, UriRequest request) {
                statusResult.o(new UserInfo().markSuccess());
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
                        itemsF.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsF.o(apiResult);
                    }
                });
            } catch (AppException e) {
                // An AppException from the call itself never reaches onErr, so it is turned into
                // an error Grade here.
                e.printStackTrace();
                itemsF.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsF.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void loadItemsE(final int id) {
        if(id>0){
            try {
                userApi.getFollowTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsE.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsE.o(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsE.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsE.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * With refresh false, the fetched user goes to userProfileData unchanged. With refresh true,
     * six counts are loaded first and set on it.
     */
    public void refreshData(final boolean refresh) {

        try {
            refreshHandle = userApi.getUserInfo(new HttpCallback<UserInfo>() {

                @Override
                public void onErr(String msg) {
                    userProfileData.o((UserInfo) new UserInfo().withError(ApiResult.StatusCode.ERR_Base, "错误：" +msg));
                }

                @Override
                public void onSucc(UserInfo userInfo, UriRequest request) {
                    // Each observer stores one Grade, then attaches the next source and starts its
                    // load. Only one count request runs at a time, and userProfileData receives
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
                                                                        userProfileData.o(userInfo);
                                                                    }
                                                                };
                                                                userProfileData.removeSource(itemsC);
                                                                userProfileData.addSource(itemsC,observerF);
                                                                loadItemsC(userInfo.getId());
                                                            }
                                                        };
                                                        userProfileData.removeSource(itemsD);
                                                        userProfileData.addSource(itemsD,observerE);
                                                        loadItemsD(userInfo.getId());
                                                    }
                                                };
                                                userProfileData.removeSource(itemsB);
                                                userProfileData.addSource(itemsB,observerD);
                                                loadItemsB(userInfo.getId());
                                            }
                                        };
                                        userProfileData.removeSource(itemsF);
                                        userProfileData.addSource(itemsF,observerC);
                                        loadItemsF(userInfo.getId());
                                    }
                                };
                                userProfileData.removeSource(itemsE);
                                userProfileData.addSource(itemsE,observerB);
                                loadItemsE(userInfo.getId());
                            }
                        };
                        // addSource throws for a source already added with a different observer,
                        // so the previous refresh's observer is removed first. MediatorLiveData
                        // only listens while it has an active observer, so the chain waits until
                        // userProfileData is observed.
                        userProfileData.removeSource(itemsA);
                        userProfileData.addSource(itemsA,observerA);
                        loadItemsA(userInfo.getId());
                    }else {
                        userProfileData.o(userInfo);
                    }
                }
            });
        } catch (AppException e) {
            // Only setup failures land here; request failures arrive in onErr.
            e.printStackTrace();
            userProfileData.o((UserInfo) new UserInfo().withError(ApiResult.StatusCode.ERR_Base, "未知错误：" + e.getMessage()));
        }
    }

    public void loadItemsB(final int id) {
        if(id>0){
            try {
                userApi.getLikeTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsB.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }

                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsB.o(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsB.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsB.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void loadItemsA(final int id) {
        if(id>0){
            try {
                userApi.getPostTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsA.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsA.o(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsA.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsA.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void loadItemsC(final int id) {
        if(id>0){
            try {
                userApi.getShareTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsC.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsC.o(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsC.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsC.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void loadItemsD(final int id) {
        if(id>0){
            try {
                userApi.getViewTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        itemsD.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }

                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        itemsD.o(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                itemsD.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            itemsD.o((Grade) new Grade(id).withError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * Blank phone or email fails at once without a request. Outcomes go to result; setup failures
     * use ERR_UnKnow and request failures ERR_Base.
     */
    public void verifyAccount(String phone, String emailOfAccount) {
        if(CommonTextUtils.isBlank(phone)||CommonTextUtils.isBlank(emailOfAccount)) {
            result.o((LoginSession) new LoginSession().withError(ApiResult.StatusCode.ERR_Base,"错误：返回的数据不完整"));
        }else {
            try {
                loadHandle = userApi.codeLogin(phone, emailOfAccount, new HttpCallback<LoginSession>() {
                    @Override
                    public void onErr(String msg) {
                        result.o((LoginSession) new LoginSession().withError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }

                    @Override
                    public void onSucc(LoginSession loginSession, UriRequest request) {
                        result.o(loginSession);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                result.o((LoginSession) new LoginSession().withError(ApiResult.StatusCode.ERR_UnKnow,"未知错误："+e.getMessage()));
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
     * All updates report to userResult. The response arrives as a raw String and is parsed into
     * UserInfo here.
     */
    protected void submitUpdate(Map<String, Object> request) {
        try {
            userApi.updateUserInfo(request, new HttpCallback<String>() {
                @Override
                public void onErr(String msg) {
                    userResult.o((UserInfo) new UserInfo().withError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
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
                        userResult.o((UserInfo) new UserInfo().withError(ApiResult.StatusCode.ERR_Base,"错误："+e.getMessage()));
                        return;
                    }
                    userResult.o(apiResult);
                }
            });
        } catch (AppException e) {
            // Setup failures use ERR_UnKnow, while request and parse failures use ERR_Base.
            e.printStackTrace();
            userResult.o((UserInfo) new UserInfo().withError(ApiResult.StatusCode.ERR_UnKnow,"未知错误："+e.getMessage()));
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

    public void updateBackground(String profilebg) {
        Map<String, Object> request = new HashMap<>();
        request.put("profilebg", profilebg);
        submitUpdate(request);
    }
}
