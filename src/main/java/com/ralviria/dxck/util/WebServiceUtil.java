/*
 * Calls a SOAP service asynchronously with ksoap2 and delivers the reply as JSON. The request is
 * built on the caller's thread and run on a shared pool of five threads. The raw XML is passed
 * back to the caller's thread through a Handler. There it is converted to a Map by
 * XmlUtils.Dom2Map, then to JSON by Gson, and handed to the Response callback.
 */
package com.ralviria.dxck.util;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 封装调用WebService相关方法
 */
public class WebServiceUtil {

    /**
     * Carried in Message.arg1 to tell the handler which path produced msg.obj.
     */
    public final static int SUCCESS_FLAG = 0;
    public final static int ERROR_FLAG = 1;

    /**
     * webService地址，提醒去命名空间
     */
    public static String webServiceUrl = "http://ck.camhost.example:8888/telecomck/cxf/MobileService";
    /**
     * 命名空间
     */
    public static String nameSpace = "http://www.nsprovider.example/ns1MobileServices/";
    /**
     * 是.NET服务还是java服务
     */
    public static boolean isDotNet = true;

    /**
     * 线程池数量
     */
    private static int threadSize = 5;
    /**
     * 异步线程管理分配
     */
    private static ExecutorService threadPool = Executors
            .newFixedThreadPool(threadSize);

    /**
     * 调用webservice接口
     * 
     * @param methodName
     *            调用方法
     */
    public static void callWebService(final String methodName,
            SimpleArrayMap<String, Object> mapParams,
            final Response responseCallBack) {
        // Timeout is 30 s. ksoap2 fills responseDump only when debug is true, and the raw text
        // read later depends on it.
        final HttpTransportSE transport = new HttpTransportSE(webServiceUrl,
                30000);
        transport.debug = true;
        
        final SoapObject record = new SoapObject(nameSpace, methodName);
        // A null map sends the method with no properties.
        if (mapParams != null) {
			for (int i = 0; i < mapParams.size(); i++) {
				String key = mapParams.keyAt(i);
                Object value = mapParams.get(key);
				record.addProperty(key, value);
			}
		}
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = isDotNet;
        envelope.bodyOut = record;
        envelope.setOutputSoapObject(record);

        // The no-argument Handler binds to the calling thread's Looper. callWebService must run on
        // a thread with a Looper, and the callbacks run on that thread.
        final Handler responseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // If result was null, msg.obj is null and onError receives null. If onSuccess
                // itself throws, the catch calls onError after it.
                if (msg.arg1 == SUCCESS_FLAG && msg.obj != null) {
                    try {
                        Map<String, Object> map = XmlUtils.Dom2Map(msg.obj
                                .toString());
                        Gson g = new Gson();
                        String jsonResult = g.toJson(map);
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        responseCallBack.onSuccess(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 无法解析的应答也要回调，调用方才能结束等待
                        responseCallBack.onError(e);
                    }
                } else {
                    responseCallBack.onError((Exception) msg.obj);
                }
            }
        };

        if (threadPool == null || threadPool.isShutdown()) {
            threadPool = Executors.newFixedThreadPool(threadSize);
        }

        threadPool.submit(new Runnable() {

            @Override
            public void run() {
                String result = null;
                boolean failed = false;  //已发送错误消息时不再发送成功消息
                try {
                    // This is a process-wide system property, so it affects every HTTP connection
                    // in the app, not only this call.
                    System.setProperty("http.keepAlive", "false");
                    // The first attempt passes a null SOAP action. If the call returned no body,
                    // result stays null.
                    transport.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        result = transport.responseDump;
                        // Single quotes become double quotes, and newlines, carriage returns and
                        // tabs are removed before XmlUtils.Dom2Map reads the text.
                        result = result.replaceAll("'", "\"")
                                .replaceAll("\n", "").replaceAll("\r", "")
                                .replaceAll("\t", "");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Retry with the fully qualified SOAP action
                    try {
                        transport.call(nameSpace + methodName, envelope);
                        if (envelope.getResponse() != null) {
                            result = transport.responseDump;
                            result = result.replaceAll("'", "\"")
                                    .replaceAll("\n", "").replaceAll("\r", "")
                                    .replaceAll("\t", "");
                        }
                    } catch (Exception e1) {
                        failed = true;
                        responseHandler.sendMessage(responseHandler
                                .obtainMessage(0, ERROR_FLAG, 0, e1));
                    }
                } catch (XmlPullParserException e) {
                    failed = true;
                    responseHandler.sendMessage(responseHandler.obtainMessage(0,
                            ERROR_FLAG, 0, e));
                } finally {
                    // Exactly one message is posted per run. If no error was sent, a success
                    // message goes even when result is null, for example after an unchecked
                    // exception.
                    if (!failed) {
                        responseHandler.sendMessage(responseHandler.obtainMessage(0,
                                SUCCESS_FLAG, 0, result));
                    }
                }
            }
        });
    }

    /**
     * Web服务回调处理接口
     */
    public interface Response {
        /**
         * Called on the handler's thread with the converted JSON.
         */
        void onSuccess(JSONObject jsonObj);

        void onError(Exception e);
    }
}
