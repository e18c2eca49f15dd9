/*
 * A singleton that builds Volley HTTP requests and hands each one to the application-wide queue
 * from MyApplication.getRequestQueue(). Success is reported through ResultCallBack.getStringData
 * as a string, and failure through getErrorData with the VolleyError. Two POST methods send a form
 * body with a single field, RequestJson, which holds JSON built from a Map or serialized by Gson.
 * A GET method sends only the URL. postJson instead sends the JSON itself as the request body.
 */
package com.velvenia.yueyouba.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.velvenia.yueyouba.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyUtils {
    /**
     * Created lazily on the first getInstance call and then reused for every request.
     */
    private static VolleyUtils instance;

    private VolleyUtils() {

    }

    /**
     * The null check is repeated under the class lock, so a caller that passed the unlocked check
     * in getInstance cannot replace an instance another caller has just created.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new VolleyUtils();
        }
    }

    public static VolleyUtils getInstance() {
        if (instance == null) createInstance();
        return instance;
    }

    //post请求

    /**
     * @param url    访问路径
     * @param parms  参数
     * @param result 结果回调
     * @description 在使用请求时，会走到getParams方法里，通过我们传进去的参数parms，封装成parmMap这个map，这样就为我请求添加了参数。
     */
    public void postStringRequest(Context context, String url, Map<String, String> parms, final ResultCallBack result) {
        // Volley form-encodes the map returned by getParams into the POST body. For example, parms
        // {id=5} becomes the single field RequestJson={"id":"5"} before URL encoding.
        final HashMap<String, String> parmMap = new HashMap<>();
        //修改请求格式
        JSONObject json = new JSONObject(parms);
        parmMap.put("RequestJson", json.toString());
        // The log shows the data as a query string only for readability; the request still carries
        // it in the POST body.
        Log.i("url+RequestJson", url + "?RequestJson=" + json.toString());
        //设置访问方式，url，请求成功监听Listener，请求失败监听Listener
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty response body is dropped, so neither getStringData nor getErrorData is
                // called.
                if (!"".equals(response)) {
                    Log.i("result", response);
                    result.getStringData(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.getErrorData(error);
            }
        }) {
            // 从这里开始，该方法用是给请求添加参数的
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parmMap;
            }
        };
        // The first attempt times out after 50000 ms and gets one retry. With a backoff multiplier
        // of 1 the timeout doubles to 100000 ms, so getErrorData may arrive about 150 s after the
        // call.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
        //添加到请求队列中
        MyApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * Works like postStringRequest, but Gson serializes any object into RequestJson. The JSON keys
     * therefore follow the object's field names, and by Gson's default, fields that are null are
     * left out.
     */
    public void postStringRequestByObject(Context context, String url, Object object, final ResultCallBack result) {
        final HashMap<String, String> parmMap = new HashMap<>();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        parmMap.put("RequestJson", json);
        Log.i("url+RequestJson", url + "?RequestJson=" + json);
        //设置访问方式，url，请求成功监听Listener，请求失败监听Listener
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!"".equals(response)) {
                    Log.i("result", response);
                    result.getStringData(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.getErrorData(error);
            }
        }) {
            // 从这里开始，该方法用是给请求添加参数的
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parmMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
        //添加到请求队列中
        MyApplication.getRequestQueue().add(stringRequest);
    }

    /**
     * No parameters are added, so any query must already be encoded in url. The empty-response
     * rule and retry policy match the POST methods.
     */
    public void getRequest(Context context, String url, final ResultCallBack result) {
        //设置访问方式，url，请求成功监听Listener，请求失败监听Listener
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!"".equals(response)) {
                    Log.i("result", response);
                    result.getStringData(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.getErrorData(error);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
        //添加到请求队列中
        MyApplication.getRequestQueue().add(stringRequest);
    }

    //post请求方式2

    /**
     * @param context
     * @param url     访问路径
     * @param map     参数
     * @param result  结果回调
     */
    public void postJson(Context context, String url, Map<String, String> map, final ResultCallBack result) {
        //将map集合放到JSONObject中发送
        JSONObject json = new JSONObject(map);
        // Unlike the form posts, the JSON text here is the raw request body. No retry policy is
        // set, so Volley's default applies.
        Log.i("Json", json.toString());
        //设置访问方式 以及url 以及访问成功回调监听 以及访问失败回调监听
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The server's reply must parse as a JSON object, otherwise the error listener
                // runs instead. The string passed on is re-serialized, so its spacing may differ
                // from the server's text.
                result.getStringData(response.toString());//请求成功后回调处理数据
                Log.i("result", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //错误时可以打印错误
                Log.e("--", error.getMessage(), error);
                result.getErrorData(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // These headers replace any defaults for this request. Content-Type marks the body
                // as UTF-8 JSON rather than form data.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        //添加到请求队列中
        MyApplication.getRequestQueue().add(jsonObjectRequest);
    }
}
