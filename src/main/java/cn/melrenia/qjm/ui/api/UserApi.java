/*
 * Sends user-account requests: account cancellation, verification-code login, logout, profile
 * update, current user info, per-user totals for fans, follows, likes, posts, shares and views,
 * and a blocking user search. Every method except searchUsers calls HttpHelper.request
 * asynchronously and returns its Callback.Cancelable. Most wrap the caller's typed callback in a
 * String callback that parses the body into ApiResult, Grade, UserInfo or LoginSession before
 * calling onSucc; updateUserInfo passes the raw string through and logout only logs. searchUsers
 * instead blocks on sendSync and, when offline, returns an empty list without a request.
 */
package cn.melrenia.qjm.ui.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.storage.AppException;
import app.menu.model.ApiResult;
import app.user.model.Grade;
import app.user.model.LoginSession;
import app.user.model.UserInfo;
import app.model.BaseList;
import http.BaseApi;
import http.HttpCallback;
import http.HttpHelper;
import search.PostSearchResult;
import profile.UserProfileList;
import util.UrlTemplate;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

/**
 * @see BaseApi
 */
public class UserApi extends BaseApi {

    /**
     * 注销当前用户账号
     */
    public Callback.Cancelable cancelAccount(String account, String verificationCode, HttpCallback<ApiResult> callback) {
        // Account and verification code go in the third map argument to buildRequest, as in
        // codeLogin; there is no try block, so an exception while building the request propagates
        // as is rather than as AppException.
        RequestParams params = HttpHelper.buildRequest("https://h5.portal.example/api/User/cancelAccount", null, new HashMap<String, Object>() {{
            put("account", account);
            put("verification_code", verificationCode);
        }});
        return HttpHelper.request(params, new HttpCallback<String>() {
            @Override
            public void onErr(String s) {
                // Both outcomes are logged at error level before being forwarded to the caller's
                // callback.
                LogUtil.e("销毁出错了:" + s);
                callback.onErr(s);
            }

            @Override
            public void onSucc(String s, UriRequest uriRequest) {
                LogUtil.e("销毁了当前用户的所有数据:" + s);
                // A failure in ApiResult.parse is caught and reported through callback.onErr with
                // the exception message, so the caller gets an error callback instead of a
                // success.
                try {
                    callback.onSucc(ApiResult.parse(s), uriRequest);
                } catch (AppException e) {
                    e.printStackTrace();
                    callback.onErr(e.getMessage());
                }
            }
        });
    }

