/*
 * Single client for the app's server API. Each public method names an endpoint and passes
 * name/value pairs to post. post sends a form-encoded POST, with the saved token, on its own
 * thread, parses the JSON reply and, for typed callbacks, maps "data" onto model objects by
 * reflection. deliver then runs on the main looper. It calls Success when "result" is 1. Otherwise
 * it toasts the server's message and calls Failure. Callers pick the callback shape: baseBlock
 * gets the raw reply, common_object one model, common_list a list of models.
 */
package com.norsavan.app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norsavan.app.model.AuthenModel;
import com.norsavan.app.model.BorrowModel;
import com.norsavan.app.model.LoanTermModel;
import com.norsavan.app.model.MessageModel;
import com.norsavan.app.model.RepayModel;
import com.norsavan.app.model.UserModel;
import com.norsavan.app.model.VersionModel;
import com.norsavan.app.utils.MyToast;
import com.norsavan.app.utils.PrefsUtil;
import com.norsavan.common.Global;
import com.norsavan.common.model.PageInfo;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIManager {

    /**
     * Eagerly built singleton with no mutable fields, so concurrent requests share no state.
     */
    private static final APIManager instance = new APIManager();

    public static APIManager getInstance() {
        return instance;
    }

    public interface APIManagerInterface {
        interface common_object {
            /**
             * model is an instance of the class post was given, or null when the reply's data is
             * an empty string.
             */
            void Success(Context context, Object model);

            void Failure(Context context, JSONObject json);
        }

        interface common_list {
            /**
             * pageInfo is a new default PageInfo on every call; nothing from the reply is copied
             * into it.
             */
            void Success(Context context, List list, PageInfo pageInfo);

            void Failure(Context context, JSONObject json);
        }

        interface baseBlock {
            /**
             * result is always 1 in Success; in Failure it is the reply's result, which is 0 for
             * network and parse errors.
             */
            void Success(Context context, JSONObject json, int result);

            void Failure(Context context, JSONObject json, int result);
        }
    }

    public void get_version(Context ctx, APIManagerInterface.common_object block) {
        post(ctx, "version", block, VersionModel.class);
    }

    public void load_getLoanInfo(Context ctx, APIManagerInterface.common_list block) {
        // A common_list callback makes post parse "data" as a JSON array, so the server must send
        // an array or empty text here.
        post(ctx, "loanInfo", block, LoanTermModel.class);
    }

    public void load_getTermInfo(Context ctx, APIManagerInterface.common_list block) {
        post(ctx, "termInfo", block, LoanTermModel.class);
    }

    public void member_Login(Context ctx, String phone, String password, APIManagerInterface.baseBlock block) {
        // Extra arguments alternate name and value; values pass through String.valueOf before
        // URL-encoding.
        post(ctx, "login", block, null, "phone", phone, "password", password);
    }

    public void member_MemberInfo(Context ctx, APIManagerInterface.common_object block) {
        post(ctx, "memberInfo", block, UserModel.class);
    }

    public void member_UpPwd(Context ctx, String oldPwd, String newPwd, APIManagerInterface.baseBlock block) {
        post(ctx, "upPwd", block, null, "oldPwd", oldPwd, "newPwd", newPwd);
    }

    public void member_InviteInfo(Context ctx, APIManagerInterface.baseBlock block) {
        // A null model skips parsing, so callers read "data" from the raw reply themselves.
        post(ctx, "inviteInfo", block, null);
    }

    public void member_Coupons(Context ctx, APIManagerInterface.baseBlock block) {
        post(ctx, "coupons", block, null);
    }

    public void loan_applyLoanStatus(Context ctx, APIManagerInterface.baseBlock block) {
        post(ctx, "applyLoanStatus", block, null);
    }

    public void loan_ApplyLoan(Context ctx, int money, int days, APIManagerInterface.baseBlock block) {
        post(ctx, "applyLoan", block, null, "money", money, "days", days);
    }

    public void loan_CancelLoan(Context ctx, int id, APIManagerInterface.baseBlock block) {
        post(ctx, "cancelLoan", block, null, "id", id);
    }

    public void user_myLoanInfo(Context ctx, int pageIndex, int pageSize, int orderStatus, int type, APIManagerInterface.common_list block) {
        post(ctx, "myLoanInfo", block, BorrowModel.class, "pageIndex", pageIndex, "pageSize", pageSize, "status", orderStatus, "type", type);
    }

    public void loan_RepayInfo(Context ctx, int loanid, APIManagerInterface.common_object block) {
        post(ctx, "repayInfo", block, RepayModel.class, "id", loanid);
    }

    public void loan_RenewPayWithRenewid(Context ctx, int renewid, float money, int payStyle, String remark, int objectType, APIManagerInterface.baseBlock block) {
        // The float is sent in Java's decimal text, e.g. 12.5f goes out as "12.5".
        post(ctx, "renewPay", block, null, "renewid", renewid, "money", money, "payStyle", payStyle, "remark", remark, "objectType", objectType);
    }

    public void cert_CertStatus(Context ctx, APIManagerInterface.common_object block) {
        post(ctx, "certStatus", block, AuthenModel.class);
    }

    public void getFindInfo(Context ctx, APIManagerInterface.baseBlock block) {
        post(ctx, "findInfo", block, null);
    }

    public void getBasicInfo(Context ctx, APIManagerInterface.baseBlock block) {
        post(ctx, "basicInfo", block, null);
    }

    public void getMessage(Context ctx, int pageIndex, int pageSize, APIManagerInterface.common_list block) {
        post(ctx, "messages", block, MessageModel.class, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    public void tool_UMessageStatus(Context ctx, int id, APIManagerInterface.baseBlock block) {
        post(ctx, "messageStatus", block, null, "id", id);
    }

    public void tool_addMsg(Context ctx, String msg, APIManagerInterface.baseBlock block) {
        post(ctx, "addMsg", block, null, "msg", msg);
    }

    public void getPage(Context ctx, String code, int loanID, APIManagerInterface.baseBlock block) {
        post(ctx, "page", block, null, "code", code, "loanID", loanID);
    }

    // POSTs name/value pairs (+ token) off the main thread; the reply comes back to block on the main looper.
    // For common_object/common_list, "data" (JSON text) is mapped onto model.
    private void post(final Context ctx, String name, final Object block, final Class<?> model, final Object... params) {
        // The endpoint is appended to the host, e.g. "login" becomes host + "api/login".
        final String url = Global.getHostUrl() + "api/" + name;
        // Read on the calling thread before the worker starts; with no token stored, the token
        // field is left out of the body.
        final String token = PrefsUtil.getString(ctx, "token");
        // Bound to the main looper so every callback may touch views, whichever thread called
        // post.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject json;
            Object data = null;
            try {
                // With token "abc" and params ("id", 5) the body is "token=abc&id=5"; without a
                // token it is "id=5", since "&" is added only after existing text.
                StringBuilder body = new StringBuilder(token == null ? "" : "token=" + URLEncoder.encode(token, "UTF-8"));
                // Params must come in name/value pairs; an odd count throws inside the try and is
                // reported like a network failure. Names are appended without encoding.
                for (int i = 0; i < params.length; i += 2) {
                    body.append(body.length() > 0 ? "&" : "").append(params[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds to connect and twenty to read; a timeout lands in the catch below.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                // Enabling output makes HttpURLConnection send a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Closing the stream finishes the body before the response code is read.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // For status 400 and above the error stream is read, so a JSON error body from the
                // server is still delivered.
                Scanner in = new Scanner(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream(), "UTF-8");
                // "\\A" makes the whole body one token; an empty or non-JSON body throws and
                // becomes the generic failure.
                json = new JSONObject(in.useDelimiter("\\A").next());
                in.close();
                // Models are built here, off the main thread, only on success with a model class.
                // The callback's type decides object or list, and a mapping error turns the whole
                // reply into a failure.
                if (json.optInt("result") == 1 && model != null) {
                    data = parse(json.optString("data"), model, block instanceof APIManagerInterface.common_list);
                }
            } catch (Exception e) {
                // Any exception, whether connection, timeout, bad JSON or reflection, becomes
                // result 0 with "网络连接失败", which deliver toasts before calling Failure.
                Map<String, Object> error = new HashMap<>();
                error.put("result", 0);
                error.put("message", "网络连接失败");
                json = new JSONObject(error);
            }
            final JSONObject reply = json;
            final Object result = data;
            main.post(() -> deliver(ctx, block, reply, result));
        }).start();
    }

    private static void deliver(Context ctx, Object block, JSONObject json, Object data) {
        // optInt gives 0 when "result" is missing, so such a reply is handled as a failure.
        int result = json.optInt("result");
        if (result == 1) {
            // The callback's type picks the branch; anything neither baseBlock nor common_object
            // is cast to common_list.
            if (block instanceof APIManagerInterface.baseBlock) {
                ((APIManagerInterface.baseBlock) block).Success(ctx, json, result);
            } else if (block instanceof APIManagerInterface.common_object) {
                ((APIManagerInterface.common_object) block).Success(ctx, data);
            } else {
                ((APIManagerInterface.common_list) block).Success(ctx, (List) data, new PageInfo());
            }
            return;
        }
        // The toast comes before Failure, so Failure handlers need not show the message; an empty
        // message shows nothing.
        String msg = json.optString("message");
        if (!msg.isEmpty()) {
            MyToast.showToast(ctx, msg);
        }
        if (block instanceof APIManagerInterface.baseBlock) {
            ((APIManagerInterface.baseBlock) block).Failure(ctx, json, result);
        } else if (block instanceof APIManagerInterface.common_object) {
            ((APIManagerInterface.common_object) block).Failure(ctx, json);
        } else {
            ((APIManagerInterface.common_list) block).Failure(ctx, json);
        }
    }

    // An object (null when data is "") or a list (empty when data is "") of model.
    private static Object parse(String data, Class<?> model, boolean list) throws Exception {
        if (!list) {
            // Empty text yields null; non-empty text that is not a JSON object throws.
            return data.isEmpty() ? null : fill(new JSONObject(data), model);
        }
        // Empty text becomes "[]" and so an empty list; an array of two objects gives two models
        // in order.
        JSONArray array = new JSONArray(data.isEmpty() ? "[]" : data);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(fill(array.getJSONObject(i), model));
        }
        return out;
    }

    // Each JSON key sets the declared field of the same name, ignoring case; JSON null keeps the default.
    private static Object fill(JSONObject o, Class<?> model) throws Exception {
        // The model class needs an accessible no-argument constructor, or the request ends as a
        // failure.
        Object m = model.newInstance();
        // Only fields declared on the model class itself are filled; inherited fields keep their
        // defaults. Every key is checked for each field, so if two keys differ only in case, the
        // one iterated last wins.
        for (Field f : model.getDeclaredFields()) {
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                // The match ignores case, so a JSON key "AdoptBackM" fills a field named
                // adoptBackM.
                if (!k.equalsIgnoreCase(f.getName()) || o.isNull(k)) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                // Only int, long, float, double, boolean and String fields are set; others are
                // left alone. Numeric getters coerce, so "12" or 12.7 in an int field gives 12,
                // and a value that cannot be coerced throws.
                if (t == int.class) f.setInt(m, o.getInt(k));
                else if (t == long.class) f.setLong(m, o.getLong(k));
                else if (t == float.class) f.setFloat(m, (float) o.getDouble(k));
                else if (t == double.class) f.setDouble(m, o.getDouble(k));
                else if (t == boolean.class) f.setBoolean(m, o.getBoolean(k));
                else if (t == String.class) f.set(m, o.getString(k));
            }
        }
        return m;
    }
}
