/*
 * Runs network work for the pack screen and posts results through the activity's handler. Kind 0
 * re-syncs the account and posts ActionRunner 10. Any other kind fetches the pack list with a
 * blocking GET, turns the JSON reply into a RequestResult holding PackageItem objects or an empty
 * list, and posts ActionRunner 11. I/O failures also become a failed result rather than leaving
 * the screen without a reply.
 */
package membership;

import app.request.RequestResult;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.text.TextUtils;

import app.auth.AccountApi;
import app.auth.ApiResult;
import app.auth.OrderApi;
import app.auth.PackageItem;
import app.config.RemoteHosts;

import app.task2.ActionRunner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import top.ralravex.script.ui.home.activity.MembershipPackPayActivity;

public final class PackageListLoader
implements Runnable {
    public final int kind;
    public final MembershipPackPayActivity activity;

    public PackageListLoader(MembershipPackPayActivity membershipPackPayActivity, int n) {
        this.kind = n;
        this.activity = membershipPackPayActivity;
    }

    @Override
    public final void run() {
        MembershipPackPayActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int state = MembershipPackPayActivity.INITIAL_STATE;
                ApiResult accountResult = AccountApi.syncAccount(activity.getApplicationContext());
                activity.handler.post(new ActionRunner(10, activity, accountResult));
                return;
            }
            default: {
                int state = MembershipPackPayActivity.INITIAL_STATE;
                activity.getApplicationContext();
                MediaType mediaType = OrderApi.JSON_MEDIA_TYPE;
                RequestResult result;
                Request.Builder builder = new Request.Builder();
                builder.url(RemoteHosts.resolve("https://service.example/api/app/packages"));
                Request request = builder.get().build();
                // try-with-resources closes the response on every exit; an IOException from
                // execute or from reading the body becomes a failed result carrying the exception
                // message.
                try (Response response = OrderApi.HTTP_CLIENT.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    String msg = "";
                    JsonObject object = OrderApi.parseJsonSafe(
                            body != null ? new String(body.bytes(), StandardCharsets.UTF_8) : "");
                    // No parsed object means the reply was not usable JSON; the message includes
                    // the status code, e.g. HTTP 500.
                    if (object == null) {
                        result = new RequestResult(false, "套餐列表解析失败（HTTP " + response.code() + "）", new ArrayList());
                    } else {
                        // success counts only if the key is present, not JSON null and true; a
                        // missing key is treated as failure.
                        boolean success = object.has("success") && !object.get("success").isJsonNull()
                                && object.get("success").getAsBoolean();
                        // A server msg replaces the default text in every later branch, success or
                        // failure.
                        if (object.has("msg") && !object.get("msg").isJsonNull()) {
                            msg = object.get("msg").getAsString();
                        }
                        if (!success) {
                            result = new RequestResult(false, TextUtils.isEmpty(msg) ? "加载失败" : msg, new ArrayList());
                        } else {
                            JsonElement data = object.get("data");
                            // A successful reply whose data is absent or not an array still fails,
                            // with the data-error text unless msg is set.
                            if (data != null && data.isJsonArray()) {
                                ArrayList list = new ArrayList<>();
                                for (JsonElement element : data.getAsJsonArray()) {
                                    // Entries that are not objects, such as numbers or nulls in
                                    // the array, are dropped without failing the list.
                                    if (!element.isJsonObject()) {
                                        continue;
                                    }
                                    JsonObject itemObject = element.getAsJsonObject();
                                    // A missing, null or non-numeric id or day count becomes 0; the
                                    // pay button ignores packs with id 0.
                                    long id = longField(itemObject, "id");
                                    String name = OrderApi.getStringField(itemObject, "name");
                                    String slogan = OrderApi.getStringField(itemObject, "slogan");
                                    OrderApi.getStringField(itemObject, "type");
                                    // The int cast keeps the low 32 bits, so an oversized count
                                    // wraps, e.g. 4294967326 becomes 30.
                                    int membershipDays = (int) longField(itemObject, "membership_days");
                                    int bonusDays = (int) longField(itemObject, "bonus_days");
                                    // Price may arrive as a string or a number; anything else falls back to "0".
                                    String price;
                                    if (itemObject.has("price") && !itemObject.get("price").isJsonNull()) {
                                        JsonElement priceElement = itemObject.get("price");
                                        if (priceElement.isJsonPrimitive()) {
                                            JsonPrimitive primitive = priceElement.getAsJsonPrimitive();
                                            try {
                                                if (primitive.isString()) {
                                                    price = primitive.getAsString();
                                                } else if (primitive.isNumber()) {
                                                    // toPlainString avoids exponent form: a price sent
                                                    // as 1E+3 becomes 1000, and 19.90 keeps its two
                                                    // decimals.
                                                    price = primitive.getAsBigDecimal().toPlainString();
                                                } else {
                                                    price = "0";
                                                }
                                            } catch (Exception exception) {
                                                price = "0";
                                            }
                                        } else {
                                            price = "0";
                                        }
                                    } else {
                                        price = "0";
                                    }
                                    list.add(new PackageItem(id, name, slogan, membershipDays, bonusDays, price));
                                }
                                // An empty data array still succeeds with an empty list, which
                                // leaves the adapter with no selection.
                                result = new RequestResult(true, TextUtils.isEmpty(msg) ? "成功" : msg, list);
                            } else {
                                result = new RequestResult(false, TextUtils.isEmpty(msg) ? "套餐数据异常" : msg, new ArrayList());
                            }
                        }
                    }
                } catch (IOException iOException) {
                    result = new RequestResult(false, "网络异常：" + iOException.getMessage(), new ArrayList());
                }
                // Only the result object crosses to the handler; nothing in this method touches
                // views.
                activity.handler.post(new ActionRunner(11, activity, result));
                return;
            }
        }
    }

    /**
     * getAsLong throws for JSON null and for non-numeric strings; catching RuntimeException turns
     * these into 0, while a numeric string such as "12" still parses to 12.
     */
    private static long longField(JsonObject object, String key) {
        try {
            return object.has(key) ? object.get(key).getAsLong() : 0L;
        } catch (RuntimeException exception) {
            return 0L;
        }
    }
}
