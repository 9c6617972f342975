/*
 * Sends one HTTP GET or POST with Apache HttpClient and returns the response body as a string. A
 * Client instance collects a URL, method, headers, form parameters and a timeout through its
 * setters. execute() then hands these to the static execute, which creates a fresh
 * DefaultHttpClient for each call and shuts it down afterwards. The static overloads can also be
 * called directly without an instance. The instance fields have no synchronization.
 */
package com.quavifen.api.http;

import com.quavifen.api.DLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Client {

    private URL          url_     = null;
    private Method       method_  = Method.GET;
    private List<NameValuePair> heads_   = null;
    private List<NameValuePair> params_  = null;
    /**
     * The timeout is in seconds. -1, or any value of 0 or less, keeps the HttpClient defaults.
     */
    private int          timeout_ = -1;
    private String       response_= "";

    public Client(){
        heads_  = new ArrayList<NameValuePair>();
        params_ = new ArrayList<NameValuePair>();
    }

    /**
     * Restores the constructor's state, except that url_ keeps the same URL object and clears it
     * in place. A reference obtained earlier from getURL therefore sees the cleared state.
     */
    public void clear(){
        if(url_!=null) url_.clear();

        method_ = Method.GET;

        if(heads_ !=null) heads_.clear();
        if(params_!=null) params_.clear();

        timeout_ = -1;

        response_= "";
    }

	public void setTimeout(int vl) { timeout_=vl; }
        public int getTimeout()    { return timeout_; }

    public void setURL(final URL vl)    { url_   =vl; }
    public void setURL(final String vl) throws MalformedURLException { url_   =new URL(vl); }
         public URL getURL() { return url_; }
////// HEADER //////
    public void addHead(final String name, final String value){
        // name must not be null, because length() is called on it. An empty name is ignored. Any
        // header with the same name is removed first, so names stay unique and the new pair goes
        // to the end of the list.
        if(name.length()<1) return;
        removeHead(name);
        heads_.add(new BasicNameValuePair(name, value));
    }

    public void removeHead(final String name){
        if(name.length()<1) return;
        // Removes only the first match. Because addHead keeps names unique, at most one match can
        // exist.
        for(int i=0;i<heads_.size();i++){
            if(name.equals(heads_.get(i).getName())){
                heads_.remove(i);
                return;
            }
        }
    }
////// HEADER //////
////// PARAM //////
    public void addParam(final String name, final String value){
        // Follows the same replace-by-name rule, so addParam("q", "a") followed by addParam("q",
        // "b") leaves a single q=b.
        if(name.length()<1) return;
        removeParam(name);
        params_.add(new BasicNameValuePair(name, value));
    }

    public void removeParam(final String name){
        if(name.length()<1) return;
        for(int i=0;i<params_.size();i++){
            if(name.equals(params_.get(i).getName())){
                params_.remove(i);
                return;
            }
        }
    }
////// PARAM //////

////// execute //////
    public String execute()  throws Exception
    {
        // url_ must be set first, otherwise toString throws NullPointerException. If an exception
        // is thrown, response_ keeps its earlier value.
        response_ = execute(url_.toString(), method_, heads_, params_, timeout_);
        return response_;
    }

    public String getResponse() throws IOException
    {
        // response_ starts as an empty string and is reset to one by clear, so an empty body is
        // returned here rather than this exception being thrown.
        if(response_==null) throw new IOException("not response");
        return response_;
    }
////// execute //////

    static public String execute(String szurl) throws Exception
    {
        // Sends a plain GET with no headers or parameters and uses the default timeouts.
        return execute(szurl, Method.GET, null, null, -1);
    }

    static public String execute(String szurl, int timeout) throws Exception
    {
        return execute(szurl, Method.GET, null, null, timeout);
    }

    // timeout is given in seconds; a value of 0 or less keeps the client defaults
    static public String execute(String szurl, Method method,
                                 List<NameValuePair> heads, List<NameValuePair> params, int timeout) throws Exception
    {
        DefaultHttpClient client=null;
        try {
            client = new DefaultHttpClient();
            HttpUriRequest  request=null;
            // Seconds are converted to milliseconds, so 15 becomes 15000. That value is used for
            // the connect timeout, the socket read timeout and the wait for a pooled connection.
            // Values above 2147483 seconds overflow the int product.
            int timeoutMs = timeout * 1000;
            if(timeout>0){
                HttpParams httpParams = client.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
                HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
                HttpConnectionParams.setTcpNoDelay(httpParams, true);
                ConnManagerParams.setTimeout(httpParams, timeoutMs);
            }

            // POST sends the parameters as a UTF-8 form-encoded body and leaves the URL unchanged.
            if(method==Method.POST){
                HttpPost  posreq = new HttpPost(szurl);
                request = posreq;
                if(params!=null && params.size()>0){
                    UrlEncodedFormEntity postparams = new UrlEncodedFormEntity(params, "utf-8");
                    posreq.setEntity(postparams);
                }
            } else
            if(method==Method.GET){
                if(params!=null && params.size()>0){
                    String str = URLEncodedUtils.format(params, "utf-8");
                    // GET appends the parameters to the query string instead. With a=1 and b="x
                    // y", the encoded text is a=1&b=x+y, so path?k=v becomes path?k=v&a=1&b=x+y,
                    // and path becomes path?a=1&b=x+y.
                    if(str.length()>1){
                        // A URL that already contains "?" gets "&" before the encoded parameters;
                        // any other URL gets "?".
                        if(szurl.indexOf('?')>=0){
                            szurl += "&";
                        } else {
                            szurl += "?";
                        }
                        szurl += str;
                    }
                }
                DLog.d("url="+szurl);
                request = new HttpGet(szurl);
            }

            // Headers are added in list order once the request is built, for either method.
            if(heads!=null)
            for(int i=0;i<heads.size();i++){
                request.addHeader(heads.get(i).getName(),
                                  heads.get(i).getValue());
            }

            HttpResponse httpResp = client.execute(request);
            if (httpResp != null) {

                // The whole body is read into a string and returned whatever the HTTP status code
                // is. When the entity declares no charset, EntityUtils falls back to ISO-8859-1.
                String szResult = EntityUtils.toString(httpResp.getEntity());
                return szResult;
            }
            else
                throw new IOException("not response");
        } catch (UnsupportedEncodingException e) {
            // These catches only print the stack trace and rethrow the same exception. Other
            // exception types pass through without being printed.
            e.printStackTrace();
            throw e;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // The connection manager is shut down after every call, whether it succeeded or
            // failed, so no connection is reused between calls. The inner catch also covers a
            // client that was never created.
            try { client.getConnectionManager().shutdown(); } catch(Exception e) {}
        }
    }
}
