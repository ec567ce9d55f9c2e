/*
 * Turns account actions into LiveData values for views: login, fetching the signed-in user with
 * optional counts, six per-user count loads, profile updates and account deletion. Each public
 * method except loadCurrentUser starts a request through userApi and ends by setting one LiveData.
 * On success that value is the server object; on failure it is an error object built by setError,
 * so observers read outcomes instead of catching exceptions. loadUserInfo(true) links the six
 * count LiveData into userInfoLiveData, a MediatorLiveData, so the counts load one after another
 * and fill the fetched UserInfo before it is published. Login outcomes go to the result LiveData
 * inherited from BaseViewModel.
 */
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
 * The LoginSession type argument fixes the type of the inherited result, which only login writes
 * in this class.
 */
public class AccountViewModel extends BaseViewModel<LoginSession> {
    /**
     * Created once, in the constructor, and used for every request this class makes.
     */
    private final UserApi userApi;
    /**
     * Shared by login and loadCurrentUser. Each call overwrites it, so onCleared can
     * cancel only the most recent of those requests.
     */
    private Callback.Cancelable loadHandle;

    /**
     * Filled by loadUserInfo. The six count sources stay attached after a refresh, so a later value
     * in any of them re-runs the chain from that step onward.
     */
    public final MediatorLiveData<UserInfo> userInfoLiveData;

    /**
     * Holds the latest post count as a Grade: either the server's value or an error Grade carrying
     * the requested id. The five count fields below work the same way, and each is written only by
     * its own load method.
     */
    public final MutableLiveData<Grade> postTotal;

    public final MutableLiveData<Grade> likeTotal;

    public final MutableLiveData<Grade> shareTotal;

    public final MutableLiveData<Grade> viewTotal;

    public final MutableLiveData<Grade> followTotal;

    public final MutableLiveData<Grade> fansTotal;

    /**
     * Written by submitUpdate for every profile update, so one observer receives the outcome of
     * each update method in the order the responses arrive.
     */
    public final MutableLiveData<UserInfo> userInfoResult;

    public final MutableLiveData<ApiResult> deleteAccountResult;

    /**
     * Handle of the latest getUserInfo request. Not cancelled in onCleared: the login sheet closes
     * once logged in and hands this refresh, with the six counts, to an activity observer.
     */
    private Callback.Cancelable refreshHandle;

    /**
     * Every LiveData starts without a value, so the first addFreshSource on a count source records
     * null as its stale value and lets any loaded Grade through.
     */
    public AccountViewModel() {
        super();
        this.userApi = new UserApi();
        this.userInfoLiveData = new MediatorLiveData<UserInfo>();
        this.postTotal = new MutableLiveData<Grade>();
        this.likeTotal = new MutableLiveData<Grade>();
        this.shareTotal = new MutableLiveData<Grade>();
        this.viewTotal = new MutableLiveData<Grade>();
        this.followTotal = new MutableLiveData<Grade>();
        this.fansTotal = new MutableLiveData<Grade>();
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
        // Unlike login, no blank check is made; the arguments go to cancelAccount as given.
        userApi.cancelAccount(credentials, account, new HttpCallback<ApiResult>() {
            @Override
            public void onErr(String msg) {
                // A failure gets a fresh ApiResult with ERR_Base and the message appended to a
                // fixed prefix, so observers handle both outcomes through one type.
                deleteAccountResult.setValue(ApiResult.of(ApiResult.StatusCode.ERR_Base,"错误："+msg));
            }
            @Override
            public void onSucc(ApiResult apiResult, UriRequest request) {
                deleteAccountResult.setValue(apiResult);
            }
        });
    }

