// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: a given body entity, or else the
// added files as a multipart/form-data body.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private HttpEntity bodyEntity;
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }

    /** The body to send; null when nothing was set. */
    public HttpEntity getEntity() {
        if (bodyEntity != null || fileParams.isEmpty()) {
            return bodyEntity;
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            builder.addBinaryBody(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
