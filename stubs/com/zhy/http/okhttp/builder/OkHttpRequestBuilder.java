// Stands for okhttputils 2.0.x's request builders (com.zhy.http.okhttp.builder: GetBuilder,
// PostFormBuilder, PostStringBuilder) in one class: url, params, files, a string body, and build().
package com.zhy.http.okhttp.builder;

import android.net.Uri;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This one class has no header or tag setters, which the library's builders have, so no custom
 * headers or tag can be set on a request.
 */
public class OkHttpRequestBuilder {
    public static final int GET = 0, POST_FORM = 1, POST_STRING = 2;

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final int method;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<String[]> fileNames = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private String content;
    private MediaType mediaType;

    public OkHttpRequestBuilder(int method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public OkHttpRequestBuilder addFile(String name, String filename, File file) {
        fileNames.add(new String[]{name, filename});
        files.add(file);
        return this;
    }

    public OkHttpRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder();
        if (method == GET) {
            Uri.Builder uri = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                uri.appendQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(params.isEmpty() ? url : uri.build().toString()).get();
        } else if (method == POST_STRING) {
            // A null content is sent as an empty body here, whereas the library's string request
            // rejects a null content with an IllegalArgumentException.
            builder.url(url).post(RequestBody.create(mediaType != null ? mediaType : TEXT_PLAIN,
                    content != null ? content : ""));
        } else if (files.isEmpty()) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                String filename = fileNames.get(i)[1];
                String type = URLConnection.guessContentTypeFromName(filename);
                RequestBody body = RequestBody.create(
                        MediaType.parse(type != null ? type : "application/octet-stream"), files.get(i));
                multipart.addFormDataPart(fileNames.get(i)[0], filename, body);
            }
            builder.url(url).post(multipart.build());
        }
        return new RequestCall(builder.build());
    }
}
