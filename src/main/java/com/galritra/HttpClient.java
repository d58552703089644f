/*
 * Runs HTTP requests through the loopj AsyncHttpClient and reports each result to native methods.
 * Static send or getFile post work to the UI thread, where the shared instance converts the
 * headers and starts an asynchronous request or download. The response handler reduces the outcome
 * to an ok flag, a status code, a body or a file, and a header string. The static process methods
 * then pass these, and download progress, to processRequest, processFile or processFileProgress
 * through runOnGLThread. The nHandler value travels unchanged through every step, so each callback
 * carries the value given with its request.
 */
package com.galritra;

import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HttpClient
{
    protected String TAG = "HttpClient";

    private AsyncHttpClient clientLoopj;
    private PersistentCookieStore cookieStore;
    private String APIVersion;
    /**
     * This instance is created lazily by getInstance; every request goes through its single
     * AsyncHttpClient and cookie store.
     */
    private static HttpClient instance;

    protected HttpClient()
    {
        this.clientLoopj = new AsyncHttpClient();
    }

    public static HttpClient getInstance()
    {
        if(null == instance)
            instance = new HttpClient();

        return instance;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The store is built from PlatformActivity's application context; cookies are kept and
        // resent only after this call has attached it.
        cookieStore = new PersistentCookieStore(PlatformActivity.getActivity().getApplicationContext());
        clientLoopj.setCookieStore(cookieStore);
    }

    /**
     * Each entry must have the form "Name:Value". Splitting at the first colon keeps later colons
     * in the value, so "X-Time:12:30" gives the name "X-Time" and the value "12:30". An entry
     * without a colon throws ArrayIndexOutOfBoundsException, and a space after the colon stays in
     * the value.
     */
    public Header[] convertHeaderString(ArrayList<String> header)
    {
        Header [] heards = new Header[header.size()];
        for(int i =0; i<header.size();i++)
        {
            String[] components = header.get(i).split(":", 2);
            heards[i] = new BasicHeader(components[0],components[1]);
        }
        return heards;
    }

    /**
     * Each header becomes "Name : Value" plus a newline, formatted with Locale.US so the device
     * locale has no effect; a null array gives an empty string.
     */
    public final String convertHeadersToString(Header[] headers)
    {
        StringBuilder result = new StringBuilder();

        if (headers != null) {
            for (Header header : headers) {
                result.append(String.format(Locale.US, "%s : %s",
                        header.getName(),header.getValue()));
                result.append("\n");
            }
        }
        return result.toString();
    }

                        
    public  void sendJava(final String method,final int nHandler,final String strURL,final String body,ArrayList<String> headers,final int timeOut)
    {
        // The ".*" pattern lets BinaryHttpResponseHandler accept a response of any content type.
        String[] allowedTypes = new String[] { ".*" };
        BinaryHttpResponseHandler responseHandler =  new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "onSuccess");
                // Statuses up to and including 300 count as ok, so 200 and 204 give true and 301
                // gives false.
                boolean isOk = statusCode <=300;
                String headerString = convertHeadersToString(headers);

                processRequestJava(nHandler, isOk, statusCode, responseBody,headerString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Log.i(TAG,"onFailure:" + error);

                String headerString = convertHeadersToString(headers);
                // Failures always report isOk as false and forward whatever status, body and
                // headers the failure carried.
                processRequestJava(nHandler, false, statusCode, responseBody,headerString);
            }
        };

        Header[] requestHeaders = convertHeaderString(headers);

        RequestParams params = new RequestParams();

        StringEntity entity = null;

        try
        {
            // If building the UTF-8 entity throws, the exception is only printed, and POST or PUT
            // then send a null entity.
            entity = new StringEntity(body, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Matching ignores case. GET and DELETE send the empty params and ignore the body, and any
        // other method sends nothing, so no callback fires.
        if (method.equalsIgnoreCase("GET"))
        {
            this.clientLoopj.get(Cocos2dxActivity.getContext(), strURL, requestHeaders, params,responseHandler);
        }
        else if (method.equalsIgnoreCase("POST"))
        {
            this.clientLoopj.post(Cocos2dxActivity.getContext(), strURL, requestHeaders, entity, null, responseHandler);

        }
        else if( method.equalsIgnoreCase("PUT"))
        {
            this.clientLoopj.put(Cocos2dxActivity.getContext(), strURL, requestHeaders, entity, null, responseHandler);
        }
        else if( method.equalsIgnoreCase("DELETE"))
        {
             this.clientLoopj.delete(Cocos2dxActivity.getContext(),strURL,requestHeaders,params,responseHandler);
        }
    }

 public  void getFileJava(final int nHandler,final String strURL,final String strDestPath,ArrayList<String> headers,final int timeOut)
    {
        File file = new File(strDestPath);
        // The response is written to the file at strDestPath.
        FileAsyncHttpResponseHandler responseHandler =  new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                Log.i(TAG, "onSuccess");
                // Only 304 Not Modified counts as not ok; every other status that reaches
                // onSuccess counts as ok.
                boolean isOk = statusCode != HttpStatus.SC_NOT_MODIFIED;
                String headerString = convertHeadersToString(headers);

                processFileJava(nHandler, isOk, statusCode,headerString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response)
            {
                Log.i(TAG,"onFailure:" + throwable);

                String headerString = convertHeadersToString(headers);
                processFileJava(nHandler, false, statusCode, headerString);
            }

            @Override
            public void onProgress(long current,long total)
            {
                // The long byte counts widen to double for the native callback.
                processFileProgressJava(nHandler, current, total);

            }
        };

        Header[] requestHeaders = convertHeaderString(headers);

        RequestParams params = new RequestParams();

            this.clientLoopj.get(Cocos2dxActivity.getContext(), strURL, requestHeaders, params,responseHandler);
        }

    /**
     * Returns as soon as the runnable is posted to the UI thread, before any request starts;
     * getFile does the same for downloads.
     */
    public static void send(final int nHandler,final String method,final String strURL,final String body,final ArrayList<String> header,final int timeOut)
    {
        Runnable runnable =  new Runnable(){
            @Override
            public void run() {
                HttpClient.getInstance().sendJava(method,nHandler, strURL, body, header, timeOut);
            }
        };
        PlatformActivity.getActivity().runOnUiThread(runnable);
    }

    public static void getFile(final int nHandler,final String strURL,final String strDestPath,final ArrayList<String> headers,final int timeOut)
    {
        Runnable runnable =  new Runnable(){
            @Override
            public void run() {
                 HttpClient.getInstance().getFileJava(nHandler, strURL, strDestPath, headers, timeOut);
             }
         };
       PlatformActivity.getActivity().runOnUiThread(runnable);
    }

    /**
     * Passes the result to native processRequest through runOnGLThread rather than calling it from
     * the loopj callback.
     */
    public static void processRequestJava(final int nHandler,final boolean isOk,final int statusCode,final byte[] body,final String headers)
    {
        Runnable runnable =  new Runnable(){
            @Override
            public void run() {
                processRequest(nHandler,isOk, statusCode, body, headers);
            }
        };
        PlatformActivity.getActivity().runOnGLThread(runnable);
    }

    public static void processFileJava(final int nHandler,final boolean isOk,final int statusCode,final String headers)
    {
        Runnable runnable =  new Runnable(){
            @Override
            public void run() {
            processFile(nHandler,isOk, statusCode, headers);
            }
        };
        PlatformActivity.getActivity().runOnGLThread(runnable);
    }

    public static void processFileProgressJava(final int nHandler,final double current,final double total)
    {
        Runnable runnable =  new Runnable(){
            @Override
            public void run() {
                processFileProgress(nHandler, current, total);
            }
        };
        PlatformActivity.getActivity().runOnGLThread(runnable);
    }

    /**
     * These are implemented in native code; each receives the nHandler of the request it reports
     * on.
     */
    public native static void processRequest(int nHandler,boolean isOk,int statusCode,byte[] Body, String headers);
    public native static void processFile(int nHandler,boolean isOk,int statusCode,String headers);
    public native static void processFileProgress(int nHandler,double current,double total);
}