    /**
     * Requests the fan count for userId, which fills the ${user_id} placeholder in the path, and
     * converts the body with Grade.fromJson, passing userId along with the response string.
     */
    public Callback.Cancelable getFansTotal(final int userId, final HttpCallback<Grade> callback) throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/User/getFansTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", userId);
            }}), null, null);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        // A parse failure is rethrown as a RuntimeException carrying only the
                        // message, so the original exception is not attached and callback.onErr is
                        // not called; the same holds in the other totals, getUserInfo and
                        // codeLogin.
                        callback.onSucc(Grade.fromJson(userId, s), uriRequest);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Only an exception while building or starting the request is rethrown here as
            // AppException; network and parse failures arrive later through the callback.
            throw AppException.wrapJsonFailure(e);
        }
    }

    /**
     * Same request-and-parse steps as getFansTotal, against the follow-total endpoint under the
     * User path.
     */
    public Callback.Cancelable getFollowTotal(final int userId, HttpCallback<Grade> callback) throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/User/getFollowTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", userId);
            }}), null, null);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        callback.onSucc(Grade.fromJson(userId, s), uriRequest);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    /**
     * Takes no user id: the endpoint is called without parameters and the body is parsed by
     * UserInfo.fromJson.
     */
    public Callback.Cancelable getUserInfo(HttpCallback<UserInfo> callback) throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest("https://h5.portal.example/api/User/info", null, null);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        callback.onSucc(UserInfo.fromJson(s), uriRequest);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    /**
     * Like getFansTotal, but the like count comes from an endpoint under the Post path rather than
     * User; the post, share and view totals below follow the same form.
     */
    public Callback.Cancelable getLikeTotal(final int userId, HttpCallback<Grade> callback) throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/Post/getLikeTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", userId);
            }}), null, null);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        callback.onSucc(Grade.fromJson(userId, s), uriRequest);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    public Callback.Cancelable getPostTotal(final int userId, HttpCallback<Grade> callback) throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/Post/getPostTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", userId);
            }}), null, null);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        callback.onSucc(Grade.fromJson(userId, s), uriRequest);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    public Callback.Cancelable getShareTotal(final int userId, HttpCallback<Grade> callback) throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/Post/getShareTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", userId);
            }}), null, null);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        callback.onSucc(Grade.fromJson(userId, s), uriRequest);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    /**
     * Last of the per-user totals; a failed Grade.fromJson here behaves as in getFansTotal.
     */
    public Callback.Cancelable getViewTotal(final int userId, HttpCallback<Grade> callback) throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/Post/getViewTotalBySid/sid/${user_id}", new HashMap<String, Object>() {{
                put("user_id", userId);
            }}), null, null);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        callback.onSucc(Grade.fromJson(userId, s), uriRequest);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }

    /**
     * 验证码登录
     */
    public Callback.Cancelable codeLogin(String account, String verificationCode, HttpCallback<LoginSession> callback) throws AppException {
        // Sends the same account and verification_code fields as cancelAccount, but a parse
        // failure in LoginSession.fromJson is thrown as RuntimeException from onSucc instead of
        // reaching callback.onErr.
        try {
            RequestParams params = HttpHelper.buildRequest("https://h5.portal.example/api/User/codeLogin", null, new HashMap<String, Object>() {{
                put("account", account);
                put("verification_code", verificationCode);
            }});
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    try {
                        callback.onSucc(LoginSession.fromJson(s), uriRequest);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            AppException appException = AppException.wrapJsonFailure(e);
            throw appException;
        }
    }

    /**
     * Takes no callback: the outcome is only logged, so callers can hold the returned Cancelable
     * but cannot observe success or failure.
     */
    public Callback.Cancelable logout() throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest("https://h5.portal.example/api/User/logout", null, null);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    LogUtil.e("注销出错了:" + s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    LogUtil.e("注销正常:" + s);

                }
            });
        } catch (Exception ex) {
            throw AppException.wrapJsonFailure(ex);
        }
    }

    /**
     * 搜索用户接口
     */
    public BaseList searchUsers(int page, int pageSize, String keywords) throws AppException {
        BaseList baseList;
        // Blocking call; any failure while sending or parsing surfaces as AppException through the
        // catch below.
        if (network.isNetworkConnected()) {
            try {
                // The keywords are placed, encoded, in a URL path segment through the template, not
                // sent as a query parameter.
                RequestParams params = HttpHelper.buildRequest(UrlTemplate.expand("https://h5.portal.example/api/v20220409/user/search/text/${keywords}/page/${page}/pageSize/${pageSize}", new HashMap<String, Object>() {{
                    put("keywords", Uri.encode(keywords));// 搜索的关键词
                    put("page", page);// 当前页码
                    put("pageSize", pageSize);// 每页的数量
                }}), null, null);
                // Parsed as a UserProfileList, unlike the offline branch below.
                String result = HttpHelper.sendSync(params);
                baseList = UserProfileList.parseProfileList(result);
            } catch (Throwable e) {
                throw AppException.wrapJsonFailure(e);
            }
        } else {
            // Offline returns an empty PostSearchResult typed as BaseList, with its items set to a
            // new empty ArrayList, so the returned list is never null.
            baseList = new PostSearchResult();
            baseList.setItems(new ArrayList<>());
        }
        return baseList;
    }

    /**
     * 更新用户信息
     */
    public Callback.Cancelable updateUserInfo(Map<String, Object> param, HttpCallback<String> callback) throws AppException {
        try {
            RequestParams params = HttpHelper.buildRequest("https://h5.portal.example/api/User/updateCurrentUserInfo", null, param);
            // The caller's map is passed unchanged as the third argument, and
            // setAsJsonContent(true) makes xUtils send those parameters as a JSON body; it must be
            // set before HttpHelper.request sends the request.
            params.setAsJsonContent(true);
            return HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onErr(String s) {
                    callback.onErr(s);
                }

                @Override
                public void onSucc(String s, UriRequest uriRequest) {
                    LogUtil.e("更新完毕，接口返回的json: " + s);
                    // The response body is forwarded unparsed, so the caller receives the raw JSON
                    // string.
                    callback.onSucc(s, uriRequest);
                }
            });
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }
}