    /**
     * A non-positive id sends no request and gives fansTotal a missing-credentials error Grade
     * carrying that id. The other five count loads follow the same pattern.
     */
    public void loadFansTotal(final int id) {
        if(id>0){
            try {
                userApi.getFansTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        // The error Grade is built from the requested id rather than left empty,
                        // so it still shows whose count failed.
                        fansTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        fansTotal.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                // getFansTotal can throw before any request is sent. Turning that into an error
                // Grade keeps every path setting fansTotal, which the refresh chain in
                // loadUserInfo needs in order to move on.
                e.printStackTrace();
                fansTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            // This value is set synchronously, so with active observers the refresh chain moves to
            // its next step before this method returns. A user with id 0 therefore runs through
            // all six steps at once, each ending in an error Grade.
            fansTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * Same shape as loadFansTotal but writes followTotal; it is the second load in the refresh
     * chain.
     */
    public void loadFollowTotal(final int id) {
        if(id>0){
            try {
                userApi.getFollowTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        followTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        followTotal.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                followTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            followTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * With refresh false, the fetched user goes to userInfoLiveData unchanged. With refresh true,
     * six counts are loaded first and set on it.
     */
    public void loadUserInfo(final boolean refresh) {

        try {
            refreshHandle = userApi.getUserInfo(new HttpCallback<UserInfo>() {

                @Override
                public void onErr(String msg) {
                    // A failed fetch publishes an error UserInfo whether or not refresh was asked,
                    // and no count is loaded.
                    userInfoLiveData.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_Base, "错误：" +msg));
                }

                @Override
                public void onSucc(UserInfo userInfo, UriRequest request) {
                    // Each observer stores one Grade, then attaches the next source and starts its
                    // load. Only one count request runs at a time, and userInfoLiveData receives
                    // the user only after the sixth.
                    if(refresh){
                        // Order and target: postTotal vipLevel, followTotal downloadLevel, fansTotal
                        // commentLevel, likeTotal liveLevel, viewTotal playLevel, shareTotal uploadLevel. A
                        // failed load still yields an error Grade, so the chain continues and
                        // stores it.
                        Observer<Grade> postTotalObserver = new Observer<Grade>() {
                            @Override
                            public void onChanged(Grade grade) {
                                // Each step writes into the same userInfo captured from onSucc, so
                                // the object published at the end carries all six Grades.
                                userInfo.setVipLevel(grade);
                                // Defined inside the previous observer, so it is created only once
                                // the earlier count has arrived, and it captures that same
                                // userInfo.
                                Observer<Grade> followTotalObserver = new Observer<Grade>() {
                                    @Override
                                    public void onChanged(Grade grade) {
                                        userInfo.setDownloadLevel(grade);
                                        Observer<Grade> fansTotalObserver = new Observer<Grade>() {
                                            @Override
                                            public void onChanged(Grade grade) {
                                                userInfo.setCommentLevel(grade);
                                                Observer<Grade> likeTotalObserver = new Observer<Grade>() {
                                                    @Override
                                                    public void onChanged(Grade grade) {
                                                        userInfo.setLiveLevel(grade);
                                                        Observer<Grade> viewTotalObserver = new Observer<Grade>() {
                                                            @Override
                                                            public void onChanged(Grade grade) {
                                                                userInfo.setPlayLevel(grade);
                                                                Observer<Grade> shareTotalObserver = new Observer<Grade>() {
                                                                    @Override
                                                                    public void onChanged(Grade grade) {
                                                                        userInfo.setUploadLevel(grade);
                                                                        // The only place the refresh path publishes the
                                                                        // user; if some step's source never receives a new
                                                                        // value, userInfoLiveData keeps its previous value.
                                                                        userInfoLiveData.setValue(userInfo);
                                                                    }
                                                                };
                                                                userInfoLiveData.removeSource(shareTotal);
                                                                addFreshSource(shareTotal,shareTotalObserver);
                                                                loadShareTotal(userInfo.getId());
                                                            }
                                                        };
                                                        userInfoLiveData.removeSource(viewTotal);
                                                        addFreshSource(viewTotal,viewTotalObserver);
                                                        loadViewTotal(userInfo.getId());
                                                    }
                                                };
                                                userInfoLiveData.removeSource(likeTotal);
                                                addFreshSource(likeTotal,likeTotalObserver);
                                                loadLikeTotal(userInfo.getId());
                                            }
                                        };
                                        userInfoLiveData.removeSource(fansTotal);
                                        addFreshSource(fansTotal,fansTotalObserver);
                                        loadFansTotal(userInfo.getId());
                                    }
                                };
                                userInfoLiveData.removeSource(followTotal);
                                addFreshSource(followTotal,followTotalObserver);
                                loadFollowTotal(userInfo.getId());
                            }
                        };
                        // addSource throws for a source already added with a different observer,
                        // so the previous refresh's observer is removed first. MediatorLiveData
                        // only listens while it has an active observer, so the chain waits until
                        // userInfoLiveData is observed.
                        userInfoLiveData.removeSource(postTotal);
                        // Must come before loadPostTotal: the stale value is read when the source
                        // is added, so a load that finished first (as the synchronous error paths
                        // do) would be recorded as stale and filtered out.
                        addFreshSource(postTotal,postTotalObserver);
                        // Every step uses the fetched user's id, so a non-positive id turns each
                        // count into an error Grade instead of a request.
                        loadPostTotal(userInfo.getId());
                    }else {
                        // Published as received; the six level fields are not touched on this
                        // path.
                        userInfoLiveData.setValue(userInfo);
                    }
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
            // Reached when getUserInfo throws before returning a handle, so refreshHandle keeps
            // the previous request's handle.
            userInfoLiveData.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_Base, "未知错误：" + e.getMessage()));
        }
    }

    /**
     * Adds source to userInfoLiveData, passing on only values set after this call.
     */
    private void addFreshSource(MutableLiveData<Grade> source, final Observer<Grade> observer) {
        // Read before addSource, because MediatorLiveData replays a source's current value when it
        // starts listening to it. For example, postTotal still holds G1 from the last refresh: G1
        // is replayed on adding, matches stale and is skipped. The G2 set by the new load is then
        // passed on.
        final Grade stale = source.getValue();
        userInfoLiveData.addSource(source, new Observer<Grade>() {
            @Override
            public void onChanged(Grade grade) {
                // This is an identity comparison, so a new Grade object counts as fresh even if
                // its content equals the old one.
                if (grade != stale) {
                    observer.onChanged(grade);
                }
            }
        });
    }

    /**
     * Same shape as loadFansTotal but writes likeTotal; it is the fourth load in the refresh
     * chain.
     */
    public void loadLikeTotal(final int id) {
        if(id>0){
            try {
                userApi.getLikeTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        likeTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }

                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        likeTotal.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                likeTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            likeTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * Same shape as loadFansTotal but writes postTotal; it is the first load in the refresh chain.
     */
    public void loadPostTotal(final int id) {
        if(id>0){
            try {
                userApi.getPostTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        postTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        postTotal.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                postTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            postTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * Same shape as loadFansTotal but writes shareTotal; it is the last load in the refresh chain,
     * and its value triggers publication of the user.
     */
    public void loadShareTotal(final int id) {
        if(id>0){
            try {
                userApi.getShareTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        shareTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }
                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        shareTotal.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                shareTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            shareTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    /**
     * Same shape as loadFansTotal but writes viewTotal; it is the fifth load in the refresh chain.
     */
    public void loadViewTotal(final int id) {
        if(id>0){
            try {
                userApi.getViewTotal(id, new HttpCallback<Grade>() {
                    @Override
                    public void onErr(String msg) {
                        viewTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                    }

                    @Override
                    public void onSucc(Grade apiResult, UriRequest request) {
                        viewTotal.setValue(apiResult);
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
                viewTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"未知错误："+e.getMessage()));
            }
        }else {
            viewTotal.setValue((Grade) new Grade(id).setError(ApiResult.StatusCode.ERR_Base,"错误：没有登录凭据."));
        }
    }

    public void login(String phone, String emailOfAccount) {
        // If either argument is blank, no request is sent and result gets an error session;
        // loadHandle keeps its previous value.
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
                // A synchronous AppException is reported with ERR_UnKnow, unlike the network
                // failure above, which uses ERR_Base.
                result.setValue((LoginSession) new LoginSession().setError(ApiResult.StatusCode.ERR_UnKnow,"未知错误："+e.getMessage()));
            }
        }
    }

    /**
     * Calls userApi.logout and keeps its handle so it can be cancelled. No LiveData is set and an
     * AppException is only printed, so callers get no outcome from this method.
     */
    public void loadCurrentUser() {
        try {
            loadHandle = userApi.logout();
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    public void updateAvatar(String avatar) {
        // Each update method builds a map of request field names to values and passes it to
        // submitUpdate.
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
            // Asks for the raw String body, so parsing and its failure are handled in this
            // callback.
            userApi.updateUserInfo(request, new HttpCallback<String>() {
                @Override
                public void onErr(String msg) {
                    userInfoResult.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_Base,"错误："+msg));
                }

                @Override
                public void onSucc(String data, UriRequest request) {
                    UserInfo apiResult;
                    try {
                        apiResult = UserInfo.fromJson(data);
                    } catch (AppException e) {
                        e.printStackTrace();
                        userInfoResult.setValue((UserInfo) new UserInfo().setError(ApiResult.StatusCode.ERR_Base,"错误："+e.getMessage()));
                        // Without this return apiResult would be unassigned below; the error value
                        // is the only one set for this response.
                        return;
                    }
                    userInfoResult.setValue(apiResult);
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
            // As in login, a synchronous AppException uses ERR_UnKnow, while network failures use
            // ERR_Base.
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
